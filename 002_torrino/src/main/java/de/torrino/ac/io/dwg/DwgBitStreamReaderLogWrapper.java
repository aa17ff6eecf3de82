/*
 * Decorates another DWG bit-stream reader so that each value read through the decorated methods is
 * also written as one text line to a PrintStream, which gives a trace of a parse. Each logging
 * read first delegates to the wrapped reader. It then prints the indent prefix, a short tag and
 * the value, and returns the value unchanged, so a read that throws leaves no line. Position moves
 * are logged with the position reached. Partial readers are wrapped again with the same stream and
 * prefix. dumpBits prints a bit-level view of a range, optionally labelled with decoded handles or
 * strings, and then restores the original position.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.ac.Sentinel;
import de.torrino.util.debug.Debug;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;

/**
 * Holds no read state of its own: position, text mapper and all decoding live in the wrapped
 * reader, so reads made directly on the wrapped reader do not appear in the log.
 */
public class DwgBitStreamReaderLogWrapper implements DwgBitStreamReader {

    /**
     * Printed before every log line; it is built once and handed unchanged to partial readers, so
     * nested reads keep the same indentation.
     */
    @NotNull protected final String prefix;

    @NotNull protected final PrintStream out;

    @NotNull protected final DwgBitStreamReader wrapped;

    /**
     * Builds the prefix from indent as repeated "| " pairs, e.g. indent 3 gives "| | | " (six
     * characters) and indent 0 gives an empty prefix; a negative indent makes the StringBuilder
     * constructor throw NegativeArraySizeException.
     */
    public DwgBitStreamReaderLogWrapper(@NotNull PrintStream out, @NotNull DwgBitStreamReader wrapped, int indent) {
        this.out = out;
        this.wrapped = wrapped;
        if (indent == 0) {
            prefix = "";
        } else {
            StringBuilder sb = new StringBuilder(indent);
            for (int i = 0; i < indent; ++i) {
                sb.append("| ");
            }
            prefix = sb.toString();
        }
    }

    /**
     * Takes a ready-made prefix, so a reader created by getPartialReader logs at its parent's
     * indentation rather than one level deeper.
     */
    protected DwgBitStreamReaderLogWrapper(@NotNull PrintStream out, @NotNull DwgBitStreamReader wrapped, @NotNull String prefix) {
        this.out = out;
        this.wrapped = wrapped;
        this.prefix = prefix;
    }

    @Override
    public int adjustToByteBorder() {
        // Logs the count returned by the wrapped reader as "+n", after the alignment has already
        // happened.
        int bits = wrapped.adjustToByteBorder();
        out.print(prefix);
        out.println("+" + bits);
        return bits;
    }

    @Override
    @NotNull
    public DwgFilePosition getPosition() {
        return wrapped.getPosition();
    }

    @Override
    public void skip(long bytes) throws IOException {
        // Uses the same "+n" form as adjustToByteBorder, so a byte skip and a bit alignment look
        // alike in the trace.
        wrapped.skip(bytes);
        out.print(prefix);
        out.println("+" + bytes);
    }

    @Override
    public boolean readBool() throws IOException {
        boolean b = wrapped.readBool();
        out.print(prefix);
        out.println(b ? "B: true" : "B: false");
        return b;
    }

    @Override
    public short readBit() throws IOException {
        short s = wrapped.readBit();
        out.print(prefix);
        out.println(s != 0 ? "B: 1" : "B: 0");
        return s;
    }

    private static final String BIT4_FORMAT = "B[%d]: 0x%x";
    private static final String BIT8_FORMAT = "B[%d]: %02x";
    private static final String BIT12_FORMAT = "B[%d]: %03x";
    private static final String BIT16_FORMAT = "B[%d]: %04x";
    private static final String BIT20_FORMAT = "B[%d]: %05x";
    private static final String BIT24_FORMAT = "B[%d]: %06x";
    private static final String BIT28_FORMAT = "B[%d]: %07x";
    private static final String BIT32_FORMAT = "B[%d]: %08x";

