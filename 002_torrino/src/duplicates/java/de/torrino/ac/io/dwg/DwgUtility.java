/*
 * Collects constants and static helpers shared by the DWG reader: color flag masks, section names,
 * and 16-byte sentinel sequences that bracket file sections. It also converts between bytes, bit
 * strings and hex dumps for debugging. makePositionableStream picks a stream wrapper by input
 * type, and main scans files for the preview section sentinels.
 */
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
import java.nio.file.Files;

public final class DwgUtility
{
  private DwgUtility()
  {
  }

  /**
   * Flag bits of a color value. COLOR_MASK_ACI keeps the low nine bits for the index, so 0x8005 is
   * complex with index 5.
   */
  public static final int COLOR_FLAG_COMPLEX_COLOR = 0x8000;
  public static final int COLOR_FLAG_REFERENCE_COLOR = 0x4000;
  public static final int COLOR_FLAG_TRANSPARENCY = 0x2000;
  public static final int COLOR_MASK_ACI = 0x01ff;

  public static final String SECTION_HEADER = "AcDb:Header";
  public static final String SECTION_CLASSES = "AcDb:Classes";
  public static final String SECTION_HANDLES = "AcDb:Handles";
  public static final String SECTION_OBJECTS = "AcDb:AcDbObjects";
  public static final String SECTION_SUMMARY_INFO = "AcDb:SummaryInfo";
  public static final String SECTION_PREVIEW = "AcDb:Preview";
  public static final String SECTION_DATA_STORAGE = "AcDb:AcDsPrototype_1b";

  /**
   * Returns a PositionableInputStream instance wrapping the provided input stream,
   * depending on the stream type using the provided parameters.
   *
   * @param in        the input stream
   * @param blockSize the initial block size for generic streams, unused for file streams
   * @return a positionable input stream
   * @throws IOException in case of trouble
   */
  public static @NotNull PositionableInputStream makePositionableStream(@NotNull InputStream in, int blockSize) throws IOException
  {
    // File streams get a wrapper built on the file itself, and blockSize is ignored. Any other
    // stream is wrapped by CachingPositionableInputStream using blockSize.
    if (in instanceof FileInputStream)
    {
      return new FilePositionableInputStream((FileInputStream) in);
    }
    else
    {
      return new CachingPositionableInputStream(in, blockSize, false);
    }
  }


  /**
   * Fixed 16-value byte sequences searched for in raw file data. Each START/END pair brackets one
   * section's bytes.
   */
  public static final Sentinel AFTER_SECTION_LOCATOR = new Sentinel(
      0x95, 0xa0, 0x4e, 0x28, 0x99, 0x82, 0x1a, 0xe5, 0x5e,
      0x41, 0xe0, 0x5f, 0x9d, 0x3a, 0x4d, 0
  );

  public static final Sentinel HEADER_START = new Sentinel(0xcf, 0x7b, 0x1f, 0x23, 0xfd, 0xde, 0x38, 0xa9, 0x5f, 0x7c, 0x68, 0xb8, 78, 0x6d, 0x33, 0x5f);
  public static final Sentinel HEADER_END = new Sentinel(0x30, 0x84, 0xe0, 0xdc, 0x02, 0x21, 0xc7, 0x56, 0xa0, 0x83, 0x97, 71, 0xb1, 0x92, 0xcc, 0xa0);
  public static final Sentinel CLASSES_START = new Sentinel(
      0x8d, 0xa1, 0xc4, 0xb8, 0xc4, 0xa9, 0xf8, 0xc5, 0xc0, 0xdc,
      0xf4, 0x5f, 0xe7, 0xcf, 0xb6, 0x8a
  );
  public static final Sentinel CLASSES_END = new Sentinel(
      0x72, 0x5e, 0x3b, 0x47, 0x3b, 0x56, 0x07, 0x3a,
      0x3f, 0x23, 0x0b, 0xa0, 0x18, 0x30, 0x49, 0x75
  );

  public static final Sentinel PREVIEW_START = new Sentinel(
      0x1f, 0x25, 0x6d, 0x07, 0xd4, 0x36, 0x28, 0x28, 0x9d, 0x57, 0xca, 0x3f, 0x9d, 0x44, 0x10, 0x2b
  );
  public static final Sentinel PREVIEW_END = new Sentinel(
      0xe0, 0xda, 0x92, 0xf8, 0x2b, 0xc9, 0xd7, 0xd7, 0x62, 0xa8, 0x35, 0xc0, 0x62, 0xbb, 0xef, 0xd4
  );

  public static @NotNull String byteToBitString(int value)
  {
    return byteToBitString(value, 8);
  }

