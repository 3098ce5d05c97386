/*
 * Writes audio through the AudioFileWriter base. Once writing finishes, it goes back to the start
 * of the file and writes a WAV header sized from the file's final length. IO errors from the
 * header step are rethrown as RuntimeException.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class WavFileWriter extends AudioFileWriter {
    public WavFileWriter(AudioFormatConfig audioFormatConfig, File file) {
        super(audioFormatConfig, file);
    }

    @Override
    public void finishWriting() {
        try {
            // The base must finish first so that file.length() includes all the audio data when
            // the header is built.
            super.finishWriting();
            writeWavHeader();
        } catch (IOException e) {
            throw new RuntimeException("Error in applying wav header", e);
        }
    }

    public final RandomAccessFile openRandomAccessFile(File file) {
        try {
            return new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public final void writeWavHeader() throws IOException {
        RandomAccessFile randomAccessFile = openRandomAccessFile(file);
        try {
            randomAccessFile.seek(0);
            randomAccessFile.write(new WavHeader(config.getFormat(), file.length()).toBytes());
        } finally {
            // Closing in finally releases the file even when the header write throws.
            randomAccessFile.close();
        }
    }
}