    /**
     * Indexed by bit count from 0 to 32: counts up to 4 use unpadded hex, and from 5 on the value
     * is zero-padded to ceil(bits / 4) hex digits, e.g. 10 bits select "%03x" and the value 0x2a
     * prints as "B[10]: 02a".
     */
    private static final String[] BIT_FORMAT = new String[] {
            BIT4_FORMAT, BIT4_FORMAT, BIT4_FORMAT, BIT4_FORMAT,
            BIT4_FORMAT, BIT8_FORMAT, BIT8_FORMAT, BIT8_FORMAT,
            BIT8_FORMAT, BIT12_FORMAT, BIT12_FORMAT, BIT12_FORMAT,
            BIT12_FORMAT, BIT16_FORMAT, BIT16_FORMAT, BIT16_FORMAT,
            BIT16_FORMAT, BIT20_FORMAT, BIT20_FORMAT, BIT20_FORMAT,
            BIT20_FORMAT, BIT24_FORMAT, BIT24_FORMAT, BIT24_FORMAT,
            BIT24_FORMAT, BIT28_FORMAT, BIT28_FORMAT, BIT28_FORMAT,
            BIT28_FORMAT, BIT32_FORMAT, BIT32_FORMAT, BIT32_FORMAT,
            BIT32_FORMAT
    };

    @Override
    public int readBits(int bits) throws IOException {
        int l = wrapped.readBits(bits);
        out.print(prefix);
        // A bit count outside 0 to 32 throws ArrayIndexOutOfBoundsException here, after the
        // wrapped reader has already consumed the bits.
        out.printf(BIT_FORMAT[bits], bits, l);
        // Only whole bytes in the printable range get a character hint, e.g. 0x41 prints "B[8]: 41
        // // 'A'".
        if (bits == 8 && l >= ' ' && l < 128) {
            out.printf(" // '%s'", binToAscii((byte) l));
        }
        out.println();
        return l;
    }

    @Override
    public short readBitTriplet() throws IOException {
        short s = wrapped.readBitTriplet();
        out.print(prefix);
        out.printf("B3: 0x%x\n", s);
        return s;
    }

    @Override
    public void readBytes(@NotNull byte[] bytes, int offset, int len) throws IOException {
        wrapped.readBytes(bytes, offset, len);
        out.print(prefix);
        out.print("X: { ");
        // Shows only the len bytes starting at offset, which are the bytes the wrapped reader
        // filled.
        for (int i = 0; i < len; ++i) {
            out.printf("%02x ", bytes[i + offset]);
        }
        out.printf("} // \"%s\"\n", binToAscii(bytes, offset, len));
    }

    @Override
    public char readRawChar() throws IOException {
        char ch = wrapped.readRawChar();
        out.print(prefix);
        out.printf("RC: 0x%02x\n", (int)ch);
        return ch;
    }

    @Override
    public short readBitShort() throws IOException {
        short s = wrapped.readBitShort();
        out.print(prefix);
        out.printf("BS: %d\n", s);
        return s;
    }

    @Override
    public short readRawShort() throws IOException {
        short s = wrapped.readRawShort();
        out.print(prefix);
        out.printf("RS: %d\n", s);
        return s;
    }

    @Override
    public int readBitLong() throws IOException {
        int i = wrapped.readBitLong();
        out.print(prefix);
        out.printf("BL: %d\n", i);
        return i;
    }

    @Override
    public int readRawLong() throws IOException {
        int i = wrapped.readRawLong();
        out.print(prefix);
        out.printf("RL: %d\n", i);
        return i;
    }

    @Override
    public long readBitLongLong() throws IOException {
        long l = wrapped.readBitLongLong();
        out.print(prefix);
        out.printf("BLL: %d\n", l);
        return l;
    }

    @Override
    public long readRawLongLong() throws IOException {
        long l = wrapped.readRawLongLong();
        out.print(prefix);
        out.printf("RLL: %d\n", l);
        return l;
    }

