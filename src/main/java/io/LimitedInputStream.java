/*
 * Wraps another stream and caps how many bytes can be read or skipped through it at a count given
 * up front. Each read, skip and available call is clamped to the remaining count, and the count
 * shrinks only by what the wrapped stream actually delivered, so at zero the stream reports end of
 * input.
 */
package io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {

    protected int remaining;

    public LimitedInputStream(InputStream in, int limit) {
        super(in);
        remaining = limit;
    }

    public int available() throws IOException {
        if (remaining == 0) {
            return 0;
        }
        int available = super.available();
        return remaining < available ? remaining : available;
    }

    public int read() throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int read = super.read();
        // Only a real byte is counted; a -1 end marker from the wrapped stream leaves the count
        // unchanged.
        if (read >= 0) {
            remaining--;
        }
        return read;
    }

    public long skip(long skip) throws IOException {
        if (remaining == 0) {
            return 0;
        }
        long skipped = super.skip(remaining < skip ? remaining : skip);
        remaining = (int) (remaining - skipped);
        return skipped;
    }

    public int read(byte[] in, int offset, int width) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int read = super.read(in, offset, remaining < width ? remaining : width);
        if (read > 0) {
            remaining -= read;
        }
        return read;
    }
}
