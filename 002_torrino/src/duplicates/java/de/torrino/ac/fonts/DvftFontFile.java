/*
 * Loads, holds and writes a font stored as a four-byte magic header, two big-endian floats for
 * height and width, an unsigned 16-bit character count, then one serialized shape per character.
 * Shapes live in a map keyed by character code, filled either from a stream or through addChar
 * after the in-memory constructor. getChar serves them, wrapping them in a scaled view unless the
 * scale is exactly 1, and write emits the same layout back.
 */
package de.torrino.ac.fonts;

import de.torrino.ac.db.IndexedCharacterResolver;
import de.torrino.ac.io.shx.ShxFile;
import de.torrino.annotation.NotNull;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DvftFontFile extends AbstractBasicAcFont implements IndexedCharacterResolver {
  /** File header magic bytes. */
  protected static final byte[] HEAD = {68, 86, 70, 116};

  /** The advance vector's y component. This value is absolute. */
  protected float height;

  /** The advance vector's x component. This value is absolute. */
  protected float width;

  protected Map<Integer,DvftCharShape> chars;

  public DvftFontFile(@NotNull final String fontName, @NotNull final String fontLocation, @NotNull final InputStream data) throws IOException {
    super(fontName, fontLocation);

    // Read header
    final byte[] head = new byte[HEAD.length];
    // A short header and any mismatched magic byte both reject the stream with the same message.
    if (data.read(head) < head.length) throw new IOException("No font file!");
    for (int i = 0; i < HEAD.length; i++) {
      if (head[i] != HEAD[i]) throw new IOException("No font file!");
    }

    // Read max width and height
    height = readFloat(data);
    width = readFloat(data);

    // Read chars
    final int charCount = readUShort(data);
    // Sizing the map to the count with load factor 1.5 lets all entries fit without a resize.
    chars = new HashMap<>(charCount, 1.5F);

    for (int i = 0; i < charCount; i++) {
      // Each shape reads its own bytes, so shapes must be consumed strictly in order; a repeated
      // character code replaces the earlier shape.
      addChar(new DvftCharShape(data));
    }
  }

  /**
   * Builds an empty font with no location, to be filled through addChar and then written.
   */
  public DvftFontFile(@NotNull final String fontName, final double height, final double width) {
    super(fontName, null);
    this.height = (float) height;
    this.width = (float) width;
    this.chars = new HashMap<>();
  }

  public void addChar(@NotNull final DvftCharShape charShape) {
    chars.put(charShape.getCharacter(), charShape);
  }

  public void write(@NotNull final OutputStream out) throws IOException {
    out.write(HEAD);
    writeFloat(out, height);
    writeFloat(out, width);

    // The count must fit 0..65535 to be read back by readUShort.
    writeUShort(out, chars.size());
    for (final Integer character : chars.keySet()) {
      ((DvftCharShape) getChar(character, 1.0d)).write(out);
    }
  }

  public CharShape getChar(final Integer character, final double scale) {
    final BasicCharShape result = chars.get(character);

    if (result != null) {
      // A scale of exactly 1.0 returns the stored shape itself; any other scale wraps it.
      return scale == 1.0d ? result : new ScaledCharShape(result, scale);
    }

    return null;
  }

  @Override
  public CharShape getChar(final int charCode, final double scale) {
    return getChar((Integer) charCode, scale);
  }

  @Override
  @NotNull
  public CharShape getChar(final int charCode, final double scale, @NotNull final CharShape nullValue) {
    final CharShape result = getChar(charCode, scale);
    return (result != null ? result : nullValue);
  }

  protected static int readUShort(final InputStream in) throws IOException {
    final int ch1 = in.read();
    final int ch2 = in.read();
    if ((ch1 | ch2) < 0) throw new EOFException();
    // Big-endian: bytes 0x01, 0x02 give 258. A -1 from either read makes the OR negative and
    // signals end of stream.
    return (ch1 << 8) | ch2;
  }

  protected static void writeUShort(final OutputStream out, final int val) throws IOException {
    final int w1 = val >> 8 & 0xFF;
    final int w2 = val & 0xFF;
    out.write(w1);
    out.write(w2);
  }

  protected static float readFloat(final InputStream in) throws IOException {
    final int h = readUShort(in);
    final int l = readUShort(in);
    // For example, bytes 3F 80 00 00 give 1.0f.
    return Float.intBitsToFloat((h << 16) | l);
  }

  protected static void writeFloat(final OutputStream out, final float val) throws IOException {
    final int ival = Float.floatToIntBits(val);
    // The unsigned shift takes the high half without sign bits; writing high then low mirrors
    // readFloat.
    final int h = ((ival >>> 16) & 0xFFFF);
    final int l = ((ival) & 0xFFFF);
    writeUShort(out, h);
    writeUShort(out, l);
  }

  public double getVerticalAdvance(final double scale) {
    // The stored height is not used; the advance is negative 5/3 of the scale, so a scale of 3
    // gives -5.
    return -GENERIC_LINE_FEED_FACTOR * scale;
  }

  @Override
  public double getHorizontalAdvance(final double scale) {
    return width * scale;
  }

  @NotNull
  public Set<Integer> getCharSet() {
    return chars.keySet();
  }

  @Override
  public boolean containsChar(final int charCode) {
    return chars.containsKey(charCode);
  }

  /**
   * {@inheritDoc}
   * This overwritten <code>getCharacterForIndex</code> maps DXF indices to heuristic charcters,
   * if possible.
   */
  @Override
  public char getCharacterForIndex(final int index) {
    // Only indices 0..254 try the name-based heuristic mapper.
    if (index >= 0 && index < 255) {
      final Unicode.UnicodeMapper mapper = ShxFile.getHeuristicMapper(getFontName());
      if (mapper != null) {
        final char result = Unicode.byteToChar((byte) index, mapper);
        if (result != '\uffff') {
          return result;
        }
      }
    }
    // No heuristic mapper or didn't help: use standard mapping
    return super.getCharacterForIndex(index);
  }

  @Override
  public String toString() {
    return String.format("DVFT font %s", getFontName());
  }
}