    @Override
    public double readBitDouble() throws IOException {
        double d = wrapped.readBitDouble();
        out.print(prefix);
        // Locale.US keeps '.' as the decimal separator under any default locale; %f shows six
        // decimals, so very small values print as 0.000000.
        out.printf(Locale.US, "BD: %f\n", d);
        return d;
    }

    @Override
    public double readRawDouble() throws IOException {
        double d = wrapped.readRawDouble();
        out.print(prefix);
        out.printf(Locale.US, "RD: %f\n", d);
        return d;
    }

    @Override
    @NotNull
    public IVector2D readBitVector2D() throws IOException {
        IVector2D v = wrapped.readBitVector2D();
        out.print(prefix);
        out.printf("2BD: %s\n", v);
        return v;
    }

    @Override
    @NotNull
    public IPoint2D readBitPoint2D() throws IOException {
        IPoint2D p = wrapped.readBitPoint2D();
        out.print(prefix);
        out.printf("2BD: %s\n", p);
        return p;
    }

    @Override
    @NotNull
    public IVector3D readBitVector3D() throws IOException {
        IVector3D v = wrapped.readBitVector3D();
        out.print(prefix);
        out.printf("3BD: %s\n", v);
        return v;
    }

    @Override
    @NotNull
    public IPoint3D readBitPoint3D() throws IOException {
        IPoint3D p = wrapped.readBitPoint3D();
        out.print(prefix);
        out.printf("3BD: %s\n", p);
        return p;
    }

    @Override
    @NotNull
    public IVector2D readRawVector2D() throws IOException {
        IVector2D v = wrapped.readRawVector2D();
        out.print(prefix);
        out.printf("2RD: %s\n", v);
        return v;
    }

    @Override
    @NotNull
    public IPoint2D readRawPoint2D() throws IOException {
        IPoint2D p = wrapped.readRawPoint2D();
        out.print(prefix);
        out.printf("2RD: %s\n", p);
        return p;
    }

    @Override
    @NotNull
    public IVector3D readRawVector3D() throws IOException {
        IVector3D v = wrapped.readRawVector3D();
        out.print(prefix);
        out.printf("3RD: %s\n", v);
        return v;
    }

    @Override
    @NotNull
    public IPoint3D readRawPoint3D() throws IOException {
        IPoint3D p = wrapped.readRawPoint3D();
        out.print(prefix);
        out.printf("3RD: %s\n", p);
        return p;
    }

    @Override
    public int readModularChars(boolean useBigEndian) throws IOException {
        int i;
        i = wrapped.readModularChars(useBigEndian);
        out.print(prefix);
        out.printf("MC: %d\n", i);
        return i;
    }

    @Override
    public long readModularShorts() throws IOException {
        long l;
        l = wrapped.readModularShorts();
        out.print(prefix);
        out.printf("MS: %d\n", l);
        return l;
    }

    @Override
    @NotNull
    public IVector3D readBitExtrusion() throws IOException {
        IVector3D v = wrapped.readBitExtrusion();
        out.print(prefix);
        out.printf("BE: %s\n", v);
        return v;
    }

    @Override
    public double readBitThickness() throws IOException {
        double d = wrapped.readBitThickness();
        out.print(prefix);
        out.printf(Locale.US, "BT: %f\n", d);
        return d;
    }

    @Override
    public double readBitDoubleWithDefault(double defaultValue) throws IOException {
        // Logs the value after the wrapped reader has resolved it against defaultValue, not the
        // default itself.
        double d = wrapped.readBitDoubleWithDefault(defaultValue);
        out.print(prefix);
        out.printf(Locale.US, "BDD: %f\n", d);
        return d;
    }

    @Override
    @NotNull
    public Sentinel readSentinel() throws IOException {
        Sentinel s = wrapped.readSentinel();
        out.print(prefix);
        // Prints the sentinel's own string form followed by a readable rendering of its bytes.
        out.printf("X: %s // \"%s\"\n", s, binToAscii(s.getBytes()));
        return s;
    }

