package de.torrino.ac.io.dwg;

import de.torrino.util.debug.Debug;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;

import de.torrino.ac.database.Colour;
import de.torrino.ac.fonts.FontFormat;
import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.BytePattern;
import unnamed.ShapeData;
import unnamed.Vec3;

/**
 * Bit reader printing every value read by the wrapped reader.
 */
public class PrintingBitReader implements DwgBitReader {
    protected final String indent;
    protected final PrintStream out;
    protected final DwgBitReader inner;
    /**
     * The index is the bit count and each format pads the hex to ceil(n/4) digits; for example, 9
     * to 12 bits print three digits. Indexes run only from 0 to 31.
     */
    private static final String[] bitFormats = {
            "B[%d]: 0x%x\n", "B[%d]: 0x%x\n", "B[%d]: 0x%x\n", "B[%d]: 0x%x\n", "B[%d]: 0x%x\n",
            "B[%d]: %02x\n", "B[%d]: %02x\n", "B[%d]: %02x\n", "B[%d]: %02x\n",
            "B[%d]: %03x\n", "B[%d]: %03x\n", "B[%d]: %03x\n", "B[%d]: %03x\n",
            "B[%d]: %04x\n", "B[%d]: %04x\n", "B[%d]: %04x\n", "B[%d]: %04x\n",
            "B[%d]: %05x\n", "B[%d]: %05x\n", "B[%d]: %05x\n", "B[%d]: %05x\n",
            "B[%d]: %06x\n", "B[%d]: %06x\n", "B[%d]: %06x\n", "B[%d]: %06x\n",
            "B[%d]: %07x\n", "B[%d]: %07x\n", "B[%d]: %07x\n", "B[%d]: %07x\n",
            "B[%d]: %08x\n", "B[%d]: %08x\n", "B[%d]: %08x\n",
    };

    public PrintingBitReader(PrintStream out, DwgBitReader inner, int indentLevel) {
        this.out = out;
        this.inner = inner;
        // Level 0 gives an empty prefix; any higher level repeats "| " once per level.
        if (indentLevel == 0) {
            this.indent = "";
        } else {
            StringBuilder indent = new StringBuilder(indentLevel);
            for (int i = 0; i < indentLevel; ++i) {
                indent.append("| ");
            }
            this.indent = indent.toString();
        }
    }

    protected PrintingBitReader(PrintStream out, DwgBitReader inner, String indent) {
        this.out = out;
        this.inner = inner;
        this.indent = indent;
    }

    @Override
    public int readBit() {
        int adjust = inner.readBit();
        // Every print in this class first writes the indent and then the value, so nested
        // sub-readers line up under their parent.
        out.print(indent);
        out.println("+" + adjust);
        return adjust;
    }

    /* --------------------------------------------------------------------
     * BitPosition
     * -------------------------------------------------------------------- */

    @Override
    public BitPosition readHandleRef() {
        return inner.readHandleRef();
    }

    @Override
    public void seekTo(long numBits) throws EOFException {
        inner.seekTo(numBits);
        out.print(indent);
        out.println("+" + numBits);
    }

    /* --------------------------------------------------------------------
     * Numeric Data Reading
     * --------------------------------------------------------------------
     * The following methods all return the read data and advance the reading
     * breakpoint.
     * -------------------------------------------------------------------- */

    @Override
    public boolean readBitFlag() {
        final boolean b = inner.readBitFlag();
        out.print(indent);
        out.println(b ? "B: 1" : "B: 0");
        return b;
    }

    @Override
    public short readSingleBit() {
        final short result = inner.readSingleBit();
        out.print(indent);
        out.println(result != 0 ? "B: 1" : "B: 0");
        return result;
    }

    @Override
    public int readRawBits(int numBits) {
        int result  = inner.readRawBits(numBits);

        out.print(indent);
        // numBits is used as an index into bitFormats, so a count of 32 or more throws
        // ArrayIndexOutOfBoundsException here, after the bits have already been consumed.
        out.printf(bitFormats[numBits], numBits, result);
        return result;
    }
    /**
     * Reads {@code numBytes} bytes into the specified {@code buffer}.
     *
     * @param buffer the buffer to copy the bytes to.
     * @param offset the offset within the {@code buffer} at which to store
     *               the first byte.
     * @param numBytes the number of bytes to be copied.
     */
    @Override
    public void readBytes(byte[] buffer, int offset, int numBytes) throws IOException {
        inner.readBytes(buffer, offset, numBytes);
        out.print(indent);

        out.print("X: { ");
        for (int i = 0; i < numBytes; ++i) {
            // A byte is sign-extended by nothing here: %x on a Byte prints its unsigned two-digit
            // form, so -1 shows as ff.
            out.printf("%02x ", buffer[i + offset]);
        }
        out.println("}");
    }

