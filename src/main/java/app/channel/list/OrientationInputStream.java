/*
 * Wraps a stream so that, after its first two bytes pass through, the reader sees a fixed EXIF
 * segment and then one orientation byte, and the rest of the stream follows unchanged. A single
 * position counter decides which region the next byte comes from. The read methods and skip all
 * advance that counter, so mark and reset are refused.
 */
package app.channel.list;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class OrientationInputStream extends FilterInputStream {
  // EXIF segment served after the first two bytes of the stream, followed by the orientation byte.
  public static final byte[] EXIF_HEADER = {
    (byte) 0xFF,
    (byte) 0xE1,
    0x00,
    0x1C,
    0x45,
    0x78,
    0x69,
    0x66,
    0x00,
    0x00,
    0x4D,
    0x4D,
    0x00, 0x00, 0x00, 0x00,
    0x00, 8, 0, 1, 1, 0x12, 0, 2, 0, 0, 0, 1, 0
  };
  // Position of the orientation byte: two passed-through bytes plus the header.
  public static final int headerLength = 31;
  public final byte orientation;
  public int position;

  public OrientationInputStream(InputStream stream, int orientation) {
    super(stream);

    if (orientation < -1 || orientation > 8) {
      throw new IllegalArgumentException("Cannot add invalid orientation: " + orientation);
    }

    this.orientation = (byte) orientation;
  }

  @Override
  public int read() throws IOException {
    // Positions 0 and 1, and everything past 31, come from the wrapped stream. Positions 2 through
    // 30 index the header at position minus 2, and position 31 yields the orientation byte.
    int result = position < 2 || (position > headerLength) ? super.read() :
        position == headerLength ? orientation :
        ((int) EXIF_HEADER[position - 2] & 0xff);

    if (result != -1) {
      ++position;
    }

    return result;
  }

  @Override
  public long skip(long byteCount) throws IOException {
    long skipped = super.skip(byteCount);

    if (skipped > 0) {
      position += skipped;
    }

    return skipped;
  }

  @Override
  public int read(byte[] buffer, int offset, int byteCount) throws IOException {
    int read;
    if (position > headerLength) {
      read = super.read(buffer, offset, byteCount);
    } else if (position == headerLength) {
      buffer[offset] = orientation;
      read = 1;
    } else if (position < 2) {
      // This reads at most the bytes left before the header and ignores byteCount. Trace with 1024
      // bytes of room each call: at position 0 the call gets 2 bytes, the next gets 29 header
      // bytes, the next gets only the orientation byte, and later calls pass through.
      read = super.read(buffer, offset, 2 - position);
    } else {
      read = Math.min(headerLength - position, byteCount);
      System.arraycopy(EXIF_HEADER, position - 2, buffer, offset, read);
    }

    if (read > 0) {
      position += read;
    }

    return read;
  }

  @Override
  public boolean markSupported() {
    return false;
  }

  @Override
  public void mark(int readLimit) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void reset() {
    throw new UnsupportedOperationException();
  }
}
