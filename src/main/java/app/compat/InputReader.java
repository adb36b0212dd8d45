/*
 * Wraps an InputStream with loops that read or skip an exact number of bytes, and throws
 * EOFException if the stream ends first.
 */
package app.compat;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class InputReader {
    public final InputStream stream;

    public InputReader(InputStream stream) {
        this.stream = stream;
    }

    public void readFully(byte[] buffer, int offset, int length) throws IOException {
        // read may return fewer bytes than asked, so offset and length move on until nothing is
        // left.
        while (length > 0) {
            int read = this.stream.read(buffer, offset, length);
            if (read < 0) {
                throw new EOFException();
            }
            offset += read;
            length -= read;
        }
    }

    public void skip(int length) throws IOException {
        while (length > 0) {
            long skipped = this.stream.skip(length);
            if (skipped <= 0) {
                // When skip moves nothing, reading a single byte still makes progress or shows
                // that the stream has ended.
                if (this.stream.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            length -= (int) skipped;
        }
    }
}
