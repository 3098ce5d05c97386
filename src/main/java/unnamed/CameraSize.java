package unnamed;

/** A picture or preview size a camera supports, as CameraInfoHolder lists them. */
public class CameraSize {
}
