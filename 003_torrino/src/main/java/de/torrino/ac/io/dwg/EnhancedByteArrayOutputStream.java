package de.torrino.ac.io.dwg;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A class that adds some nice functions to a {@code ByteArrayOutputStream}
 */
public class EnhancedByteArrayOutputStream extends ByteArrayOutputStream {

   /**
    * size is the initial buffer capacity, as in ByteArrayOutputStream.
    */
   public EnhancedByteArrayOutputStream(int size) {
      super(size);
   }

   /**
    * copies bytes from some place in the front of the stream into the end of the stream.
    * <p/>
    * Keep in mind that the source place and the target place can overlap.<br/>
    * If {@code len > distanceFromEnd} the implementation is such that
    * bytes from a just copied segment are part of a further copy -
    * in that way, a kind of ring buffer effect is achieved.
    *
    * @param distanceFromEnd source position is this number of bytes before the end of the stream
    * @param len             Number of bytes to copy. Can be higher than {@code distanceFromEnd}
    */
   public void copyToEnd(int distanceFromEnd, int len) {
      // trivial case
      if (len <= distanceFromEnd) {
         // The caller must ensure buf has room for len more bytes, since the buffer is not grown
         // here. count - distanceFromEnd must not be negative.
         System.arraycopy(buf, count - distanceFromEnd, buf, count, len);
         count += len;
         return;
      }
      // Overlapping case: copy whole periods first so each pass reads bytes the previous pass
      // wrote; e.g. distance 2, len 5 turns "ab" into "ababab" plus "a". distanceFromEnd must be
      // positive, or this division throws.
      int copies = len / distanceFromEnd;
      for (int i = 0; i < copies; i++) {
         copyToEnd(distanceFromEnd, distanceFromEnd);
      }
      len = len % distanceFromEnd;
      if (len > 0) {
         copyToEnd(distanceFromEnd, len);
      }
   }

   public int getPosition() {
      return count;
   }

   /**
    * Prunes the stream to the given position
    *
    * @param pos new end position
    */
   public void pruneAt(int pos) {
      if (pos < 0) {
         throw new IllegalArgumentException("pos has to be non-negative");
      }
      // Only shrinks: a pos beyond the current end leaves the stream unchanged.
      count = Math.min(pos, count);
   }

   /**
    * Get the stored bytes.
    * If the internal buffer is completely filled it is returned directly,
    * otherwise a copy of the valid bytes is returned.
    *
    * @return the internal buffer of this stream or a copy of its content
    */
   @Override
   public synchronized byte[] toByteArray() {
      // When the buffer is exactly full the internal array itself is returned, so callers must not
      // modify it.
      if (count == buf.length) {
         return buf;
      }
      return super.toByteArray();
   }

   @Override
   public synchronized String toString() {
      // Shows the whole internal buffer, including bytes past count.
      return Arrays.toString(buf);
   }
}