  /**
   * Writes the lowest noOfBits bits, most significant first. For example, value 5 with 4 bits
   * starts at mask 8 and gives "0101".
   */
  public static @NotNull String byteToBitString(int value, int noOfBits)
  {
    if (noOfBits == 0)
    {
      return "";
    }
    StringBuilder sb = new StringBuilder(noOfBits);
    int mask = 1 << (noOfBits - 1);
    while (--noOfBits >= 0)
    {
      sb.append((value & mask) == 0 ? "0" : "1");
      mask >>>= 1;
    }
    return sb.toString();
  }

  public static @NotNull String bytesToBitString(byte[] values)
  {
    // Nine characters per byte, most significant bit first, with a space after every byte
    // including the last. For example, {5} gives "00000101 ".
    StringBuilder sb = new StringBuilder(9 * values.length);
    for (byte value : values)
    {
      int mask = 0x80;
      while (mask != 0)
      {
        sb.append((value & mask) == 0 ? "0" : "1");
        mask >>>= 1;
      }
      sb.append(' ');
    }
    return sb.toString();
  }

  public static String formatBytes(byte[] bytes)
  {
    return formatBytes(bytes, 16);
  }

  public static String formatBytes(byte[] bytes, int bytesPerLine)
  {
    return formatBytes(bytes, 0, bytes.length, bytesPerLine);
  }

  /**
   * Two hex digits and a space per byte. Each full line ends with its index range, counted from
   * offset. For example, length 20 with 16 per line gives 0 - 15, then four bytes padded by twelve
   * three-space gaps and 16 - 19. A bytesPerLine of zero or less gives one line without ranges.
   */
  public static @NotNull String formatBytes(byte[] bytes, int offset, int length, int bytesPerLine)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < length; i++)
    {
      sb.append(String.format("%02x ", bytes[i + offset]));
      if (bytesPerLine > 0 && (i + 1) % bytesPerLine == 0)
      {
        sb.append(String.format(" // %8d - %8d\n", i - bytesPerLine + 1, i));
      }
    }
    if (bytesPerLine > 0 && length % bytesPerLine != 0)
    {
      if (length % bytesPerLine != 0)
      {
        for (int i = bytesPerLine - length % bytesPerLine; i > 0; i--)
        {
          sb.append("   ");
        }
      }
      sb.append(String.format(" // %8d - %8d\n", (length / bytesPerLine) * bytesPerLine, length - 1));
    }
    return sb.toString();
  }

  public static @NotNull ByteBuffer bitStringToByteBuffer(@NotNull String bitStr, int padStart)
  {
    // Capacity counts every character, separators included, so with spaces it exceeds the bytes
    // written and the rest stays zero.
    ByteBuffer bb = ByteBuffer.allocate(padStart + (bitStr.length() + 7) / 8);
    for (int i = 0; i < padStart; i++)
    {
      bb.put((byte) 0);
    }
    int bitCount = 0;
    int bitBuf = 0;
    for (char c : bitStr.toCharArray())
    {
      switch (c)
      {
        case '0':
        case '1':
          bitBuf <<= 1;
          if (c == '1')
          {
            bitBuf |= 1;
          }
          bitCount++;
          if (bitCount == 8)
          {
            bb.put((byte) bitBuf);
            bitBuf = 0;
            bitCount = 0;
          }
          break;
        // Characters other than 0 and 1 are skipped, so the spaced output of bytesToBitString can
        // be read back.
        default:
          break;
      }
    }
    // A partial last byte is left-aligned, so "101" gives 1010 0000 = 0xA0.
    if (bitCount > 0)
    {
      bb.put((byte) (bitBuf << (8 - bitCount)));
    }
    bb.position(0);
    return bb;
  }


  /**
   * Debug entry point. It reads each named file fully and prints where the preview start sentinel,
   * and the next end sentinel after it, are found.
   */
  public static void main(String[] args)
  {
    for (String fn : args)
    {
      File file = new File(fn);
      if (file.length() > Integer.MAX_VALUE)
      {
        System.err.printf("File %s is too large!\n", file);
      }
      else
      {
        byte[] buf = new byte[(int) file.length()];
        try (InputStream is = Files.newInputStream(file.toPath()))
        {
          for (int pos = 0; pos < buf.length;)
          {
            int count = is.read(buf, pos, buf.length - pos);
            // End of stream before buf is full, for example when the file shrank after its length
            // was taken, is reported as EOFException.
            if (count <= 0)
            {
              throw new EOFException();
            }
            pos += count;
          }

          int startIndex = PREVIEW_START.findStart(buf);
          // The search for the end starts one byte after the start index.
          int endIndex = PREVIEW_END.findNext(buf, startIndex + 1);
          System.out.printf("%s: %d %d\n", file, startIndex, endIndex);
        }
        catch (IOException ex)
        {
          System.err.printf("Error when reading %s:\n", file);
          ex.printStackTrace();
        }

      }
    }
  }
}
