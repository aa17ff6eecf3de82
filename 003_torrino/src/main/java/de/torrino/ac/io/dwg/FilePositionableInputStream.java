/*
 * Gives random access by absolute position to a file opened as a FileInputStream. The constructor
 * first tries to map the whole file read-only into memory and serve reads from that buffer. If
 * mapping throws, it falls back to moving the stream's channel to each position and reading from
 * the stream, whose position follows the channel. Either way every call names its own position, so
 * callers keep no read cursor.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.io.dwg.base.PositionableInputStream;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A positionable input stream which uses a {@code FileInputStream} for fastest operation
 * as a {@code FileChannel} (if that functionality exists).
 */
public class FilePositionableInputStream implements PositionableInputStream {
   @NotNull
   private final FileChannel channel;
   /**
    * Length captured at construction and used by the mapped reader for its end checks;
    * getStreamLength asks the channel again instead.
    */
   private final long size;

   /**
    * A private functional interface for reading
    */
   private interface ReadImpl {
      int read(long position) throws IOException;

      int read(long position, byte[] buffer, int offset, int len) throws IOException;
   }

   @NotNull
   private final ReadImpl readImpl;

   public FilePositionableInputStream(@NotNull FileInputStream stream) throws IOException {
      channel = stream.getChannel();
      size = channel.size();

      ReadImpl impl;

      try {
         // Map the complete file into memory
         impl = new ReadImpl() {
            // FileChannel.map refuses sizes above Integer.MAX_VALUE, so larger files end up on the
            // fallback, which keeps the int casts below in range.
            private final MappedByteBuffer byteBuffer =
                    channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            private final int iSize = (int) size;

            @Override
            public int read(long position) {
               if (position >= size) {
                  return -1;
               }
               // Masks the byte to 0..255, so byte 0xF0 reads as 240, which keeps -1 free to mean
               // end of file.
               return byteBuffer.get((int) position) & 0xFF;
            }

            @Override
            public int read(long position, byte[] buffer, int offset, int len) {
               if (position >= size) {
                  return 0;
               }
               // Clamps the length to the bytes left: with size 100, position 95 and len 10, 5
               // bytes are copied and 5 is returned. At or past the end the method returns 0, not
               // -1.
               int rest = iSize - (int) position;
               if (rest < len) {
                  len = rest;
               }
               byteBuffer.position((int) position);
               for (int i = offset, pastEnd = offset + len; i < pastEnd; ) {
                  buffer[i++] = byteBuffer.get();
               }
               return len;
            }
         };

      } catch (Throwable t) {
         // Mapping failed -> fall back to positioning the channel
         Debug.warn(t);

         impl = new ReadImpl() {
            @Override
            public int read(long position) throws IOException {
               channel.position(position);
               return stream.read();
            }

            @Override
            public int read(long position, byte[] buffer, int offset, int len) throws IOException {
               channel.position(position);
               return stream.read(buffer, offset, len);
            }
         };
      }

      readImpl = impl;
   }

   public FilePositionableInputStream(@NotNull File file) throws IOException {
      this(new FileInputStream(file));
   }

   public FilePositionableInputStream(@NotNull String name) throws IOException {
      this(new FileInputStream(name));
   }

   @Override
   public int read(long position) throws IOException {
      return readImpl.read(position);
   }

   @Override
   public int read(long position, @NotNull byte[] buffer, int offset, int len) throws IOException {
      return readImpl.read(position, buffer, offset, len);
   }

   @Override
   public long getStreamLength() throws IOException {
      return channel.size();
   }
}
