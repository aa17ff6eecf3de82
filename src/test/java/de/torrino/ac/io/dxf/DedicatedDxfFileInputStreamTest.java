/*
 * Tests DedicatedDxfFileInputStream on several inputs: text DXF with mixed line ends behind a
 * UTF-8 byte order mark, DXF packed in a ZIP archive, binary DXF with two-byte and one-byte group
 * codes, and malformed input. Reading goes in pairs. read2Lines returns the next group code, and a
 * typed getter such as getDouble, getInt16, getByteArray or getString then converts that group's
 * value.
 */
package de.torrino.ac.io.dxf;

import de.torrino.ac.AcException;
import de.torrino.ac.fonts.Unicode;
import de.torrino.util.ByteOrderMark;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DedicatedDxfFileInputStreamTest {
    /**
     * The line ends switch between CRLF, LF and bare CR, so one stream must accept all three.
     * Group 1 holds ü and ß, which are single bytes in windows-1252.
     */
    static final String GROUPS = "  0\r\nSECTION\r\n 10\r\n1.5\r\n 70\n  -3\n 90\r123456\r290\r\n1\r\n310\r\n0AFF\r\n  1\r\nGr\u00fc\u00dfe\r\n  0\r\nEOF\r\n";

    /**
     * Shared by the plain text and zipped tests: it reads the groups of GROUPS in order, checking
     * each code and its value with the matching getter.
     */
    private static void checkGroups(DedicatedDxfFileInputStream in) throws IOException, AcException {
        assertEquals(0, in.read2Lines());
        assertEquals("SECTION", in.getKeyword());
        assertEquals(10, in.read2Lines());
        assertEquals(1.5, in.getDouble());
        assertEquals(70, in.read2Lines());
        assertEquals(-3, in.getInt16());
        assertEquals(90, in.read2Lines());
        assertEquals(123456, in.getInt32());
        assertEquals(290, in.read2Lines());
        assertTrue(in.getBoolean());
        assertEquals(310, in.read2Lines());
        // The text 0AFF of group 310 is parsed as hex into the two bytes 0x0a and 0xff.
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, in.getByteArray());
        assertEquals(1, in.read2Lines());
        // getString decodes with the given code page, so the windows-1252 bytes of ü and ß come
        // back as those characters.
        assertEquals("Gr\u00fc\u00dfe", in.getString(Unicode.UC_ANSI_1252));
        assertEquals(0, in.read2Lines());
        assertEquals("EOF", in.getKeyword());
    }

    @Test
    void readsTextDxfWithAnyLineEnds() throws Exception {
        final byte[] body = GROUPS.getBytes("windows-1252");
        final byte[] bom = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(bom);
        file.write(body);
        // file.size() gives the full byte count, BOM included.
        final DedicatedDxfFileInputStream in = new DedicatedDxfFileInputStream(new ByteArrayInputStream(file.toByteArray()), file.size(), false);
        // The three BOM bytes must be recognized as a UTF-8 byte order mark and kept out of the
        // first group code.
        assertEquals(ByteOrderMark.Utf8, in.getBom());
        assertFalse(in.isBinary());
        checkGroups(in);
        // GROUPS holds eight groups of two lines each, so 16 lines have been counted after the EOF
        // pair.
        assertEquals(16, in.getLines());
    }

    @Test
    void unpacksZippedDxf() throws Exception {
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The text entry comes before the DXF entry, so the stream must pass over it and read
        // drawing.DXF, whose extension is in upper case.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("not this one".getBytes(StandardCharsets.US_ASCII));
            out.putNextEntry(new ZipEntry("drawing.DXF"));
            out.write(GROUPS.getBytes("windows-1252"));
        }
        final DedicatedDxfFileInputStream in = new DedicatedDxfFileInputStream(new ByteArrayInputStream(zip.toByteArray()), zip.size(), true);
        // The file type combines the ZIP and DXF bits.
        assertEquals(DedicatedDxfFileInputStream.TYPE_ZIP | DedicatedDxfFileInputStream.TYPE_DXF, in.getFileType());
        checkGroups(in);
    }

    @Test
    void readsBinaryDxfWithOneAndTwoByteGroupCodes() throws Exception {
        // Binary DXF values are little endian, and in this first stream every group code takes two
        // bytes.
        final ByteBuffer r13 = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
        r13.put(MagicConstants.MAGIC_BINARY_DXF);
        // Keywords are stored zero-terminated.
        r13.putShort((short) 0).put("SECTION\0".getBytes(StandardCharsets.US_ASCII));
        r13.putShort((short) 10).putDouble(2.25);
        r13.putShort((short) 90).putInt(-5);
        // A group 310 value is a length byte, here 2, followed by that many bytes.
        r13.putShort((short) 310).put((byte) 2).put((byte) 1).put((byte) 2);
        // Only the bytes written so far, up to position(), reach the stream.
        final DedicatedDxfFileInputStream in = new DedicatedDxfFileInputStream(new ByteArrayInputStream(r13.array(), 0, r13.position()), -1, false);
        assertTrue(in.isBinary());
        assertEquals(0, in.read2Lines());
        assertEquals("SECTION", in.getKeyword());
        assertEquals(10, in.read2Lines());
        assertEquals(2.25, in.getDouble());
        assertEquals(90, in.read2Lines());
        assertEquals(-5, in.getInt32());
        assertEquals(310, in.read2Lines());
        assertArrayEquals(new byte[] {1, 2}, in.getByteArray());

        // In this stream each group code is a single byte.
        final ByteBuffer r12 = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
        r12.put(MagicConstants.MAGIC_BINARY_DXF);
        r12.put((byte) 0).put("SECTION\0".getBytes(StandardCharsets.US_ASCII));
        r12.put((byte) 70).putShort((short) 7);
        // A code byte of 255 is followed by a two-byte group code, so 1071, which does not fit one
        // byte, is read as a full code with its 32 bit value 9.
        r12.put((byte) 255).putShort((short) 1071).putInt(9);
        final DedicatedDxfFileInputStream old = new DedicatedDxfFileInputStream(new ByteArrayInputStream(r12.array(), 0, r12.position()), -1, false);
        assertEquals(0, old.read2Lines());
        assertEquals(70, old.read2Lines());
        assertEquals(7, old.getInt16());
        assertEquals(1071, old.read2Lines());
        assertEquals(9, old.getInt32());
    }

    @Test
    void reportsBadInput() throws Exception {
        // AC1015 is no group code number, so reading the first pair fails with a
        // NumberFormatException.
        final DedicatedDxfFileInputStream notDxf = new DedicatedDxfFileInputStream(new ByteArrayInputStream("AC1015\n".getBytes(StandardCharsets.US_ASCII)), -1, true);
        assertThrows(NumberFormatException.class, notDxf::read2Lines);
        // The line that failed to parse has already been counted.
        assertEquals(1, notDxf.getLines());
        // Here the code 10 parses, but its value abc is no number.
        final DedicatedDxfFileInputStream badValue = new DedicatedDxfFileInputStream(new ByteArrayInputStream(" 10\nabc\n".getBytes(StandardCharsets.US_ASCII)), -1, false);
        assertEquals(10, badValue.read2Lines());
        // A value the getter cannot convert raises an AcException.
        assertThrows(AcException.class, badValue::getDouble);
        // The input ends after the value line, so reading another pair raises an IOException.
        assertThrows(IOException.class, badValue::read2Lines);
    }
}
