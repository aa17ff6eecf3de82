/*
 * Checks the Unicode helpers. They cover mapping single bytes through a code page, decoding double
 * byte and UTF-16 text, a table mapper built from a char array, escaping characters a code page
 * cannot hold, and the line break classes of single characters.
 */
package de.torrino.ac.fonts;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class UnicodeTest {

    @Test
    void singleBytesMapThroughTheCodePage() {
        // The same kind of high byte maps differently per code page: 0x81 is ü in DOS 437, and
        // 0x80 is the euro sign in ANSI 1252.
        assertEquals('\u00fc', Unicode.byteToChar((byte) 0x81, Unicode.UC_DOS437));
        assertEquals('\u20ac', Unicode.byteToChar((byte) 0x80, Unicode.UC_ANSI_1252));
        assertEquals('?', Unicode.byteToChar((byte) '?', Unicode.UC_ASCII));
        // no character of its own: a byte outside ASCII, a lead byte of a double byte code page
        assertEquals('\uffff', Unicode.byteToChar((byte) 0xe4, Unicode.UC_ASCII));
        assertEquals('\uffff', Unicode.byteToChar((byte) 0x81, Unicode.UC_ANSI_932));
        // In code page 936 the two bytes d2 bb decode together to one character.
        assertEquals("\u4e00", Unicode.bytesToUnicode(new byte[] {(byte) 0xd2, (byte) 0xbb}, Unicode.UC_ANSI_936));
        // UTF-16 is read little endian here: 41 00 gives A and e4 00 gives ä.
        assertEquals("A\u00e4", Unicode.UC_UTF_16.bytesToUnicode(new byte[] {0x41, 0, (byte) 0xe4, 0}, 0, 4));
    }

    @Test
    void tableMapperMapsInsideItsTableOnly() {
        // The table maps byte 0 to a, 1 to b and 2 to ∅. Byte 3 lies past the three entries and
        // decodes to ?.
        final Unicode.UnicodeMapper mapper = new Unicode.SimpleTableMapper("test", new char[] {'a', 'b', '\u2205'});
        assertEquals("ab\u2205?", mapper.bytesToUnicode(new byte[] {0, 1, 2, 3}, 0, 4));
        // Encoding looks characters up in the same table, and z, which is not in it, becomes ?.
        assertArrayEquals(new byte[] {2, 0, '?'}, mapper.unicodeToBytes("\u2205az"));
    }

    @Test
    void escapesWhatTheCodePageCannotHold() {
        final String text = "\u00c4 \u03a9 A";
        final String escaped = Unicode.insertUnicodeEscapes(Unicode.UC_ANSI_1252, text);
        // Ä fits ANSI 1252 and stays as it is, while Ω does not and becomes \U+03A9. Unescaping
        // restores the original text, and under UTF-8 nothing needs escaping.
        assertEquals("\u00c4 \\U+03A9 A", escaped);
        assertEquals(text, Unicode.unescapeUnicodeEscapes(escaped));
        assertEquals(text, Unicode.insertUnicodeEscapes(Unicode.UC_UTF_8, text));
        // Plain byte conversion replaces the Ω that ANSI 1252 cannot hold with ?.
        assertArrayEquals("\u00c4?".getBytes(StandardCharsets.ISO_8859_1), Unicode.unicodeToBytes("\u00c4\u03a9", Unicode.UC_ANSI_1252));
    }

    @Test
    void lineBreakTypes() {
        assertEquals(Unicode.LineBreakType.SP, Unicode.getLineBreakType(' '));
        assertEquals(Unicode.LineBreakType.OP, Unicode.getLineBreakType('('));
        assertEquals(Unicode.LineBreakType.CL, Unicode.getLineBreakType(')'));
        // Both the CJK ideograph and the Hiragana letter fall into class ID.
        assertEquals(Unicode.LineBreakType.ID, Unicode.getLineBreakType('\u4e00'));
        assertEquals(Unicode.LineBreakType.ID, Unicode.getLineBreakType('\u3042'));
        assertEquals(Unicode.LineBreakType.AL, Unicode.getLineBreakType('x'));
        assertEquals(Unicode.LineBreakType.GL, Unicode.getLineBreakType('\u00a0'));
    }
}
