// Stands in for PhotoView's gesture listener (not served on Maven Central), told by TouchGestureDetector.
package unnamed;

public interface TouchListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
