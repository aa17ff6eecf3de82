/*
 * Builds SHX shape font files byte by byte in memory and loads each through FontContext.loadFrom.
 * It then checks header values, glyph lookup by code, by name and by Unicode code, and the paths
 * that glyphs draw. putShort and putName write the little-endian 16-bit values and zero-terminated
 * names the files are made of, and load wraps the finished bytes in a stream. segments turns a
 * path into text so that a whole path compares as one string.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.jupiter.api.Test;

import de.torrino.ac.io.dxf.MagicConstants;

/**
 * Shape fonts (SHX) assembled by hand: standard, Unicode and big fonts.
 */
class FontContextTest {

    /** Pen down, 4 units east, 4 units north, end: a glyph that ends with the pen down. */
    private static final byte[] CORNER = { 0x01, 0x40, 0x44, 0x00 };
    /** Pen down, octant arc of radius 2 from octant 0 over 4 octants, pen up, 4 units east, end. */
    private static final byte[] ARC = { 0x01, 0x0A, 0x02, 0x04, 0x02, 0x08, 4, 0, 0x00 };

    /**
     * Writes the low byte first and then the high byte, keeping only 16 bits; 0x263a becomes 0x3a
     * followed by 0x26.
     */
    private static void putShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write(value >> 8 & 0xff);
    }

    /**
     * The zero terminator makes every name take its length plus 1 bytes, which is why the body
     * lengths below add 1.
     */
    private static void putName(ByteArrayOutputStream out, String name) {
        out.writeBytes(name.getBytes(StandardCharsets.US_ASCII));
        out.write(0);
    }

    private static FontContext load(ByteArrayOutputStream out) throws IOException {
        final FontContext font = new FontContext("test.shx", "test");
        font.loadFrom(new ByteArrayInputStream(out.toByteArray()));
        return font;
    }

    /** The segments of a path as text, e.g. "M0,0 L4,0 ". */
    private static String segments(Shape path) {
        final StringBuilder result = new StringBuilder();
        final double[] c = new double[6];
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            final int type = it.currentSegment(c);
            // Picks where the segment's end point sits in the coordinate array: c[4] for a cubic,
            // c[2] for a quadratic, c[0] for a move or line.
            final int last = type == PathIterator.SEG_CUBICTO ? 4 : type == PathIterator.SEG_QUADTO ? 2 : 0;
            // The letter is indexed by the PathIterator type constants, MOVETO 0 to CLOSE 4, so
            // "MLQCZ" gives one letter per type.
            result.append("MLQCZ".charAt(type));
            if (type != PathIterator.SEG_CLOSE) {
                // Coordinates are rounded, so only end points are compared, and curves only by
                // where they land.
                result.append(Math.round(c[last])).append(',').append(Math.round(c[last + 1]));
            }
            result.append(' ');
        }
        return result.toString();
    }

    @Test
    void standardFontGlyphsAreStrokes() throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(MagicConstants.MAGIC_SHX_1_0);
        putShort(out, 0);
        putShort(out, 'B');
        // Three index entries follow, each a code and a body length: code 0 for the font header,
        // then 'A' and 'B'.
        putShort(out, 3);
        putShort(out, 0);
        putShort(out, "Test font".length() + 1 + 4);
        putShort(out, 'A');
        putShort(out, "LETTER_A".length() + 1 + CORNER.length);
        putShort(out, 'B');
        putShort(out, 1 + ARC.length);
        putName(out, "Test font");
        // The first two header bytes give getAbove 21 and, added together, getHeight 28.
        out.writeBytes(new byte[] { 21, 7, 0, 0 });
        putName(out, "LETTER_A");
        out.writeBytes(CORNER);
        // 'B' has an empty name, so its body length is only the terminator plus ARC.
        putName(out, "");
        out.writeBytes(ARC);

        final FontContext font = load(out);
        assertEquals("Test font", font.getHeaderDescription());
        assertEquals(21, font.getAbove());
        assertEquals(28, font.getHeight());
        // The lowercase name finds the glyph stored as "LETTER_A", so lookup by name ignores case.
        assertEquals(font.findGlyph((int) 'A'), font.getGlyphByName("letter_a"));

        // an open stroke stays open
        final Point2D end = new Point2D.Double();
        // end receives the pen's last position, here (4, 4).
        assertEquals("M0,0 L4,0 L4,4 ", segments(font.findGlyph((int) 'A').getPathWithEnd(false, end)));
        assertEquals(new Point2D.Double(4, 4), end);

        // the arc runs counter-clockwise around (-2, 0); the pen-up move only sets the end point
        final ShxShape arc = font.findGlyph((int) 'B');
        // Starting at (0, 0), the half turn around (-2, 0) peaks at y 2 and ends at (-4, 0). The
        // pen-up move of 4 east then brings the end back to x 0.
        final Rectangle2D bounds = arc.getPathWithEnd(false, end).getBounds2D();
        assertEquals(-4, bounds.getMinX(), 1e-9);
        assertEquals(2, bounds.getMaxY(), 1e-9);
        assertEquals(0, bounds.getMinY(), 1e-9);
        assertEquals(0, end.getX(), 1e-9);
    }

    @Test
    void unicodeAndBigFontsMapTheirCodes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(MagicConstants.MAGIC_SHX_UNICODE_1_0);
        putShort(out, 2);
        putShort(out, 0);
        putShort(out, "Unicode test".length() + 1 + 6);
        putName(out, "Unicode test");
        // Six header bytes, of which the first becomes getAbove 20.
        out.writeBytes(new byte[] { 20, 6, 0, 1, 0, 0 });
        putShort(out, 0x263a);
        putShort(out, 1 + CORNER.length);
        putName(out, "");
        out.writeBytes(CORNER);
        FontContext font = load(out);
        assertEquals(20, font.getAbove());
        // Only the glyph's code is reported, not the header entry.
        assertEquals(Set.of(0x263a), font.getDefinedCodes());

        // big font: header, one escape range, an index of two entries, then the bodies
        out = new ByteArrayOutputStream();
        out.writeBytes(MagicConstants.MAGIC_SHX_BIGFONT_1_0);
        putShort(out, 2);
        putShort(out, 1);
        putShort(out, 0x81);
        putShort(out, 0xfe);
        // The bodies start after the magic, two header shorts (4 bytes), one escape range (4
        // bytes) and two index entries of 8 bytes each. Each entry holds a code, a length and a
        // 32-bit offset.
        final int bodies = MagicConstants.MAGIC_SHX_BIGFONT_1_0.length + 4 + 4 + 2 * 8;
        putShort(out, 0);
        // The header body is "BF" plus terminator (3 bytes) and 4 more bytes. The glyph body
        // therefore starts at bodies + 7.
        putShort(out, 3 + 4);
        putShort(out, bodies);
        putShort(out, 0);
        putShort(out, 0x8140);
        putShort(out, 1 + CORNER.length);
        putShort(out, bodies + 7);
        putShort(out, 0);
        putName(out, "BF");
        out.writeBytes(new byte[] { 8, 2, 0, 0 });
        putName(out, "");
        out.writeBytes(CORNER);
        font = load(out);
        assertEquals("BF", font.getHeaderDescription());
        // Height 10 is the sum of the first two header bytes, 8 and 2.
        assertEquals(10, font.getHeight());
        // 0x81 0x40 is U+4E02 in the simplified Chinese code page
        assertEquals(Set.of(0x4e02), font.getDefinedCodes());
        // getGlyph takes the font's own two-byte code, findGlyph the Unicode code, and both reach
        // the same glyph.
        assertEquals(font.getGlyph(0x8140), font.findGlyph(0x4e02));
    }

    @Test
    void otherFilesAreRejected() {
        // The start of a DXF text file has to make loadFrom throw an IOException instead of
        // returning a font.
        final byte[] dxf = "  0\r\nSECTION\r\n  2\r\nHEADER\r\n".getBytes(StandardCharsets.US_ASCII);
        assertThrows(IOException.class, () -> new FontContext("x.shx", "x").loadFrom(new ByteArrayInputStream(dxf)));
    }
}