    @NotNull
    private static String binToAscii(@NotNull byte... bytes) {
        return binToAscii(bytes, 0, bytes.length);
    }

    @NotNull
    private static String binToAscii(@NotNull byte[] bytes, int offset, int len) {
        // Masks each byte to 0–255 so negative bytes compare as unsigned; anything below a space
        // or from 128 on becomes '.', e.g. bytes 48 0A C3 give "H..".
        final StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; ++i) {
            int c = (bytes[i + offset] & 0xff);
            sb.append(c >= ' ' && c < 128 ? (char) c : '.');
        }
        return sb.toString();
    }

    @Override
    public void skipAfterSentinel(@NotNull Sentinel sentinel) throws IOException {
        wrapped.skipAfterSentinel(sentinel);
        out.print(prefix);
        // Logs the position reached after the skip, read back through getPosition, which delegates
        // to the wrapped reader.
        out.printf(">|>> %s\n", getPosition());
    }

    @Override
    public void setPosition(@NotNull DwgFilePosition position) throws IOException {
        wrapped.setPosition(position);
        out.print(prefix);
        out.printf(">>>> %s\n", getPosition());
    }

    @Override
    public short readObjectType() throws IOException {
        short s = wrapped.readObjectType();
        out.print(prefix);
        out.printf("OT: %d\n", s);
        return s;
    }

    @Override
    @NotNull
    public AcColor readCmColor(@Nullable DwgBitStreamReader colorDependentData) throws IOException {
        // colorDependentData is passed on as given, so reads made on it are logged only if it is
        // itself a log wrapper.
        AcColor color = wrapped.readCmColor(colorDependentData);
        out.print(prefix);
        out.printf("CMC: %s\n", color);
        return color;
    }

    @Override
    @NotNull
    public AcColor readTrueColor(@NotNull DwgBitStreamReader colorDependentData) throws IOException {
        AcColor color = wrapped.readTrueColor(colorDependentData);
        out.print(prefix);
        out.printf("TC: %s\n", color);
        return color;
    }

    @Override
    @NotNull
    public AcColor readEntityColor() throws IOException {
        AcColor color = wrapped.readEntityColor();
        out.print(prefix);
        out.printf("ENC: %s\n", color);
        return color;
    }

    @Override
    public void setTextMapper(@NotNull Unicode.UnicodeMapper mapper) {
        // Passed through without logging, like getPosition and getTextMapper.
        wrapped.setTextMapper(mapper);
    }

    @Override
    @NotNull
    public Unicode.UnicodeMapper getTextMapper() {
        return wrapped.getTextMapper();
    }

    @Override
    @NotNull
    public String readText() throws IOException {
        String s = wrapped.readText();
        out.print(prefix);
        // Control characters are escaped so that a string containing line breaks still fits on one
        // log line.
        out.printf("T: \"%s\"\n", escapeSpecialChars(s));
        return s;
    }

    @Override
    @NotNull
    public String readUnicodeText() throws IOException {
        String s = wrapped.readUnicodeText();
        out.print(prefix);
        out.printf("TU: \"%s\"\n", escapeSpecialChars(s));
        return s;
    }

    @Override
    @NotNull
    public String readVariableText() throws IOException {
        String s = wrapped.readVariableText();
        out.print(prefix);
        out.printf("TV: \"%s\"\n", escapeSpecialChars(s));
        return s;
    }

    @Override
    @NotNull
    public DwgHandle readHandle(long startPosition) throws IOException {
        DwgHandle handle = wrapped.readHandle(startPosition);
        out.print(prefix);
        out.printf("H: %s\n", handle);
        return handle;
    }

    @Override
    public int readCRC(int startCrc) throws IOException {
        int crc = wrapped.readCRC(startCrc);
        out.print(prefix);
        // The CRC is printed in hex without zero padding, so leading zero digits are dropped.
        out.printf("CRC: %x\n", crc);
        return crc;
    }

    @Override
    public void startSection(@NotNull String sectionName) {
        // Section markers are only printed; they are not forwarded to the wrapped reader.
        out.print(prefix);
        out.printf("SECTION: %s\n", sectionName);
    }

    @Override
    public void endSection() {
        out.print(prefix);
        out.println("ENDSECTION");
    }

    @Override
    @NotNull
    public DwgBitStreamReader getPartialReader(@NotNull DwgFilePosition start, long length) throws IOException {
        // The child logs to the same stream with the same prefix, so a partial read appears inline
        // in the parent's trace.
        return new DwgBitStreamReaderLogWrapper(out, wrapped.getPartialReader(start, length), prefix);
    }

    @Override
    public void dumpBits(@NotNull DwgFilePosition position, int bits, @NotNull DumpType type) throws IOException {
        // Saved so that the finally block can put the wrapped reader back, which leaves the
        // caller's read position unchanged even when a dump read fails.
        DwgFilePosition saved = wrapped.getPosition();
        // This copy is needed because bits is counted down while the bit row is printed, and the
        // label rows below still need the full length.
        int savedBits = bits;       // total number of bits to dump
        try {
            wrapped.setPosition(position);

            DwgFilePosition pos = position;

            out.print(prefix);
            out.printf("// %s (%d bits %s)\n", position, bits, type);

            //    01234567 89abcdef
            // 00 --110101 01------
            // 00 ---11110 11010101
            // 00 01010101

            out.print(prefix);
            out.print("## ");
            // A start inside a byte is shown as one '-' per skipped bit, then either the rest of
            // that byte or, if the range ends sooner, just the range's bits padded with '-' to
            // eight columns.
            if (position.getBitOffset() != 0) {
                int bitsToPut = 8 - position.getBitOffset();
                for (int i = position.getBitOffset(); i > 0; --i) {
                    out.print('-');
                }
                if (bitsToPut <= bits) {
                    int b = wrapped.readBits(bitsToPut);
                    out.print(DwgUtility.byteToBitString(b, bitsToPut));
                } else {
                    int b = wrapped.readBits(bits);
                    out.print(DwgUtility.byteToBitString(b, bits));
                    for (int i = bitsToPut - bits; i > 0; --i) {
                        out.print('-');
                    }
                }
                out.print(' ');
                // In the short branch this goes negative, e.g. offset 3 with 2 bits gives 2 - 5 =
                // -3, so the loop and the tail step below print nothing more.
                bits -= bitsToPut;
            }
            // Whole bytes are printed as eight-character groups, each followed by a space.
            while (bits >= 8) {
                out.printf("%s ", DwgUtility.byteToBitString(wrapped.readBits(8)));
                bits -= 8;
            }
            // A trailing part byte is padded with '-'; e.g. offset 2 with 13 bits prints "##
            // --xxxxxx xxxxxxx-".
            if (bits > 0) {
                out.print(DwgUtility.byteToBitString(wrapped.readBits(bits), bits));
                for (int i = 8 - bits; i > 0; --i) {
                    out.print('-');
                }
            }
            out.println();

            switch (type) {
                case Handle: {
                    try {
                        // Handle labels need dumpHandle, so the wrapped reader must be a
                        // DwgBitStreamReaderR13; any other type makes the cast throw
                        // ClassCastException, which the EOFException handler here does not catch.
                        DwgBitStreamReaderR13 hw = (DwgBitStreamReaderR13) wrapped;
                        hw.setPosition(pos);
                        DwgFilePosition end = pos.withBitOffset(savedBits - 7);
                        out.print(prefix);
                        out.print("// ");
                        String handle;
                        boolean nextHandle = true;
                        pos = position;
                        // Indents by the bit offset so that labels start under the first dumped
                        // bit, because "// " and "## " are both three characters wide.
                        for (int i = position.getBitOffset(); i > 0; --i) {
                            out.print(' ');
                        }
                        while (nextHandle && pos.compareTo(end) < 0) {
                            handle = hw.dumpHandle();
                            // When a handle cannot be decoded, "<???>" marks the spot and the loop
                            // ends after this label.
                            if (handle == null) {
                                nextHandle = false;
                                handle = "<???>";
                            }
                            DwgFilePosition newPos = hw.getPosition();
                            int bitDifference = (int) (newPos.getBitPosition() - pos.getBitPosition());
                            // Column width is the bits consumed plus one separator per full 8
                            // bits, minus the label and the '|'; e.g. 16 bits with the label
                            // "0.1.2A" (6 characters) give 16 + 2 - 6 - 1 = 11, so 6 spaces go on
                            // the left and 5 on the right. A negative width prints no padding.
                            int diff = bitDifference + bitDifference / 8 - handle.length() - 1;
                            int left = (diff + 1) / 2;
                            int right = diff / 2;
                            for (int i = 0; i < left; ++i) {
                                out.print(' ');
                            }
                            out.print(handle);
                            for (int i = 0; i < right; ++i) {
                                out.print(' ');
                            }
                            out.print('|');
                            pos = newPos;
                        }
                    } catch (EOFException e) {
                        // An EOF ends the label row early; the error is reported and the finally
                        // block still terminates the line.
                        Debug.error(e);
                    } finally {
                        out.println();
                    }
                    break;
                }
                case String: {
                    // Rewinds to the start of the range, because printing the bit row consumed it.
                    wrapped.setPosition(position);
                    out.print(prefix);
                    out.print("// ");
                    for (int i = position.getBitOffset(); i > 0; --i) {
                        out.print(' ');
                    }
                    // pos has not moved since it was set to position, so this end is taken from
                    // the start of the range and the full savedBits length.
                    DwgFilePosition end = pos.withBitOffset(savedBits);
                    pos = position;
                    String s;
                    while (pos.compareTo(end) < 0) {
                        // Unlike the handle case, an EOFException from here is not caught; it
                        // propagates after the outer finally has restored the position.
                        s = wrapped.readUnicodeText();
                        DwgFilePosition newPos = wrapped.getPosition();
                        // Empty strings stay unquoted, so their column shows only padding.
                        if (!s.isEmpty()) {
                            s = '"' + s + '"';
                        }
                        // Width is the bits covered plus the bytes crossed (one separator each),
                        // minus the label and the '|'; e.g. 24 bits from a byte border with the
                        // label "ab" in quotes (4 characters) give 24 + 3 - 4 - 1 = 22, padded 11
                        // and 11.
                        int diff = (int) (newPos.getBitPosition() - pos.getBitPosition() + newPos.getBytePosition() - pos.getBytePosition()) - s.length() - 1;
                        int left = (diff + 1) / 2;
                        int right = diff / 2;
                        for (int i = 0; i < left; ++i) {
                            out.print(' ');
                        }
                        out.print(s);
                        for (int i = 0; i < right; ++i) {
                            out.print(' ');
                        }
                        out.print('|');
                        pos = newPos;
                    }
                    out.println();
                    break;
                }
                default: {
                    // Other dump types print only the bit row.
                    break;
                }
            }
        } finally {
            // Runs on success and on every exception, so the wrapped reader always ends up where
            // it was before the dump.
            wrapped.setPosition(saved);
        }
    }

    @NotNull
    private static String escapeSpecialChars(@NotNull String s) {
        // Each character below 0x20 becomes a backslash and the character 0x40 above it, e.g. a
        // line feed (0x0A) prints as "\J" and 0x00 as "\@"; the capacity of twice the length
        // covers the case where every character is escaped.
        StringBuilder sb = new StringBuilder(2 * s.length());
        for (CharacterIterator ci = new StringCharacterIterator(s); ci.current() != CharacterIterator.DONE; ci.next()) {
            char ch = ci.current();
            if (ch < 0x20) {
                sb.append(String.format("\\%c", 0x40 + ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
