package de.torrino.ac.fonts;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Font in the simple DVFT vector font format.
 */
public class DvftFont extends FontBase {

    /**
     * Start magic identifier.
     */
    protected static final byte[] MAGIC = {'D', 'V', 'F', 't'};

    /**
     * Base width.
     */
    protected float baseWidth;

    /**
     * Base height.
     */
    protected float baseHeight;


    /**
     * Glyphs.
     */
    protected Map<Integer, VectorGlyph> glyphMap;

    /**
     * Constructor: load font
     *
     * @param fileName name of assoc. font file supposedly in font dir
     * @param source   source information for the user: where did we load this font
     * @param fis      input stream
     * @throws IOException if there is an I/O error
     */
    public DvftFont(final String fileName, final String source, final InputStream fis) throws IOException {
        super(fileName, source);
        final byte[] magic = new byte[MAGIC.length];
        // A short read fails here; bytes of a non-matching header fail the loop below.
        if (fis.read(magic) < magic.length) {
            throw new IOException("No font file!");
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (magic[i] != MAGIC[i]) {
                throw new IOException("No font file!");
            }
        }

        this.baseWidth = DvftFont.readFloat(fis);
        this.baseHeight = DvftFont.readFloat(fis);

        final int numShapes = DvftFont.readUShort(fis);
        // The map is sized from the glyph count in the header.
        this.glyphMap = new HashMap<>(numShapes, 1.5f);
        for (int i = 0; i < numShapes; i++) {
            addGlyph(new VectorGlyph(fis));
        }
    }

    /**
     * Enters a parsed glyph into the glyph map.
     *
     * @param glyph a glyph
     */
    public void addGlyph(final VectorGlyph glyph) {
        // A later glyph with the same code point replaces the earlier one.
        this.glyphMap.put(glyph.getCodePoint(), glyph);
    }

    /**
     * Returns a glyph.
     *
     * @param codePoint the code point used to find the glyph
     * @param scale     an optional scale applied to each glyph
     * @return the glyph for the code point or {@code null} if there is no such glyph
     */
    public Glyph getGlyph(final Integer codePoint, final double scale) {
        final AbstractGlyph g = this.glyphMap.get(codePoint);
        if (g != null) {
            // The glyph is wrapped only when scaling is needed, so a scale of 1.0 returns the
            // stored glyph itself.
            return scale != 1.0 ? new ScaledGlyph(g, scale) : g;
        } else {
            return null;
        }
    }

    @Override
    public Glyph getGlyph(final int codePoint, final double scale) {
        return getGlyph(Integer.valueOf(codePoint), scale);
    }

    @Override
    public Glyph getGlyphOrDefault(final int codePoint, final double scale, final Glyph defaultGlyph) {
        final Glyph g = this.getGlyph(codePoint, scale);
        return g != null ? g : defaultGlyph;
    }

    /**
     * Reads an unsigned short value from the input stream.
     *
     * @param dis the data stream
     * @return the unsigned short
     * @throws IOException if there is an I/O error
     */
    protected static int readUShort(final InputStream dis) throws IOException {
        final int ch1 = dis.read();
        final int ch2 = dis.read();
        // Either read returning -1 makes the OR negative, which signals end of stream.
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        // Big-endian: bytes 0x12 and 0x34 give 0x1234.
        return (ch1 << 8) | ch2;
    }

    /**
     * Reads a float value from the input stream.
     *
     * @param dis the data stream
     * @return the float number
     * @throws IOException if there is an I/O error
     */
    protected static float readFloat(final InputStream dis) throws IOException {
        final int i = DvftFont.readUShort(dis);
        // Two big-endian 16-bit halves, high half first, are reassembled into IEEE 754 float bits.
        return Float.intBitsToFloat((i << 16) | DvftFont.readUShort(dis));
    }

    @Override
    public double getAscent(final double scale) {
        return -1.6666666666666667 * scale;
    }

    @Override
    public double getCharWidth(final double scale) {
        return this.baseHeight * scale;
    }

    @Override
    public Set<Integer> getDefinedCodes() {
        // This is the live key set of the glyph map, so changes to the map show through it.
        return this.glyphMap.keySet();
    }

    @Override
    public boolean hasGlyph(final int codePoint) {
        return this.glyphMap.containsKey(codePoint);
    }

    @Override
    public String toString() {
        return String.format("DVFT font %s", getFontName());
    }
}
