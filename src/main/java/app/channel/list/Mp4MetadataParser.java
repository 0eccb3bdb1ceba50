/*
 * Walks a big-endian table directory in a memory-mapped buffer to find one table by id, then scans
 * that table's list for either of two entry ids. For the matching entry it switches to
 * little-endian, follows two relative offsets and returns an Mp4Metadata holding the buffer,
 * start, offset and a 16-bit value. A miss or an oversized directory ends in an IOException that
 * is thrown unchecked.
 */
package app.channel.list;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

public class Mp4MetadataParser {

    private Mp4MetadataParser() { }

    // Locates the metadata table in the directory, then the matching entry of its list.
    public static Mp4Metadata parse(MappedByteBuffer buffer) {
        // Truncated data surfaces as BufferUnderflowException or IndexOutOfBoundsException from
        // the buffer, which the catch does not wrap.
        try {
            // duplicate shares the bytes but keeps its own position and order, so the caller's
            // buffer position is untouched.
            ByteBuffer readBuffer = buffer.duplicate();
            readBuffer.order(ByteOrder.BIG_ENDIAN);
            ((Buffer) readBuffer).position(readBuffer.position() + 4);
            // Masking reads the 16-bit directory count as unsigned, 0 to 65535; a count above 100
            // is rejected as unreadable.
            int tableLength = (readBuffer.getShort() & 0xffff);
            if (tableLength > 100) {
                throw new IOException("Cannot read metadata.");
            }

            ((Buffer) readBuffer).position(readBuffer.position() + 6);
            long listOffset = -1;
            for (int i = 0; i < tableLength; ++i) {
                // Each directory entry is 16 bytes: the id, 4 skipped bytes, an unsigned 32-bit
                // offset, and 4 more skipped bytes.
                int id = readBuffer.getInt();
                ((Buffer) readBuffer).position(readBuffer.position() + 4);
                long offset = ((long) readBuffer.getInt() & 0xffffffffL);
                ((Buffer) readBuffer).position(readBuffer.position() + 4);
                if (1835365473 == id) {
                    listOffset = offset;
                    break;
                }
            }

            // Adding listOffset minus the current position moves to absolute listOffset, e.g. from
            // 90 with listOffset 200 it moves ahead by 110.
            if (listOffset != -1) {
                ((Buffer) readBuffer).position(readBuffer.position() + ((int) (listOffset - readBuffer.position())));
                ((Buffer) readBuffer).position(readBuffer.position() + 12);
                long numberList = ((long) readBuffer.getInt() & 0xffffffffL);
                for (int i = 0; i < numberList; ++i) {
                    // Each list entry is 12 bytes: the id, an offset relative to listOffset, and
                    // an ignored int; listOffset 200 with an entry offset of 40 jumps to 240.
                    int id = readBuffer.getInt();
                    long pos = ((long) readBuffer.getInt() & 0xffffffffL);
                    readBuffer.getInt();
                    if (1164798569 == id || 1701669481 == id) {
                        ((Buffer) readBuffer).position((int) (pos + listOffset));
                        Mp4Metadata metadata = new Mp4Metadata();
                        // From here reads are little-endian, and the returned metadata keeps this
                        // same buffer in that order.
                        readBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        int length = readBuffer.getInt(readBuffer.position());
                        // The int at the position is a length, so 16 at 240 gives start 256; the
                        // int stored at start is then subtracted, so 8 there gives offset 248.
                        int position = readBuffer.position() + length;
                        metadata.buffer = readBuffer;
                        metadata.start = position;
                        metadata.offset = metadata.start - readBuffer.getInt(position);
                        metadata.value = metadata.buffer.getShort(metadata.offset);
                        return metadata;
                    }
                }
            }

            throw new IOException("Cannot read metadata.");
        } catch (IOException e) {
            // sneakyThrow always throws; the leading throw tells the compiler this path ends,
            // while the IOException escapes undeclared.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
