package app.channel.list;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can move to any position: forward by skipping, backward by going back to
 * the start, which is marked when it is made.
 */
public final class SeekableInputStream {
    public final InputStream inputStream;
    public long position;

    public SeekableInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        inputStream.mark(Integer.MAX_VALUE);
    }

    public void seek(long target) throws IOException {
        long toSkip = target;
        if (this.position > target) {
            this.inputStream.reset();
            this.position = 0;
        } else {
            toSkip = target - this.position;
        }
        while (toSkip > 0) {
            long skipped = this.inputStream.skip(toSkip);
            if (skipped <= 0) {
                throw new IOException("Cannot seek to " + target);
            }
            toSkip -= skipped;
            this.position += skipped;
        }
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = this.inputStream.read(buffer, offset, length);
        if (read > 0) {
            this.position += read;
        }
        return read;
    }
}
