/*
 * Streams a file as an OkHttp request body and reports upload progress. Length and media type come
 * from the file and the given string. writeTo copies the file in 2048-byte chunks and calls the
 * listener after each chunk with the total and the bytes written so far. For example, a 5000-byte
 * file read in full chunks reports 2048, 4096 and then 5000.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class FileUploadBody extends RequestBody {
    public File file;
    public ProgressListener progressListener;
    public String mediaType;

    public interface ProgressListener {
        void onProgressUpdate(long total, long uploaded);
    }

    public FileUploadBody(File body, String mediaType, ProgressListener progressListener) {
        this.file = body;
        this.mediaType = mediaType;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The total is read once, so every progress call reports the same length.
        long max = file.length();
        byte[] buffer = new byte[2048];
        FileInputStream fileInputStream = new FileInputStream(this.file);
        long written = 0;
        try {
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read != -1) {
                    written += read;
                    sink.write(buffer, 0, read);
                    this.progressListener.onProgressUpdate(max, written);
                } else {
                    return;
                }
            }
        } finally {
            // The stream is closed even when a sink write or the listener throws.
            fileInputStream.close();
        }
    }
}
