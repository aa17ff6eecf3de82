/*
 * Reads a TrueType font file once, front to back, and keeps selected metrics from the head, hhea
 * and OS/2 tables plus the raw name-table string storage. The constructor wraps the file in a
 * byte-counting stream and calls readTables. readTables reads the table directory, sorts it by
 * offset, then skips forward to each wanted table. Because seekTo can only move forward, that sort
 * is what makes the single pass work. Name records keep a reference to this object and decode
 * their strings from stringStorage through the decode methods, which getFontFamily and
 * getFullFontName call.
 */
package de.torrino.ac.fonts;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.torrino.autocad.CadRuntimeException;
import unnamed.ByteCountingInputStream;

/**
 * {@code TrueTypeFontInfo} reads meta information about a TrueType font.
 */
public class TrueTypeFontInfo {

  /**
   * readTables requires this sfnt version tag at the very start of the file. Any other first four
   * bytes raise an IOException.
   */
  private static final byte[] sfntVersion = {0,1,0,0};
  private static final byte[] ttcTag = asciiBytes("ttcf");

  // SORTING
  private static final Comparator<TableRecord> tableRecordComparator = new TableRecordComparator();
  /**
   * Both comparators hold no state, so one shared instance of each serves every font.
   */
  private static final Comparator<NameEntry> nameEntryComparator = new NameEntryComparator();

  private final String filePath;

  // ---------------------------------------------------------------------------------
  // HEAD TABLE
  // ---------------------------------------------------------------------------------
  private int unitsPerEm;
  private int xMin;
  private int xMax;
  private int yMin;
  private int yMax;
  // ---------------------------------------------------------------------------------
  // HEAD TABLE
  // ---------------------------------------------------------------------------------

  // ---------------------------------------------------------------------------------
  // OS/2 TABLE
  // ---------------------------------------------------------------------------------
  private int fsSelection;
  /**
   * Typographic metrics from OS/2, read as signed 16-bit values in font units.
   */
  private int typoAscender;
  private int typoDescender;
  private int typoLineGap;
  /**
   * winAscent and winDescent are read unsigned, unlike the typo values.
   */
  private int winAscent;
  private int winDescent;
  /**
   * xHeight and capHeight stay 0 unless the OS/2 table is longer than 86 bytes.
   */
  private int xHeight;
  private int capHeight;
  // ---------------------------------------------------------------------------------
  // OS/2 TABLE
  // ---------------------------------------------------------------------------------

  // ---------------------------------------------------------------------------------
  // hhea
  // ---------------------------------------------------------------------------------
  private int hheaAscender;
  private int hheaDescender;
  private int hheaLineGap;
  // ---------------------------------------------------------------------------------
  // hhea
  // ---------------------------------------------------------------------------------

  // ---------------------------------------------------------------------------------
  // name TABLE
  // ---------------------------------------------------------------------------------
  byte[] stringStorage;
  /**
   * Set only by readName, so it stays null when the directory lists no name table.
   */
  private List<NameRecord> nameRecords;
  /**
   * Empty for name table format 0, and one entry per language tag for format 1.
   */
  private List<LangTagRecord> langTagRecords;
  // ---------------------------------------------------------------------------------
  // name TABLE
  // ---------------------------------------------------------------------------------

  public TrueTypeFontInfo(File file) throws IOException {
    filePath = file.toString();
    // All reading happens inside this block and the stream is then closed. The name strings stay
    // usable afterwards because they were copied into stringStorage.
    try (InputStream inputStream = new FileInputStream(file)) {
      // Counting bytes gives seekTo and readName the absolute file position, which a plain
      // InputStream does not expose.
      final ByteCountingInputStream inp = new
          ByteCountingInputStream(inputStream);
      readTables(inp);
    }
  }

  /**
   * Gets the path to the source file.
   *
   * @return the path
   */
  public String getFilePath() {
    return filePath;
  }

  public boolean isBold() {
    // Bit 5 (value 32) of fsSelection marks bold.
    return (fsSelection & 32) != 0;
  }

