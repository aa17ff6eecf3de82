package de.torrino.ac.io.dwg;

import de.torrino.ac.io.dwg.base.PositionableInputStream;
import de.torrino.annotation.NotNull;
import de.torrino.util.ac.Sentinel;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A class that brings some DWG-related helper methods
 *
 */
public final class DwgUtility {
   /**
    * Color flag that marks a complex color
    */
   public static final int COLOR_FLAG_COMPLEX_COLOR = 0x8000;
   /**
    * Color flag that marks a reference color
    */
   public static final int COLOR_FLAG_REFERENCE_COLOR = 0x4000;
   /**
    * Color flag that represents a &quot;transparency&quot; information
    */
   public static final int COLOR_FLAG_TRANSPARENCY = 0x2000;

   /**
    * Mask for the low 9 bits (0..511) of a color value. It leaves out the flag bits 0x8000, 0x4000
    * and 0x2000.
    */
   public static final int COLOR_MASK_ACI = 0x01ff;

   public static final String SECTION_HEADER = "AcDb:Header";
   public static final String SECTION_CLASSES = "AcDb:Classes";
   public static final String SECTION_HANDLES = "AcDb:Handles";
   public static final String SECTION_OBJECTS = "AcDb:AcDbObjects";
   public static final String SECTION_SUMMARY_INFO = "AcDb:SummaryInfo";
   public static final String SECTION_PREVIEW = "AcDb:Preview";
   public static final String SECTION_DATA_STORAGE = "AcDb:AcDsPrototype_1b";

   /**
    * Each sentinel is a fixed 16-byte marker. The values are listed in order and must not be
    * reordered or changed.
    */
   public static final Sentinel AFTER_SECTION_LOCATOR = new Sentinel(
           0x95, 0xa0, 0x4E, 0x28, 0x99, 0x82, 0x1A, 0xE5, 0x5E, 0x41, 0xE0, 0x5F, 0x9D, 0x3A, 0x4D, 0x00
   );


   /**
    * Start and end sentinels come in pairs. main searches for PREVIEW_END only after
    * PREVIEW_START.
    */
   public static final Sentinel HEADER_START = new Sentinel(
           0xCF, 0x7B, 0x1F, 0x23, 0xfd, 0xde, 0x38, 0xa9, 0x5f, 0x7c, 0x68, 0xb8, 0x4e, 0x6d, 0x33, 0x5f
   );
   public static final Sentinel HEADER_END = new Sentinel(
           0x30, 0x84, 0xE0, 0xDC, 0x02, 0x21, 0xC7, 0x56, 0xA0, 0x83, 0x97, 0x47, 0xb1, 0x92, 0xCC, 0xA0
   );

   public static final Sentinel CLASSES_START = new Sentinel(
           0x8d, 0xA1, 0xc4, 0xb8, 0xc4, 0xa9, 0xf8, 0xc5, 0xc0, 0xdc, 0xf4, 0x5F, 0xe7, 0xCF, 0xb6, 0x8a
   );
   public static final Sentinel CLASSES_END = new Sentinel(
           0x72, 0x5e, 0x3b, 0x47, 0x3b, 0x56, 0x07, 0x3a, 0x3f, 0x23, 0x0b, 0xa0, 0x18, 0x30, 0x49, 0x75
   );

   public static final Sentinel PREVIEW_START = new Sentinel(
           0x1f, 0x25, 0x6d, 0x07, 0xd4, 0x36, 0x28, 0x28, 0x9d, 0x57, 0xca, 0x3F, 0x9d, 0x44, 0x10, 0x2b
   );
   public static final Sentinel PREVIEW_END = new Sentinel(
           0xE0, 0xDA, 0x92, 0xF8, 0x2B, 0xC9, 0xD7, 0xD7, 0x62, 0xA8, 0x35, 0xC0, 0x62, 0xBB, 0xEF, 0xD4
   );


   /**
    * Don't instantiate
    */
   private DwgUtility() {
   }

   /**
    * Returns a PositionableInputStream in a most efficient way for the given {@code stream}.
    */
   public static PositionableInputStream makePositionableStream(@NotNull InputStream stream, int bufferSize) throws IOException {
      // A FileInputStream has a channel and can be read at any position directly. Every other
      // stream is wrapped in a caching stream with the given buffer size.
      if (stream instanceof FileInputStream) {
         return new FilePositionableInputStream((FileInputStream) stream);
      } else {
         return new CachingPositionableInputStream(stream, bufferSize, false);
      }
   }

   /**
    * @see #byteToBitString(int, int)
    */
   @NotNull
   public static String byteToBitString(int i) {
      return byteToBitString(i, 8);
   }

   /**
    * Returns the bit string of {@code i}
    *
    * @param i    byte to return
    * @param size number of bits to return
    * @return the bit string of the given int value.
    * Gives only the {@code size} least significant bits.
    */
   @NotNull
   public static String byteToBitString(int i, int size) {
      // Zero bits gives an empty string.
      if (size == 0) {
         return "";
      }
      StringBuilder sb = new StringBuilder(size);

      // Mask on the highest requested bit, moved down to bit 0; e.g. i=5, size=4 gives "0101".
      // Only sizes 1..32 are meaningful, since int shifts use the count modulo 32.
      int checker = (1 << (size - 1));

      while (--size >= 0) {
         sb.append((i & checker) != 0 ? "1" : "0");
         checker >>>= 1;
      }
      return sb.toString();
   }

