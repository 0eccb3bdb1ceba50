package app.channel.list;

import java.nio.ByteBuffer;

/**
 * Where a metadata table was found in a buffer: the buffer, the table's start, the offset of its
 * header and the 16-bit value read there.
 */
public final class Mp4Metadata {
    public ByteBuffer buffer;
    public int start;
    public int offset;
    public short value;
}