  public boolean isItalic() {
    // Bit 0 of fsSelection marks italic.
    return (fsSelection & 1) != 0;
  }

  public int getTypoLineGap() {
    return typoLineGap;
  }

  public int getWinAscent() {
    return winAscent;
  }

  public int getWinDescent() {
    return winDescent;
  }

  private void readTables(ByteCountingInputStream inp) throws IOException {
    byte[] version = new byte[4];
    // The first four bytes are the sfnt version and must equal sfntVersion.
    readFully(inp, version);
    if (Arrays.equals(sfntVersion, version)) {
      final int numTables = readUnsignedShort(inp);
      // Skips searchRange, entrySelector and rangeShift, three shorts totalling 6 bytes.
      skipBytes(inp, 6);

      final List<TableRecord> tableRecords = readTableDirectory(inp, numTables);
      // This sort is required because seekTo throws on a backward move. For example, if head is at
      // 300 and hhea is at 200, visiting head first would make the seek to 200 fail.
      Collections.sort(tableRecords, tableRecordComparator);
      // Tables other than head, hhea, OS/2 and name are passed over. The next seekTo skips their
      // bytes.
      for (TableRecord ts : tableRecords) {
        if ("head".equals(ts.tag)) {
          seekTo(inp, ts.offset);
          readHead(inp);
        } else if ("hhea".equals(ts.tag)) {
          seekTo(inp, ts.offset);
          readHhea(inp);
        } else if ("OS/2".equals(ts.tag)) {
          seekTo(inp, ts.offset);
          readOs2(inp, ts.length);
        } else if ("name".equals(ts.tag)) {
          seekTo(inp, ts.offset);
          readName(inp);
        }
      }
    } else {
      throw new IOException("Unsupported file version!");
    }
  }

  private void readHead(InputStream inp) throws IOException {
    // Skips version, fontRevision, checksumAdjustment, magicNumber and flags (18 bytes) to reach
    // unitsPerEm.
    skipBytes(inp, 18);
    this.unitsPerEm = readUnsignedShort(inp);
    // Skips the created and modified timestamps (8 bytes each) to reach the bounding box at table
    // offset 36.
    skipBytes(inp, 16);
    this.xMin = readShort(inp);
    this.yMin = readShort(inp);
    this.xMax = readShort(inp);
    this.yMax = readShort(inp);
  }

  private void readHhea(InputStream inp) throws IOException {
    // Skips the 4-byte version, then reads ascender, descender and lineGap as signed shorts.
    skipBytes(inp, 4);
    this.hheaAscender = readShort(inp);
    this.hheaDescender = readShort(inp);
    this.hheaLineGap = readShort(inp);
  }

  private void readOs2(InputStream inp, int len) throws IOException {
    // fsSelection sits at offset 62 of the OS/2 table.
    skipBytes(inp, 62);
    this.fsSelection = readUnsignedShort(inp);
    skipBytes(inp, 4);
    this.typoAscender = readShort(inp);
    this.typoDescender = readShort(inp);
    this.typoLineGap = readShort(inp);
    this.winAscent = readUnsignedShort(inp);
    this.winDescent = readUnsignedShort(inp);
    // After winDescent the position is offset 78. Tables longer than 86 bytes carry 8 bytes of
    // code page ranges, then xHeight at offset 86 and capHeight at offset 88.
    if (len > 86) {
      skipBytes(inp, 8);
      this.xHeight = readShort(inp);
      this.capHeight = readShort(inp);
    }
  }

