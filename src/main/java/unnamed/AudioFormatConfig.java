package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** A stream of raw PCM audio in a known format that a recorder writes to a file. */
public interface AudioFormatConfig {
    /** The format of the PCM data. */
    AudioInfo getFormat();

    /** Writes PCM data to out until stop() is called; blocks the calling thread. */
    void start(OutputStream out) throws IOException;

    /** Ends the running start(). */
    void stop();
}