    /**
     * Reads a single unsigned character from the stream.
     *
     * @return the character
     */
    @Override
    public char readRawChar() {
        final char result = inner.readRawChar();
        out.print(indent);
        out.printf("RC: 0x%02x\n", (int) result);
        return result;
    }

    /**
     * Reads a compressed short (BS) from the stream.
     *
     * @return the short
     */
    @Override
    public short readBitShort() {
        final short bs = inner.readBitShort();
        out.print(indent);
        out.printf("BS: %d\n", bs);
        return bs;
    }

    /**
     * Reads a single 16-bit short from the stream.
     *
     * @return the short
     */
    @Override
    public short readRawShort() {
        final short result = inner.readRawShort();
        out.print(indent);
        out.printf("RS: %d\n", result);
        return result;
    }

    /**
     * Reads a compressed 32-bit long (BL) from the stream.
     *
     * @return the long
     */
    @Override
    public int readBitLong() {
        final int result = inner.readBitLong();
        out.print(indent);
        out.printf("BL: %d\n", result);
        return result;
    }

    /**
     * Reads a single 32-bit long from the stream.
     *
     * @return the long
     */
    @Override
    public int readRawLong() {
        final int result = inner.readRawLong();
        out.print(indent);
        out.printf("RL: %d\n", result);
        return result;
    }

    /**
     * Reads a compressed 64-bit long long (BLL) from the stream.
     *
     * @return the long long
     */
    @Override
    public long readBitLongLong() {
        final long result = inner.readBitLongLong();
        out.print(indent);
        out.printf("BLL: %d\n", result);
        return result;
    }

    /**
     * Reads a single 64-bit long long from the stream.
     *
     * @return the long long
     */
    @Override
    public long readRawLongLong() {
        final long result = inner.readRawLongLong();
        out.print(indent);
        out.printf("RLL: %d\n", result);
        return result;
    }

    /**
     * Reads a compressed double (BD) from the stream.
     *
     * @return the double
     */
    @Override
    public double readBitDouble() {
        final double result = inner.readBitDouble();
        out.print(indent);
        // Locale.US keeps the decimal point a dot whatever the default locale is.
        out.printf(Locale.US, "BD: %f\n", result);
        return result;
    }

    /**
     * Reads a single double from the stream.
     *
     * @return the double
     */
    @Override
    public double readRawDouble() {
        final double result = inner.readRawDouble();
        out.print(indent);
        out.printf(Locale.US, "RD: %f\n", result);
        return result;
    }

    /**
     * Reads a 2D point of bit doubles (2BD) from the stream.
     *
     * @return the shape data
     */
    @Override
    public ShapeData readBitVector2D() {
        final ShapeData bitPoint2D = inner.readBitVector2D();
        out.print(indent);
        out.printf("2BD: %s\n", bitPoint2D);
        return bitPoint2D;
    }

    /**
     * Reads a 2D point of bit doubles (2BD) from the stream.
     *
     * @return the point2d
     */
    @Override
    public ModelEvent readBitPoint2D() {
        final ModelEvent bitPoint2DAlt = inner.readBitPoint2D();
        out.print(indent);
        out.printf("2BD: %s\n", bitPoint2DAlt);
        return bitPoint2DAlt;
    }

    /**
     * Reads a 3D point of bit doubles (3BD) from the stream.
     *
     * @return a vector depiction of the point3d
     */
    @Override
    public Vec3 readVector3D() {
        final Vec3 bitPoint3D = inner.readVector3D();
        out.print(indent);
        out.printf("3BD: %s\n", bitPoint3D);
        return bitPoint3D;
    }

    @Override
    public Point2 readBitPoint3D() {
        final Point2 vector3BD = inner.readBitPoint3D();
        out.print(indent);
        out.printf("3BD: %s\n", vector3BD);
        return vector3BD;
    }

