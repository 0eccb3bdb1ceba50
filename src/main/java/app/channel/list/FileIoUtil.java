/*
 * Static helpers that move file and stream contents through NIO buffers. They map a file
 * read-only, read a whole stream into a direct buffer, and write a buffer over a file's previous
 * content. One 16 KiB copy buffer is shared across calls through an atomic reference. Buffers are
 * set to position 0 before they are returned or written.
 */
package app.channel.list;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

public final class FileIoUtil {

   /**
    * Holds at most one reusable copy buffer. A reader takes it with getAndSet(null), so concurrent
    * readers never share it, and a reader that finds it empty allocates its own.
    */
   public static final AtomicReference<byte[]> copyBufferRef = new AtomicReference<>();

   private FileIoUtil() {}

   public static MappedByteBuffer mapFile(File f) throws IOException {
      long size = f.length();
      // One mapping cannot exceed Integer.MAX_VALUE bytes. Empty files are refused as well, so
      // callers get an IOException in place of an empty buffer.
      if (size > Integer.MAX_VALUE) throw new IOException("File too large to map into memory");
      if (size == 0L) throw new IOException("File unsuitable for memory mapping");

      RandomAccessFile raf = null;
      FileChannel fc = null;
      try {
         raf = new RandomAccessFile(f, "r");
         fc = raf.getChannel();
         // The mapping stays valid after the channel and file are closed in finally. load() asks
         // for its pages to be brought into memory.
         return fc.map(FileChannel.MapMode.READ_ONLY, 0L, size).load();
      } finally {
         if (fc != null) {
            try {
               fc.close();
            } catch (IOException ignored) {
            }
         }
         if (raf != null) {
            try {
               raf.close();
            } catch (IOException ignored) {
            }
         }
      }
   }

   public static ByteBuffer readStream(InputStream input) throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream(16384);

      // Use AtomicReference to avoid unnecessary allocations on multiple threads.
      byte[] buf = copyBufferRef.getAndSet(null);
      if (buf == null) {
         buf = new byte[16384];
      }
      int n;
      // Reads until end of stream. If read throws, the copy buffer is not put back, and a later
      // caller allocates a new one.
      while ((n = input.read(buf)) >= 0) {
         baos.write(buf, 0, n);
      }
      // Puts the copy buffer back for the next caller.
      copyBufferRef.set(buf);

      byte[] bytes = baos.toByteArray();
      // put leaves the position at the end, so the direct buffer is rewound before it is returned.
      return rewindBuffer(ByteBuffer.allocateDirect(bytes.length)
                                .put(bytes));
   }

   public static ByteBuffer rewindBuffer(ByteBuffer byteBuffer) {
      // Only the position is reset; the limit is unchanged. Calling position through Buffer uses
      // the method that returns Buffer on every Java version, hence the cast back.
      return (ByteBuffer) ((Buffer) byteBuffer).position(0);
   }

   public static void writeBufferToFile(ByteBuffer byteBuffer, File f) throws IOException {
      // Writes everything from position 0 up to the limit.
      rewindBuffer(byteBuffer);
      RandomAccessFile fos = null;
      FileChannel fc = null;
      try {
         fos = new RandomAccessFile(f, "rw");
         fc = fos.getChannel();
         fc.write(byteBuffer);
         // Drops what an older, longer content left past the new end.
         fc.truncate(fc.position());
         // Pushes the content to storage, without metadata, before closing.
         fc.force(false);
         // Closing inside try lets close errors reach the caller; the quiet closes in finally then
         // act on already-closed objects.
         fc.close();
         fos.close();
      } finally {
         if (fc != null) {
            try {
               fc.close();
            } catch (IOException ignored) {
            }
         }
         if (fos != null) {
            try {
               fos.close();
            } catch (IOException ignored) {
               // No operation.
            }
         }
      }
   }
}
