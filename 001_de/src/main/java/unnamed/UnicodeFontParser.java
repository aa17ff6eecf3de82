package unnamed;

import de.torrino.autocad.Messages;
import de.torrino.ac.fonts.FontFormat;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class for the {@link FontContext} class.
 * This class is able to parse a SHX font file in the Unicode format.
 */
final class UnicodeFontParser extends ShapeFileParser {
  /**
   * Creates a new Unicode parser.
   *
   * @param data the shx font file
   * @param name the name of this font file
   * @param format the font format for this parser
   */
  UnicodeFontParser(byte[] data, String name, FontFormat format) {
    super(data, name, format);
  }

  /**
   * Parses the font data from the given stream into the given context.
   *
   * @throws IOException on input errors
   */
  @Override
  void parse(FontContext context, InputStream in, Messages listener, int maxProgress) throws IOException {

    // pos counts bytes from the file start for progress reporting only.
    int pos = CadFileHeaders.unicodeFontHeader.length;
    // nchars
    int numberOfEntries = FontContext.readUInt16(in);
    if (Debug.isTracing()) {
      Debug.trace("numberOfEntries=" + numberOfEntries);
    }
    // firstIndex
    char firstIndex = (char) FontContext.readUInt16(in);
    pos += 2;
    // size
    int size = FontContext.readUInt16(in);
    pos += 2;

    // Font information
    final byte[] name = FontContext.readCString(in);
    pos += name.length + 1;
    // size covers the name, its terminator and the body.
    final int bodyLength = size - name.length - 1;
    // At least five bytes are needed for above, below, mode, encoding and type.
    if (bodyLength < 5) {
      throw new IOException("Unicode font format error: font information too short!");
    }
    final byte[] body = new byte[bodyLength];
    FontContext.readFully(in, body);
    pos += body.length;
    // the first shape defines the font's properties
    context.setAbove(ByteUtils.toUnsignedInt(body[0]));
    context.setBelow(ByteUtils.toUnsignedInt(body[1]));
    context.setMode(ByteUtils.toUnsignedInt(body[2]));
    context.setEncoding(ByteUtils.toUnsignedInt(body[3]));
    context.setType(ByteUtils.toUnsignedInt(body[4]));

    FontContext.reportProgress(listener, pos, size);

    // Actual characters
    for (int i = 1; i < numberOfEntries; i++) {
      // index (= code)
      char code = (char) FontContext.readUInt16(in);
      pos += 2;
      // size
      int dataSize = FontContext.readUInt16(in);
      pos += 2;

      // Font information
      final byte[] localName = FontContext.readCString(in);
      pos += localName.length + 1;
      // dataSize 8 with a 3-byte name leaves a 4-byte body.
      final int localBodyLength = dataSize - localName.length - 1;
      if (localBodyLength < 0) {
        throw new IOException("Unicode font format error: shape size " + dataSize + " too small for its name!");
      }
      final byte[] localBody = new byte[localBodyLength];
      FontContext.readFully(in, localBody);
      pos += localBody.length;

      // The code serves as both shape number and char, with no charset mapping.
      context.addGlyph(Integer.valueOf(code), Integer.valueOf(code), localName, localBody);

      FontContext.reportProgress(listener, pos, dataSize);
    }
  }
}