    /**
     * Reads a 2D point (2 doubles) from the stream.
     *
     * @return the point 2d
     */
    @Override
    public ShapeData readRawVector2D() {
        final ShapeData point2d = inner.readRawVector2D();
        out.print(indent);
        out.printf("2RD: %s\n", point2d);
        return point2d;
    }

    /**
     * Reads a 2D point (2 doubles) from the stream.
     *
     * @return the point 2d
     */
    @Override
    public ModelEvent readRawPoint2D() {
        final ModelEvent point2DAlt = inner.readRawPoint2D();
        out.print(indent);
        out.printf("2RD: %s\n", point2DAlt);
        return point2DAlt;
    }

    /**
     * Reads a 3D point (3 doubles) from the stream.
     *
     * @return a vector indicating the point 3D
     */
    @Override
    public Point2 readRawPoint3D() {
        final Point2 point3d = inner.readRawPoint3D();
        out.print(indent);
        out.printf("3RD: %s\n", point3d);
        return point3d;
    }

    /* --------------------------------------------------------------------
     * Other Data Reading
     * -------------------------------------------------------------------- */

    /**
     * Reads a modular char (MC) from the stream.
     *
     * @param negative flag passed on to the wrapped reader
     * @return the int
     */
    @Override
    public int readBitShortCount(boolean negative) {
        final int result = inner.readBitShortCount(negative);
        out.print(indent);
        out.printf("MC: %d\n", result);
        return result;
    }

    /**
     * Reads a modular short (MS) from the stream.
     *
     * @return the long
     */
    @Override
    public long readBitLongValue() {
        final long result = inner.readBitLongValue();
        out.print(indent);
        out.printf("MS: %d\n", result);
        return result;
    }

    /**
     * Reads data of bit extrusion type 'BE' from the stream.
     *
     * @return the point3d
     */
    @Override
    public Vec3 readVector3DDefault() {
        final Vec3 bitExtrusion = inner.readVector3DDefault();
        out.print(indent);
        out.printf("BE: %s\n", bitExtrusion);
        return bitExtrusion;
    }

    /**
     * Reads data of bit thickness type 'BT' from the stream.
     *
     * @return the double
     */
    @Override
    public double readDoubleDefault() {
        final double bitThickness = inner.readDoubleDefault();
        out.print(indent);
        out.printf(Locale.US, "BT: %f\n", bitThickness);
        return bitThickness;
    }

    /**
     * Reads a bit double with default (BDD) from the stream.
     *
     * @param def the default value
     * @return the double
     */
    @Override
    public double readDoubleWithDefault(double def) {
        final double result = inner.readDoubleWithDefault(def);
        out.print(indent);
        out.printf(Locale.US, "BDD: %f\n", result);
        return result;
    }

    /**
     * Reads a sentinel or marker from the stream.
     *
     * @return the sentinel
     * @throws java.io.IOException the io exception
     */
    @Override
    public BytePattern readSection() throws IOException {
        final BytePattern sentinel = inner.readSection();
        out.print(indent);
        out.printf("X: %s\n", sentinel);
        return sentinel;
    }

    /* --------------------------------------------------------------------
     * Navigation
     * -------------------------------------------------------------------- */

    /**
     * Sets the position.
     *
     * @param position the new breakpoint
     */
    @Override
    public void seekToHandle(BitPosition position) throws EOFException {
        inner.seekToHandle(position);
        out.print(indent);
        // This prints the position reported after the move, read back from the wrapped reader.
        out.printf(">>>> %s\n", readHandleRef());
    }

    /* --------------------------------------------------------------------
     * Colour Data Reading
     * -------------------------------------------------------------------- */

    /**
     * Read object type short.
     *
     * @return the short
     */
    @Override
    public short readModularShort() {
        final short objectType = inner.readModularShort();
        out.print(indent);
        out.printf("OT: %d\n", objectType);
        return objectType;
    }

    /**
     * Reads a color (CMC) from the stream.
     *
     * @return the colour
     * @throws java.io.IOException the io exception
     */
    @Override
    public Colour readColor(DwgBitReader text) throws IOException {
        final Colour cm = inner.readColor(text);
        out.print(indent);
        out.printf("CMC: %s\n", cm);
        return cm;
    }

    /**
     * Reads a true color from the stream.
     *
     * @return the colour
     * @throws java.io.IOException the io exception
     */
    @Override
    public Colour readTrueColor(DwgBitReader text) throws IOException {
        final Colour trueColor = inner.readTrueColor(text);
        out.print(indent);
        out.printf("TC: %s\n", trueColor);
        return trueColor;
    }

