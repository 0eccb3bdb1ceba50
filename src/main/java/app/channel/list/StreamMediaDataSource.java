/*
 * Adapts a SeekableInputStream to Android's MediaDataSource, so a player can pull bytes by
 * absolute offset. It remembers the current offset and seeks only when a request starts somewhere
 * else.
 */
package app.channel.list;

import android.media.MediaDataSource;

import java.io.IOException;

public final class StreamMediaDataSource extends MediaDataSource {
    public final SeekableInputStream source;
    /**
     * Set to -1 after a failed read, so the next call always seeks.
     */
    public long position;

    public StreamMediaDataSource(SeekableInputStream seekableInputStream) {
        this.source = seekableInputStream;
    }

    @Override
    public final void close() {
    }

    @Override
    public final long getSize() {
        // A size of -1 reports an unknown length to the framework.
        return -1L;
    }

    @Override
    public final int readAt(long pos, byte[] buffer, int offset, int size) {
        if (size == 0) {
            return 0;
        }
        if (pos < 0) {
            return -1;
        }
        try {
            long current = this.position;
            if (current != pos) {
                // Reject seeks past the data still available
                if (current >= 0 && pos >= this.source.inputStream.available() + current) {
                    return -1;
                }
                this.source.seek(pos);
                this.position = pos;
            }
            // Capped at available(), so a read can return fewer bytes than were asked for.
            int toRead = Math.min(size, this.source.inputStream.available());
            int read = this.source.read(buffer, offset, toRead);
            if (read >= 0) {
                this.position += read;
                return read;
            }
        } catch (IOException ignored) {
        }
        this.position = -1L;
        return -1;
    }
}
