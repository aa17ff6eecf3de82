package unnamed;

import de.torrino.autocad.Messages;
import de.torrino.ac.fonts.FontFormat;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;

/**
 * Default parser for shape fonts.
 */
class ShapeFileParser {
  private final byte[] data;
  private final String name;
  protected final FontFormat format;

  /**
   * Creates a new shape file parser.
   *
   * @param data the shx font file
   * @param name the name of this font file
   * @param format the font format for this parser
   */
  public ShapeFileParser(byte[] data, String name, final FontFormat format) {
    this.data = data;
    this.name = name;
    this.format = format;
  }

  public byte[] getData() {
    return data;
  }

  /**
   * Converts the character according to the given font format.
   *
   * @param c       the original character
   * @param format  the font format
   * @return        the translated char
   */
  @SuppressWarnings("UnusedDeclaration")
  protected char mapChar(final char c, final FontFormat format) {
    // Identity here; a subclass may override this to translate shape numbers into chars.
    return c;
  }

  /**
   * Parses the font data from the given stream into the given context.
   *
   * @throws IOException on input errors
   */
  void parse(FontContext context, InputStream in, Messages listener, int maxProgress) throws IOException {
    context.setCharset(FontContext.resolveCharset(context, format));

    // pos counts bytes from the file start and is used only for progress reporting.
    int pos = CadFileHeaders.shapes10Header.length;
    int unknownFirstShort = FontContext.readUInt16(in);
    pos += 2;
    if (Debug.isTracing()) {
      Debug.trace("unknownFirstShort=" + unknownFirstShort);
    }
    int maxIndex = FontContext.readUInt16(in);
    if (Debug.isTracing()) {
      Debug.trace("maxIndex=" + maxIndex);
    }
    int numEntries = FontContext.readUInt16(in);
    pos += 2;
    if (Debug.isTracing()) {
      Debug.trace("numberOfEntries=" + numEntries);
    }
    // Per entry, [0] is the shape number and [1] the total size of the name, terminator and body.
    char[][] shapeInfo = new char[numEntries][2];
    for (int i = 0; i < shapeInfo.length; i++) {
      shapeInfo[i][0] = (char) FontContext.readUInt16(in);
      pos += 2;
      if (Debug.isTracing()) {
        Debug.trace("shapeInfo[" + i + "][0]=" + shapeInfo[i][0]);
      }
      shapeInfo[i][1] = (char) FontContext.readUInt16(in);
      pos += 2;
      if (Debug.isTracing()) {
        Debug.trace("shapeInfo[" + i + "][1]=" + shapeInfo[i][1]);
      }
    }
    FontContext.reportProgress(listener, pos, maxProgress);
    int index = 0;
    if (numEntries > 0 && shapeInfo[0][0] == 0) {
      // the first entry is special -- containing the description of the font
      final byte[] description = FontContext.readCString(in);
      pos += description.length + 1;
      if (Debug.isTracing()) {
        Debug.trace("description=" + FontContext.toHex(description));
      }
      context.setDescription(description);

      // Of these four bytes, the first three give above, below and mode.
      byte[] info = new byte[4];
      FontContext.readFully(in, info);
      pos += info.length;
      context.setAbove(ByteUtils.toUnsignedInt(info[0]));
      context.setBelow(ByteUtils.toUnsignedInt(info[1]));
      context.setMode(ByteUtils.toUnsignedInt(info[2]));

      // The header entry is not added as a glyph by the loop below.
      index++;
    }
    FontContext.reportProgress(listener, pos, maxProgress);
    for (int i = index; i < numEntries; i++) {
      // Font information
      final byte[] name = FontContext.readCString(in);
      pos += name.length + 1;
      // Size 12 with a 2-byte name leaves a 9-byte body.
      final int bodyLength = shapeInfo[i][1] - name.length - 1;
      if (bodyLength < 0) {
        throw new IOException("Shape font format error: shape size " + (int) shapeInfo[i][1] + " too small for its name!");
      }
      final byte[] body = new byte[bodyLength];
      FontContext.readFully(in, body);
      pos += body.length;

      char mappedChar = mapChar(shapeInfo[i][0], context.getCharset());

      if (Debug.isTracing()) {
        Debug.trace("(" + i + ") " + shapeInfo[i][0] + " (" + mappedChar + ") [" + FontContext.toHex(name) + "] = " + FontContext.toHex(body));
      }

      // If the mapped char already has a glyph, later shapes are added with -1 as their mapping
      // instead of taking it over.
      if (!context.hasGlyph(mappedChar)) {
        context.addGlyph(Integer.valueOf(shapeInfo[i][0]), Integer.valueOf(mappedChar), name, body);
      } else {
        context.addGlyph(Integer.valueOf(shapeInfo[i][0]), Integer.valueOf(-1), name, body);
      }

      FontContext.reportProgress(listener, pos, maxProgress);
    }
    // Remaining bytes are read to the end of the stream and only traced.
    int eof;
    do {
      eof = in.read();
      if (Debug.isTracing()) {
        Debug.trace("eof? " + Integer.toString(eof, 16));
      }
    } while (eof >= 0);
  }

  @Override
  public String toString() {
    return name;
  }
}