    /**
     * Reads an encoded color from the stream.
     *
     * @return the colour
     * @throws java.io.IOException the io exception
     */
    @Override
    public Colour readEntityColor() throws IOException {
        final Colour enc = inner.readEntityColor();
        out.print(indent);
        out.printf("ENC: %s\n", enc);
        return enc;
    }

    /**
     * Sets a font.
     * @param font the font
     */
    @Override
    public void setFontMetadata(FontFormat font) {
        inner.setFontMetadata(font);
    }

    /**
     * Returns the font.
     * @return a font
     */
    @Override
    public FontFormat getFontMetadata() {
        return inner.getFontMetadata();
    }

    /**
     * Reads text from the stream.
     *
     * @return the string
     * @throws java.io.IOException the io exception
     */
    @Override
    public String readVariableText() throws IOException {
        final String text = inner.readVariableText();
        out.print(indent);
        out.printf("T: \"%s\"\n", escapeText(text));
        return text;
    }

    /**
     * Reads a Unicode string from the stream.
     *
     * @return the string
     */
    @Override
    public String readStringRaw() {
        final String s = inner.readStringRaw();
        out.print(indent);
        out.printf("TU: \"%s\"\n", escapeText(s));
        return s;
    }

    /**
     * Reads a variable text string (TV) from the stream.
     *
     * @throws java.io.IOException
     * @return a string
     */
    @Override
    public String readTextValue() throws IOException {
        final String result = inner.readTextValue();
        out.print(indent);
        out.printf("TV: \"%s\"\n", escapeText(result));
        return result;
    }

    /**
     * Reads data of type 'H' from the stream.
     *
     * @param absBase the abs base
     * @return the handle ref
     * @throws java.io.IOException the io exception
     */
    @Override
    public HandleRef readObjectAt(long absBase) throws IOException {
        final HandleRef handleRef = inner.readObjectAt(absBase);
        out.print(indent);
        out.printf("H: %s\n", handleRef);
        return handleRef;
    }

    /**
     * Reads a raw CRC from the stream.
     *
     * @param seed the seed value
     * @return the new crc value
     */
    @Override
    public int readBitsUnsigned(int seed) {
        final int result = inner.readBitsUnsigned(seed);
        out.print(indent);
        out.printf("CRC: %x\n", result);
        return result;
    }

    /**
     * Begins a section.
     *
     * @param name the name
     */
    @Override
    public void setDebugLabel(String name) {
        // Section markers only print; they are not passed on to the wrapped reader.
        out.print(indent);
        out.printf("SECTION: %s\n", name);
    }

    /**
     * Ends a section.
     */
    @Override
    public void resetPosition() {
        out.print(indent);
        out.println("ENDSECTION");
    }

    @Override
    public DwgBitReader openAt(BitPosition startPos, long length) throws EOFException {
        return new PrintingBitReader(out, inner.openAt(startPos, length), indent);
    }

