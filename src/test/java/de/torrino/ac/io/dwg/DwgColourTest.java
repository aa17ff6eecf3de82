package de.torrino.ac.io.dwg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import de.torrino.ac.database.Colour;

/**
 * Colours in the viewer's DWG reader: from 2007 on, the name of a colour-book colour stands in
 * the object's string stream, apart from the data stream.
 */
class DwgColourTest {

    /** Writes bits most significant first, as the DWG bit readers take them. */
    private static final class Bits {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        /**
         * Bits of the byte being built; count stays between 0 and 7.
         */
        private int current;
        private int count;

        Bits put(int value, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                // Bits are taken from bit bits-1 down to 0, so put(2, 2) writes 1 then 0.
                current = current << 1 | (value >>> i & 1);
                // A byte is stored only when 8 bits are complete; leftover bits wait until toBytes
                // pads them out.
                if (++count == 8) {
                    bytes.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        /** BS or BL with a full value: code 00, then the value's bytes, low byte first. */
        Bits full(int value, int byteCount) {
            // Example: full(0xC2FF8000, 4) writes 00, then the bytes 0x00, 0x80, 0xFF, 0xC2.
            put(0, 2);
            for (int i = 0; i < byteCount; i++) {
                put(value >>> 8 * i & 0xff, 8);
            }
            return this;
        }

        byte[] toBytes() {
            put(0, 32); // padding, so nothing is read past the end
            return bytes.toByteArray();
        }
    }

    @Test
    void colourBookNameIsReadFromTheStringStream() throws Exception {
        // data stream: CMC = BS index 0 (code 10), BL 0xC2FF8000 (true colour), RC 1 (a name
        // follows); then the object's next field, BS 7
        final byte[] data = new Bits().put(2, 2).full(0xC2FF8000, 4).put(1, 8).put(1, 2).put(7, 8).toBytes();
        // string stream: TU = BS length 5, then UTF-16 units
        final Bits text = new Bits().put(1, 2).put(5, 8);
        for (char c : "RAL 9".toCharArray()) {
            // Each UTF-16 unit goes low byte first, in the same order as full().
            text.put(c & 0xff, 8).put(c >>> 8, 8);
        }
        // Each reader starts at bit 0 of its own buffer.
        final DwgBitReader dataStream = new DwgBitReaderUnicode(new ByteArraySource(data), 0);
        final DwgBitReader stringStream = new DwgBitReaderUnicode(new ByteArraySource(text.toBytes()), 0);

        final Colour colour = dataStream.readColor(stringStream);
        assertEquals("RAL 9", colour.getName());
        // the data stream stands right after the colour
        assertEquals(7, dataStream.readBitShort());
    }
}