   /**
    * Returns the bit string of the given byte array.
    *
    * @param bytes byte array to return
    * @return a bit string of the given byte array.
    * The string contains a blank after each byte.
    */
   @NotNull
   public static String bytesToBitString(byte[] bytes) {
      // Nine chars per byte: eight bits plus a blank; e.g. {5} gives "00000101 ".
      StringBuilder sb = new StringBuilder(9 * bytes.length);

      for (byte aByte : bytes) {
         // Starts one above bit 7 because the loop shifts before testing, visiting 0x80 down to
         // 0x01. Only the low eight bits of the sign-extended byte are tested, so negative bytes
         // print correctly.
         int checker = (1 << 8);
         while ((checker >>>= 1) != 0) {
            sb.append((aByte & checker) != 0 ? "1" : "0");
         }
         sb.append(' ');
      }
      return sb.toString();
   }

   /**
    * Formats the given array of bytes in a &quot;readable&quot; and &quot;grep-able&quot; format.
    *
    * @see #formatBytes(byte[], int)
    */
   public static String formatBytes(byte[] bytes) {
      return formatBytes(bytes, 16);
   }

   /**
    * Formats the given array of bytes in a &quot;readable&quot; and &quot;grep-able&quot; format.
    *
    * @see #formatBytes(byte[], int, int, int)
    */
   public static String formatBytes(byte[] bytes, int breakAfter) {
      return formatBytes(bytes, 0, bytes.length, breakAfter);
   }

   /**
    * Formats an array of bytes as hex numbers, separated by spaces, with an offset column on the right.
    *
    * @param bytes      array of bytes to format
    * @param start      Begin formatting at this position.
    * @param len        Number of bytes to format.
    * @param breakAfter How many hex numbers in a row.
    * @return a formatted grep-able text
    */
   @NotNull
   public static String formatBytes(byte[] bytes, int start, int len, int breakAfter) {
      StringBuilder sb = new StringBuilder();

      int offset = start;
      for (int i = 0; i < len; i++) {

         // Formatter treats a negative Byte as unsigned, so every byte prints as exactly two hex
         // digits plus a blank.
         sb.append(String.format("%02x ", bytes[offset + i]));

         if (breakAfter > 0 && (i + 1) % breakAfter == 0) {
            // After each full row the index range of that row is appended; e.g. breakAfter 16 at
            // i=31 gives 16 - 31. The range counts from the first formatted byte, not from the
            // array start.
            sb.append(String.format(" // %8d - %8d\n", i - breakAfter + 1, i));
         }
      }

      // A partial last row is padded with three blanks per missing byte so its range column lines
      // up; e.g. len 20, breakAfter 16 pads 12 slots and labels 16 - 19. A breakAfter of 0 or less
      // disables rows and ranges.
      if (breakAfter > 0 && (len % breakAfter) != 0) {

         int rest = len % breakAfter;
         if (rest != 0) {
            rest = breakAfter - rest;
            while (rest > 0) {
               sb.append("   ");
               rest--;
            }
         }

         sb.append(String.format(" // %8d - %8d\n", len / breakAfter * breakAfter, len - 1));
      }

      return sb.toString();
   }

   /**
    * Packs a string of '0'/'1' chars into bytes, most significant bit first, after
    * additionalPadding zero bytes. Blanks and other chars are skipped. A trailing partial byte is
    * left-aligned; e.g. "101" gives 0xA0.
    */
   @NotNull
   public static ByteBuffer bitStringToByteBuffer(@NotNull String str, int additionalPadding) {
      int totalBytes = str.length();
      // Sized from the full string length, so skipped characters leave unused zero bytes at the
      // end.
      totalBytes = (totalBytes + 7) / 8 + additionalPadding;
      ByteBuffer header = ByteBuffer.allocate(totalBytes);
      for (int i = 0; i < additionalPadding; i++) {
         header.put((byte) 0);
      }

      int theInt = 0;
      int countBits = 0;
      for (char c : str.toCharArray()) {
         switch (c) {
            case ' ':
               continue;
            case '0':
            case '1':
               theInt <<= 1;
               if (c == '1') {
                  theInt |= 1;
               }
               countBits++;
               if (countBits == 8) {
                  countBits = 0;
                  header.put((byte) theInt);
                  theInt = 0;
               }

               break;
            default:
               // ignore
               break;
         }
      }

      if (countBits > 0) {
         // potentially put the last bits which probably will not end on an 8x boundary
         header.put((byte) (theInt << (8 - countBits)));
      }

      // Rewinds without flip, so the limit stays at the capacity, including any unused tail.
      header.position(0);
      return header;
   }

   /**
    * Debug entry: for each file argument, prints where the preview start and end sentinels are
    * found.
    */
   public static void main(String[] args) {
      for (String fileName : args) {
         final File f = new File(fileName);
         // A byte array is indexed by int, so larger files cannot be loaded.
         if (f.length() > Integer.MAX_VALUE) {
            System.err.printf("File %s is too large!\n", f);
            continue;
         }
         byte[] buffer = new byte[(int) f.length()];
         try (FileInputStream fis = new FileInputStream(f)) {
            int offset = 0;
            while (offset < buffer.length) {
               int justRead = fis.read(buffer, offset, buffer.length - offset);
               // A read returning -1 or 0 before the buffer is full means the file ended early.
               if (justRead <= 0) {
                  throw new EOFException();
               }
               offset += justRead;
            }


            // Search preview
            final int start = PREVIEW_START.findStart(buffer);
            // The end search starts just after the start position.
            final int end = PREVIEW_END.findNext(buffer, start + 1);

            System.out.printf("%s: %d %d\n", f, start, end);

         } catch (IOException ex) {
            System.err.printf("Error when reading %s:\n", f);
            ex.printStackTrace();
         }
      }
   }
}