    @Override
    public void readHandleTyped(BitPosition startPos, int bits, ValueKind kind) throws EOFException {
        // The caller's position is saved and restored in the finally block, so this dump never
        // moves the visible read position, even on an exception.
        final BitPosition savedPos = inner.readHandleRef();
        // bits is counted down by the binary dump below, so the original count is kept here for
        // the decoded line.
        int bits1 = bits;
        try {
            inner.seekToHandle(startPos);
            out.print(indent);
            out.printf("// %s (%d bits %s)\n", startPos, bits, kind);
            out.print(indent);
            out.print("## ");
            // When the start is not on a byte boundary, the bits before it print as '-' so the
            // first group still shows as a full byte.
            if (startPos.getBitIndex() != 0) {
                for (int i = startPos.getBitIndex(); i > 0; --i) {
                    out.print('-');
                }
                final int numBits = 8 - startPos.getBitIndex();
                if (numBits <= bits) {
                    out.print(BitFormat.toBinary(inner.readRawBits(numBits), numBits));
                } else {
                    // This calls this class's own readBits, not inner.readBits, so this short read
                    // is also printed as a "B[n]" line.
                    out.print(BitFormat.toBinary(readRawBits(bits), bits));
                    for (int i = numBits - bits; i > 0; --i) {
                        out.print('-');
                    }
                }
                out.print(' ');
                // If bits was smaller than numBits it goes negative here, which skips both the
                // byte loop and the tail.
                bits -= numBits;
            }
            while (bits >= 8) {
                out.printf("%s ", BitFormat.toBinary(inner.readRawBits(8)));
                bits -= 8;
            }
            if (bits > 0) {
                out.print(BitFormat.toBinary(inner.readRawBits(bits), bits));
                // The last partial byte is padded with '-' up to 8 characters.
                for (int i = 8 - bits; i > 0; --i) {
                    out.print('-');
                }
            }
            out.println();

            switch (kind) {
                case Handle:
                    try {
                        // Handle decoding only works when the wrapped reader is a DwgBitReaderBase;
                        // any other kind throws ClassCastException.
                        final DwgBitReaderBase tbr = (DwgBitReaderBase) inner;
                        tbr.seekToHandle(startPos);
                        // The loop stops 7 bits before the end, so it does not start a handle in
                        // what can only be a trailing partial byte.
                        final BitPosition endPos = startPos.plusBits(bits1 - 7);
                        out.print(indent);
                        out.print("// ");
                        BitPosition p = startPos;
                        for (int i = startPos.getBitIndex(); i > 0; --i) {
                            out.print(' ');
                        }
                        boolean cont = true;
                        while (cont && p.compareTo(endPos) < 0) {
                            String s = tbr.describeHandle();
                            // A null handle string prints "<???>" and ends the loop, since the
                            // position can no longer be trusted to move forward.
                            if (s == null) {
                                s = "<???>";
                                cont = false;
                            }
                            final BitPosition np = tbr.readHandleRef();
                            int len = (int) (np.getRawBits() - p.getRawBits());
                            // Adding one column per 8 bits accounts for the space printed after
                            // each byte in the binary line, so each label roughly lines up under
                            // its bits.
                            len += len / 8;
                            // The label and the '|' separator take up the rest of the width; any
                            // leftover is split with the odd extra space placed before the label.
                            len -= s.length() + 1;
                            final int plen = (len + 1) / 2;
                            final int nlen = len / 2;
                            for (int i = 0; i < plen; ++i) {
                                out.print(' ');
                            }
                            out.print(s);
                            for (int i = 0; i < nlen; ++i) {
                                out.print(' ');
                            }
                            out.print('|');
                            p = np;
                        }
                    } catch (EOFException e) {
                        Debug.d(e);
                    } finally {
                        out.println();
                    }
                    break;
                case String: {
                    inner.seekToHandle(startPos);
                    out.print(indent);
                    out.print("// ");
                    for (int i = startPos.getBitIndex(); i > 0; --i) {
                        out.print(' ');
                    }
                    final BitPosition endPos = startPos.plusBits(bits1);
                    BitPosition p = startPos;
                    // The loop relies on readUnicodeText always moving the position forward; an
                    // empty read that does not advance would never reach endPos.
                    while (p.compareTo(endPos) < 0) {
                        String s = inner.readStringRaw();
                        final BitPosition np = inner.readHandleRef();
                        if (!s.isEmpty()) {
                            s = '"' + s + '"';
                        }
                        // Adding the byte-index difference has the same effect as adding one
                        // column per byte in the binary line.
                        int len = (int) (np.getRawBits() - p.getRawBits() + np.getByteOffset() - p.getByteOffset());
                        len -= s.length() + 1;
                        final int plen = (len + 1) / 2;
                        final int nlen = len / 2;
                        for (int i = 0; i < plen; ++i) {
                            out.print(' ');
                        }
                        out.print(s);
                        for (int i = 0; i < nlen; ++i) {
                            out.print(' ');
                        }
                        out.print('|');
                        p = np;
                    }
                    out.println();
                    break;
                }
                default:
                    break;
            }
        } finally {
            inner.seekToHandle(savedPos);
        }
    }

    /** Replaces control characters by a caret-like {@code \X} notation. */
    private static String escapeText(String s) {
        // The capacity is doubled because each escaped control character takes two chars.
        final StringBuilder sb = new StringBuilder(2 * s.length());
        final StringCharacterIterator it = new StringCharacterIterator(s);
        for (char c = it.current(); c != CharacterIterator.DONE; c = it.next()) {
            // Control characters map to caret notation, so 0x0A becomes "\J" and 0x00 becomes
            // "\@".
            if (c < ' ') {
                sb.append(String.format("\\%c", '@' + c));
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }
}
