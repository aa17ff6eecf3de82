/*
 * Parses a bigfont shape file into a FontContext. It reads the shape count and a table of code
 * ranges, then one 8-byte index entry per shape, keyed by file offset. The bodies are then read in
 * stream order, and each one is looked up by the current byte position, so the index offsets must
 * match the layout exactly. Code 0 carries the font description and metrics; every other code
 * becomes a glyph mapped to a char through the font format. Any remaining bytes are drained to the
 * end of the stream.
 */
package unnamed;

import de.torrino.autocad.Messages;
import de.torrino.ac.fonts.FontFormat;
import de.torrino.ac.fonts.FontFormatType;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for the {@link FontContext} class.
 * This class is able to parse a SHX font file in the bigfont format.
 *
 * @see #parse(FontContext, InputStream, Messages, int)
 */
final class BigFontParser extends ShapeFileParser {
  /**
   * Creates a new bigfont parser.
   *
   * @param data the shx font file
   * @param name the name of this font file
   * @param format the font format for this parser
   */
  BigFontParser(byte[] data, String name, FontFormat format) {
    super(data, name, format);
  }

  /**
   * Parses the font data from the given stream into the given context.
   *
   * @throws java.io.IOException on input errors
   */
  @Override
  void parse(FontContext context, InputStream in, Messages listener, int maxProgress) throws IOException {
    context.setCharset(FontContext.resolveCharset(context, format));
    // pos holds the absolute file offset, starting just past the header, so it can be compared
    // with the offsets in the entries; the header bytes must already have been consumed from in.
    int pos = CadFileHeaders.bigFontHeader.length;
    // numcodes
    int numShapes = FontContext.readUInt16(in);
    pos += 2;
    Debug.messageFormatted("numShapes=%0", numShapes);
    // numranges
    int numRanges = FontContext.readUInt16(in);
    pos += 2;
    Debug.traceFormatted("numberOfRanges=%0", numRanges);
    int[][] ranges = new int[numRanges][2];
    for (int r = 0; r < numRanges; r++) {
      ranges[r][0] = FontContext.readUInt16(in);
      ranges[r][1] = FontContext.readUInt16(in);
      Debug.messageFormatted("Range: %0 - %1", ranges[r][0], ranges[r][1]);
      pos += 2 + 2;
      FontContext.reportProgress(listener, pos, maxProgress);
    }
    // Entries are keyed by offset so that each body can be found when the stream reaches it; if
    // two entries share an offset, only the later one is kept.
    Map<Long, BigFontEntry> addInfos = new HashMap<Long, BigFontEntry>();
    long minOffset = Long.MAX_VALUE;
    long maxOffset = 0;
    // numShapes counts every index entry, including the zero-offset ones skipped below, and each
    // entry takes 8 bytes.
    while (numShapes-- > 0) {
      BigFontEntry info = new BigFontEntry(this, in);
      pos += 2 + 2 + 4;
      // entries with offset 0 are skipped
      if (info.offset == 0) {
        continue;
      }
      if (Debug.isTracing()) {
        Debug.trace("addInfo: " + info.code + ", " + info.length + ", " + info.offset);
      }
      minOffset = Math.min(minOffset, info.offset);
      maxOffset = Math.max(maxOffset, info.offset);
      addInfos.put(info.offset, info);
      FontContext.reportProgress(listener, pos, maxProgress);
    }
    if (Debug.isTracing()) {
      Debug.trace("pos=" + pos + "\n" +
                "minOffset=" + minOffset + "\n" +
                "maxOffset=" + maxOffset);
    }
    // now read the bodies
    while (!addInfos.isEmpty()) {
      // The next body must start exactly at pos: with header length h, one range and two shapes,
      // the first body is expected at h + 2 + 2 + 4 + 16. If no entry starts there, parsing stops
      // and keeps the glyphs added so far.
      final BigFontEntry info = addInfos.remove((long) pos);
      if (info == null) {
        Debug.error("Bigfont format error!");
        return;
      }
      // read name
      final byte[] name = FontContext.readCString(in);
      // The stored length covers the name, its terminating zero byte and the body, so a length of
      // 10 with a 3-byte name leaves 6 body bytes.
      final int bodyLength = info.length - name.length - 1;
      if (bodyLength < 0) {
        throw new IOException("Bigfont format error: shape length " + info.length + " too small for its name!");
      }
      final byte[] body = new byte[bodyLength];
      FontContext.readFully(in, body);
      // Code 0 with a nonzero length is the font information record, not a glyph.
      if (info.code == 0 && info.length != 0) {
        Debug.messageFormatted("Bigfont char 0: %0", FontContext.toHex(body));
        context.setDescription(name);
        Debug.messageFormatted("Bigfont description: '%0'", context.getHeaderDescription());
        // A 5-byte body gives height, mode and width at bytes 0, 2 and 3; any other length of at
        // least 3 gives above, below and mode.
        if (body.length == 5) {
          context.setHeight(ByteUtils.toUnsignedInt(body[0]));
          context.setMode(ByteUtils.toUnsignedInt(body[2]));
          context.setWidth(ByteUtils.toUnsignedInt(body[3]));
        } else {
          if (body.length < 3) {
            throw new IOException("Bigfont format error: font information too short!");
          }
          context.setAbove(ByteUtils.toUnsignedInt(body[0]));
          context.setBelow(ByteUtils.toUnsignedInt(body[1]));
          context.setMode(ByteUtils.toUnsignedInt(body[2]));
        }
      } else {
        char unicode = toUnicode(info.code, context.getCharset());
        if (Debug.isTracing()) {
          Debug.traceFormatted("%0 (was: %1) [ %2 ] = %3",
                  unicode, info.code,
                  FontContext.toHex(name), FontContext.toHex(body));
        }
        context.addGlyph(Integer.valueOf(info.code), Integer.valueOf(unicode), name, body);
      }
      // Advancing by the full record length makes the next lookup land on the following body.
      pos += info.length;
      FontContext.reportProgress(listener, pos, maxProgress);
    }
    // Drains the rest of the stream; trailing bytes are only traced.
    int eof;
    do {
      eof = in.read();
      if (Debug.isTracing()) {
        Debug.trace("eof? " + Integer.toString(eof, 16));
      }
    } while (eof >= 0);
  }

  /**
   * Decodes the code as two bytes, high byte first, using the font format, and keeps the last
   * decoded char; a '?' result is treated as unmappable, and the raw code is returned instead.
   */
  private char toUnicode(final char code, final FontFormat format) {
    byte[] bytes = new byte[] { (byte) ((code >> 8) & 0xff), (byte) (code & 0xff) };
    String text = FontFormatType.decode(bytes, format);
    char result = text.charAt(text.length() - 1);
    return result != '?' ? result : code;
  }
}