  private void readName(ByteCountingInputStream inp) throws IOException {
    // Records the table start, because the stored string offset is relative to it.
    long zero = inp.getCount();
    int format = readUnsignedShort(inp);
    switch(format) {
    case 0:
    case 1:
      int count = readUnsignedShort(inp);
      // Converts the relative offset to an absolute stream position. For example, a table at 1000
      // with offset 54 gives 1054.
      long stringOffset = zero + readUnsignedShort(inp);
      this.nameRecords = new ArrayList<NameRecord>(count);
      for (int i = 0; i < count; i++) {
        // Each NameRecord reads its own fields from the stream and keeps this object for decoding
        // later.
        nameRecords.add(new NameRecord(this, inp));
      }
      // Format 1 adds a language-tag count and its records after the name records. Format 0 has
      // none.
      switch(format) {
      case 0:
        langTagRecords = Collections.emptyList();
        break;
      case 1:
        int langCount = readUnsignedShort(inp);
        this.langTagRecords = new ArrayList<LangTagRecord>(langCount);
        for (int i = 0; i < langCount; i++) {
          langTagRecords.add(new LangTagRecord(this, i, inp));
        }
        break;
      default:
        throw new CadRuntimeException("This should not happen!");
      }

      // The table does not store its storage size, so it is derived as the largest offset plus
      // length over all entries. For example, entries (0,20) and (20,12) give 32.
      final List<NameEntry> allNameEntries = new ArrayList<NameEntry>(nameRecords.size() + langTagRecords.size());
      allNameEntries.addAll(nameRecords);
      allNameEntries.addAll(langTagRecords);
      Collections.sort(allNameEntries, nameEntryComparator);
      int stringStorageSize = 0;
      for (NameEntry ne : allNameEntries) {
        final int endPos = ne.getOffset() + ne.getLength();
        if (endPos > stringStorageSize) {
          stringStorageSize = endPos;
        }
      }
      // If the records run past stringOffset, seekTo throws here. Only the bytes up to the derived
      // size are read.
      seekTo(inp, stringOffset);
      stringStorage = readBytes(inp, stringStorageSize);
      break;
    default:
      // Only formats 0 and 1 are read. Any other format aborts the whole font with an IOException.
      throw new IOException("Unknown Nameing Table format: " + format);
    }
  }

  private List<TableRecord> readTableDirectory(InputStream inp, int
      numTables) throws IOException {
    final List<TableRecord> tableRecords = new ArrayList<TableRecord>(numTables);
    for (int i = 0; i < numTables; i++) {
      // Each TableRecord reads one directory entry, so the list comes back in file order.
      tableRecords.add(new TableRecord(inp));
    }
    return tableRecords;
  }

  private static void seekTo(ByteCountingInputStream inp, long position) throws
      IOException {
    // The position is the count of bytes consumed so far, so seeking depends on the byte-counting
    // stream.
    long current = inp.getCount();
    if (current > position) {
      throw new IOException("Cannot seek backward!");
    }
    // The cast to int limits a single forward move to Integer.MAX_VALUE bytes.
    skipBytes(inp, (int)(position - current));
  }

  private static void readFully(InputStream inp, byte[] array) throws IOException {
    // Succeeds only if one read call fills the whole array. A shorter return, including -1 at end
    // of stream, raises EOFException.
    if (inp.read(array) != array.length) {
      throw new EOFException("Cannot read tag!");
    }
  }

  private static byte[] readBytes(InputStream inp, int count) throws IOException {
    final byte[] result = new byte[count];
    readFully(inp, result);
    return result;
  }

  static void skipBytes(InputStream inp, int bytes) throws IOException {
    // InputStream.skip may skip fewer bytes than asked, and any shortfall is treated as end of
    // file.
    if (inp.skip(bytes) != bytes) {
      throw new EOFException("Cannot skipData!");
    }
  }

  private static int readUnsignedByte(InputStream in) throws IOException {
    final int result = in.read();
    // read returns -1 at end of stream, which becomes an EOFException.
    if (result < 0) {
      throw new EOFException("Failed to read more bytes!");
    }
    return result;
  }

  private static byte[] asciiBytes(String ascii) {
    final byte[] result = new byte[ascii.length()];
    for (int i = 0; i < result.length; i++) {
      // Each char is narrowed to its low byte, so only ASCII input keeps its value.
      result[i] = (byte)ascii.charAt(i);
    }
    return result;
  }

  static String readTag(InputStream in) throws IOException {
    final byte[] buffer = readBytes(in, 4);
    // The charset name ascii is the JDK alias for US-ASCII.
    return new String(buffer, "ascii");
  }

