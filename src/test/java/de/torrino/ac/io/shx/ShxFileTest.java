/*
 * Builds small SHX shape fonts byte by byte in memory and reads them with ShxFile. The inputs are
 * a standard font with a header shape and one letter, a Unicode font with one shape at code point
 * 0x263a, and two inputs that must be refused. putShort and putName write the little-endian 16-bit
 * values and the NUL-terminated ASCII names that the layouts are made of. standardFont is also
 * reused to produce the truncated input.
 */
package de.torrino.ac.io.shx;

import de.torrino.ac.io.dxf.MagicConstants;
import org.junit.jupiter.api.Test;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Reads shape fonts assembled by hand.
 */
class ShxFileTest {
    /** Pen down, 4 units east, 4 units north, end. */
    static final byte[] CORNER = {0x01, 0x40, 0x44, 0x00};

    private static void putShort(ByteArrayOutputStream out, int value) {
        // Low byte first, then high byte, so 0x1234 is written as 0x34 then 0x12.
        out.write(value & 0xff);
        out.write(value >> 8 & 0xff);
    }

    private static void putName(ByteArrayOutputStream out, String name) {
        out.writeBytes(name.getBytes(StandardCharsets.US_ASCII));
        // The NUL byte ends the name, so an empty name is just this one byte.
        out.write(0);
    }

    /**
     * A standard shape font: header entry 0 with description and above/below/mode, shape 'A'.
     */
    static byte[] standardFont() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(MagicConstants.MAGIC_SHX_1_0);
        putShort(out, 0);
        putShort(out, 'A');
        putShort(out, 2);
        // From here each record is a shape number followed by its byte length, in the same order
        // as the data written below.
        putShort(out, 0);
        // 14 bytes: nine name characters, the NUL, and the four bytes written after the name.
        putShort(out, "Test font".length() + 1 + 4);
        putShort(out, 'A');
        // 13 bytes: eight name characters, the NUL, and the four bytes of CORNER.
        putShort(out, "LETTER_A".length() + 1 + CORNER.length);
        putName(out, "Test font");
        // Per the method comment these are above, below and mode, and the expected height of 28 is
        // 21 plus 7.
        out.writeBytes(new byte[] {21, 7, 0, 0});
        putName(out, "LETTER_A");
        out.writeBytes(CORNER);
        return out.toByteArray();
    }

    @Test
    void readsStandardFont() throws IOException {
        final ShxFile font = new ShxFile("test.shx", null);
        font.read(new ByteArrayInputStream(standardFont()));
        assertEquals(ShxFile.FORMAT_SHX_1_0, font.getFormat());
        assertEquals("Test font", font.getDescription());
        assertEquals(21, font.getAbove());
        assertEquals(28, font.getHeight());
        assertEquals(1, font.getNumberOfShapes());
        final ShxShape a = font.getShape((int) 'A');
        assertNotNull(a);
        // Lookup by name must find the same shape even though the query is lower case and the
        // stored name is upper case.
        assertEquals(a, font.getShape("letter_a"));
        final Point2D end = new Point2D.Double();
        // The path starts at (0,0) and ends at (4,4), so its bounds are the 4 by 4 square and the
        // end point is returned through end.
        final Rectangle2D bounds = a.getGeometry(false, end).getBounds2D();
        assertEquals(new Rectangle2D.Double(0, 0, 4, 4), bounds);
        assertEquals(new Point2D.Double(4, 4), end);
        // An absent shape number gives null rather than an exception.
        assertNull(font.getShape((int) 'B'));
    }

    @Test
    void readsUnicodeFont() throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(MagicConstants.MAGIC_SHX_UNICODE_1_0);
        putShort(out, 2);
        putShort(out, 0);
        // 19 bytes: twelve name characters, the NUL, and the six bytes that follow.
        putShort(out, "Unicode test".length() + 1 + 6);
        putName(out, "Unicode test");
        // 20 is read back as getAbove, and the fourth byte, 1, as getEncoding.
        out.writeBytes(new byte[] {20, 6, 0, 1, 0, 0});
        putShort(out, 0x263a);
        // The shape has an empty name, so its length is one NUL byte plus CORNER.
        putShort(out, 1 + CORNER.length);
        putName(out, "");
        out.writeBytes(CORNER);
        final ShxFile font = new ShxFile("unitest.shx", null);
        font.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(20, font.getAbove());
        assertEquals(1, font.getEncoding());
        assertNotNull(font.getShape(0x263a));
        // For this font the index 0x263a maps to the same code point.
        assertEquals(0x263a, font.indexToCodePoint(0x263a));
    }

    @Test
    void rejectsOtherFiles() {
        // DXF text does not begin with either SHX magic, so reading must throw.
        final byte[] dxf = "  0\r\nSECTION\r\n  2\r\nHEADER\r\n".getBytes(StandardCharsets.US_ASCII);
        assertThrows(IOException.class, () -> new ShxFile("x.shx", null).read(new ByteArrayInputStream(dxf)));
        final byte[] truncated = standardFont();
        // Cutting the last three bytes leaves only the first byte of CORNER, and the reader must
        // throw rather than return a partial shape.
        assertThrows(IOException.class, () -> new ShxFile("t.shx", null).read(new ByteArrayInputStream(truncated, 0, truncated.length - 3)));
    }
}