  static int readUnsignedShort(InputStream in) throws IOException {
    // Big-endian: the first byte is the high byte, so 0x01 then 0x2C gives 300. Java evaluates the
    // left operand first, which fixes the byte order.
    return (readUnsignedByte(in) << 8) | readUnsignedByte(in);
  }

  private static short readShort(InputStream in) throws IOException {
    // The cast keeps the sign, so 0xFF then 0xFE gives -2.
    return (short)((readUnsignedByte(in) << 8) | readUnsignedByte(in));
  }

  static int readInt(InputStream in) throws IOException {
    int result = 0;
    for (int i = 0; i < 4; i++) {
      // Four bytes, big-endian. The first byte lands in the sign bit, so values above 0x7FFFFFFF
      // come out negative.
      result = (result << 8) | readUnsignedByte(in);
    }
    return result;
  }
  
  /**
   * Decodes a Unicode-platform string at offset and length in stringStorage. Encoding IDs 0 to 6
   * are all read as UTF-16BE, and any other ID throws.
   */
  final String decodeUnicode(int offset, int length, int encId) throws UnsupportedEncodingException {
    switch(encId) {
    case 0:
    case 1:
    case 2:
      return new String(stringStorage, offset, length, "UTF-16BE");
    case 3:
    case 4:
    case 5:
    case 6:
      return new String(stringStorage, offset, length, "UTF-16BE");
    default:
      throw new UnsupportedEncodingException("Unknown Unicode encoding " + encId);
    }
  }

  /**
   * Mac-platform strings: only encoding 0 is decoded, using the charset named MacRoman.
   */
  final String decodeMacString(int offset, int length, int encId) throws UnsupportedEncodingException {
    switch(encId) {
    case 0:
      return new String(stringStorage, offset, length, "MacRoman");
    default:
      throw new UnsupportedEncodingException("Unsupported Mac encoding: " + encId);
    }
  }

  /**
   * Maps a Windows encoding ID to a Java charset name. IDs 7 to 9 and any ID other than 0 to 6 or
   * 10 are rejected.
   */
  final String decodeWindowsString(int offset, int length, int encId) throws UnsupportedEncodingException {
    final String encoding;
    switch(encId) {
    case 0:
      encoding = "UTF-16BE";
      break;
    case 1:
      encoding = "UTF-16BE";
      break;
    case 2:
      encoding = "Shift-JIS";
      break;
    case 3:
      encoding = "GB18030";
      break;
    case 4:
      encoding = "BIG5";
      break;
    case 5:
      encoding = "MS949";
      break;
    case 6:
      encoding = "JOHAB";
      break;
    case 10:
      encoding = "UTF-32BE";
      break;
    default:
      throw new UnsupportedEncodingException("Unsupported windows encoding: " + encId);
    }
    // The chosen charset must exist in the running JVM, otherwise this constructor throws
    // UnsupportedEncodingException.
    return new String(stringStorage, offset, length, encoding);
  }
  
  public String getFontFamily() {
    // Returns the first Windows-platform (platform 3) family-name record that decodes. A record
    // whose encoding fails has its stack trace printed, and the loop moves on.
    for (NameRecord nr : nameRecords) {
      if (nr.getNameType() == NameId.FontFamily && nr.getPlatformId() == 3) {
        try {
          return nr.decodeString();
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
    }
    // Reached when no platform-3 family record exists or none could be decoded.
    throw new CadRuntimeException("No font family found!");
  }

  public String getFullFontName() {
    // Same search as getFontFamily, but for the full-name record.
    for (NameRecord nr : nameRecords) {
      if (nr.getNameType() == NameId.FullFontName && nr.getPlatformId() == 3) {
        try {
          return nr.decodeString();
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
    }
    throw new CadRuntimeException("No full font name found!");
  }

  public int getStyleFlags() {
    // Packs bold into bit 0 and italic into bit 1, so a bold italic font gives 3.
    int result = 0;
    if (isBold()) {
      result |=1;
    }
    if(isItalic()) {
      result |=2;
    }
    return result;
  }
}
