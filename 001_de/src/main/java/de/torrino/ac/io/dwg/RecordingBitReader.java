/*
 * Records every value read through the wrapped reader as a TraceEntry, on top of the printing done
 * by PrintingBitReader. Each override first takes the current bit position from readHandleRef,
 * which passes straight to the wrapped reader without printing. It then calls the parent method,
 * which reads and prints, and adds an entry afterwards. Fixed-width reads store the start bit and
 * a known width. Variable-width encodings also take the end position, so the entry size is the
 * number of bits actually consumed.
 */
package de.torrino.ac.io.dwg;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

import de.torrino.ac.database.Colour;
import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.BytePattern;
import unnamed.ShapeData;
import unnamed.Vec3;

/**
 * A "tracing" bit reader recording all accesses.
 */
class RecordingBitReader extends PrintingBitReader {
    
    /**
     * Entries are kept in call order, not sorted by position; TraceEntry's compareTo orders them
     * by starting bit when that is needed.
     */
    private final List<TraceEntry> entries = new LinkedList<>();

    /**
     * Starts with an empty entry list; indentLevel becomes one "| " per level at the start of each
     * printed line.
     */
    public RecordingBitReader(PrintStream out, DwgBitReader inner, int indentLevel) {
        super(out, inner, indentLevel);
    }

    /**
     * Used by openAt so that a sub-reader keeps the parent's indent string as it is.
     */
    protected RecordingBitReader(PrintStream out, DwgBitReader inner, String indent) {
        super(out, inner, indent);
    }

    @Override
    public int readBit() {
        // The parent returns the wrapped reader's value unchanged. A non-zero value is taken as a
        // bit count already consumed and is recorded as a span ending at the current position: a
        // value of 3 with the reader now at bit 100 gives an <adjust> entry at 97 with size 3 and
        // no value. Zero adds nothing.
        int offset = super.readBit();
        if (offset != 0) {
            BitPosition end = readHandleRef();
            BitPosition start = end.plusBits(-offset);
            entries.add(new TraceEntry(start, end, "<adjust>"));
        }
        return offset;
    }

    @Override
    public void seekTo(long numBits) throws EOFException {
        // The position is sampled on both sides of the seek. A seek that leaves it unchanged is
        // not recorded; otherwise the entry spans the old to the new position, which gives a
        // negative size when the move goes backwards.
        BitPosition start = readHandleRef();
        super.seekTo(numBits);
        BitPosition end = readHandleRef();
        if (!end.equals(start)) {
            entries.add(new TraceEntry(start, end, "<skipData>"));
        }
    }

    @Override
    public boolean readBitFlag() {
        // The position must be read before the parent call, because the read advances it. A flag
        // always counts as one bit and is stored boxed as a Boolean.
        long pos = readHandleRef().getRawBits();
        boolean bit = super.readBitFlag();
        entries.add(new TraceEntry(pos, 1, "B", bit));
        return bit;
    }

    @Override
    public short readSingleBit() {
        long pos = readHandleRef().getRawBits();
        short bit = super.readSingleBit();
        entries.add(new TraceEntry(pos, 1, "B", bit));
        return bit;
    }

    @Override
    public int readRawBits(int numBits) {
        // The label is the width followed by B, so 5 bits give "5B". numBits must lie between 0
        // and 31, the range of the parent's format table.
        long pos = readHandleRef().getRawBits();
        int bits = super.readRawBits(numBits);
        entries.add(new TraceEntry(pos, numBits, String.format("%dB", numBits), bits));
        return bits;
    }

    @Override
    public void readBytes(byte[] dst, int dstOffset, int length) throws IOException {
        // The size comes from the positions before and after the read. The value is a hex dump of
        // only the length bytes written at dstOffset.
        BitPosition start = readHandleRef();
        super.readBytes(dst, dstOffset, length);
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, String.format("<%d bytes>", length), BitFormat.toHexDump(dst, dstOffset, length, 0)));
    }

    @Override
    public char readRawChar() {
        // Stored as an int rather than a char so that TraceEntry prints it in decimal and
        // eight-digit hex, e.g. 'A' as 65 0x00000041.
        long pos = readHandleRef().getRawBits();
        char value = super.readRawChar();
        entries.add(new TraceEntry(pos, 8, "RC", (int) value));
        return value;
    }

    @Override
    public short readBitShort() {
        // Compressed encodings vary in width, so the end position is taken after the read and the
        // entry records the bits actually consumed.
        BitPosition start = readHandleRef();
        short bs = super.readBitShort();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "BS", bs));
        return bs;
    }

    @Override
    public short readRawShort() {
        // A raw short is a fixed 16 bits. The boxed Short prints only in decimal, because
        // TraceEntry adds hex only for Integer and Long.
        long pos = readHandleRef().getRawBits();
        short value = super.readRawShort();
        entries.add(new TraceEntry(pos, 16, "RS", value));
        return value;
    }

    @Override
    public int readBitLong() {
        BitPosition start = readHandleRef();
        int bl = super.readBitLong();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "BL", bl));
        return bl;
    }

    @Override
    public int readRawLong() {
        long pos = readHandleRef().getRawBits();
        int value = super.readRawLong();
        entries.add(new TraceEntry(pos, 32, "RL", value));
        return value;
    }

    @Override
    public long readBitLongLong() {
        BitPosition start = readHandleRef();
        long bll = super.readBitLongLong();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "BLL", bll));
        return bll;
    }

    @Override
    public long readRawLongLong() {
        // Boxed as a Long, so the entry text adds a 16-digit hex form with a trailing L.
        long pos = readHandleRef().getRawBits();
        long value = super.readRawLongLong();
        entries.add(new TraceEntry(pos, 64, "RLL", value));
        return value;
    }

    @Override
    public double readBitDouble() {
        BitPosition start = readHandleRef();
        double value = super.readBitDouble();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "BD", value));
        return value;
    }

    @Override
    public double readRawDouble() {
        long pos = readHandleRef().getRawBits();
        double value = super.readRawDouble();
        entries.add(new TraceEntry(pos, 64, "RD", value));
        return value;
    }

    @Override
    public ShapeData readBitVector2D() {
        BitPosition start = readHandleRef();
        ShapeData bitPoint2D = super.readBitVector2D();
        BitPosition end = readHandleRef();
        // The entry keeps what getCopy returns, while the caller receives the object the parent
        // returned.
        entries.add(new TraceEntry(start, end, "2BD", bitPoint2D.getCopy()));
        return bitPoint2D;
    }

    @Override
    public ModelEvent readBitPoint2D() {
        BitPosition start = readHandleRef();
        ModelEvent bitPoint2DAlt = super.readBitPoint2D();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "2BD", bitPoint2DAlt.getCopy()));
        return bitPoint2DAlt;
    }

    @Override
    public Vec3 readVector3D() {
        BitPosition start = readHandleRef();
        Vec3 bitPoint3D = super.readVector3D();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "3BD", bitPoint3D.getCopy()));
        return bitPoint3D;
    }

    @Override
    public Point2 readBitPoint3D() {
        BitPosition start = readHandleRef();
        Point2 vector3BD = super.readBitPoint3D();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "3BD", vector3BD.getCopy()));
        return vector3BD;
    }

    @Override
    public ShapeData readRawVector2D() {
        BitPosition start = readHandleRef();
        ShapeData value = super.readRawVector2D();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "2RD", value.getCopy()));
        return value;
    }

    @Override
    public ModelEvent readRawPoint2D() {
        BitPosition start = readHandleRef();
        ModelEvent rawPoint2DAlt = super.readRawPoint2D();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "2RD", rawPoint2DAlt.getCopy()));
        return rawPoint2DAlt;
    }

    @Override
    public Point2 readRawPoint3D() {
        BitPosition start = readHandleRef();
        Point2 value = super.readRawPoint3D();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "3RD", value.getCopy()));
        return value;
    }

    /**
     * noLimit is passed through unchanged. The int result is boxed as an Integer and is therefore
     * also printed in hex.
     */
    @Override
    public int readBitShortCount(boolean noLimit) {
        BitPosition start = readHandleRef();
        int modularChar = super.readBitShortCount(noLimit);
        BitPosition end = readHandleRef();
//noinspection boxing
        entries.add(new TraceEntry(start, end, "MC", modularChar));
        return modularChar;
    }

    @Override
    public long readBitLongValue() {
        BitPosition start = readHandleRef();
        long modularShort = super.readBitLongValue();
        BitPosition end = readHandleRef();
//noinspection boxing
        entries.add(new TraceEntry(start, end, "MS", modularShort));
        return modularShort;
    }

    @Override
    public Vec3 readVector3DDefault() {
        BitPosition start = readHandleRef();
        Vec3 bitExtrusion = super.readVector3DDefault();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "BE", bitExtrusion.getCopy()));
        return bitExtrusion;
    }

    @Override
    public double readDoubleDefault() {
        BitPosition start = readHandleRef();
        double bitThickness = super.readDoubleDefault();
        BitPosition end = readHandleRef();
//noinspection boxing
        entries.add(new TraceEntry(start, end, "BT", bitThickness));
        return bitThickness;
    }

    @Override
    public double readDoubleWithDefault(double def) {
        BitPosition start = readHandleRef();
        double bitDoubleWithDefault = super.readDoubleWithDefault(def);
        BitPosition end = readHandleRef();
//noinspection boxing
        entries.add(new TraceEntry(start, end, "BDD", bitDoubleWithDefault));
        return bitDoubleWithDefault;
    }

    @Override
    public BytePattern readSection() throws IOException {
        BitPosition start = readHandleRef();
        BytePattern sentinel = super.readSection();
        BitPosition end = readHandleRef();
        // The sentinel object itself is stored, and its text in the entry comes from its own
        // toString.
        entries.add(new TraceEntry(start, end, "<sentinel>", sentinel));
        return sentinel;
    }

    @Override
    public short readModularShort() {
        BitPosition start = readHandleRef();
        short objectType = super.readModularShort();
        BitPosition end = readHandleRef();
//noinspection boxing
        entries.add(new TraceEntry(start, end, "OT", objectType));
        return objectType;
    }

    @Override
    public Colour readColor(DwgBitReader text) throws IOException {
        BitPosition start = readHandleRef();
        Colour cmColor = super.readColor(text);
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "CMC", cmColor));
        return cmColor;
    }

    @Override
    public Colour readTrueColor(DwgBitReader text) throws IOException {
        BitPosition start = readHandleRef();
        Colour trueColor = super.readTrueColor(text);
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "TC", trueColor));
        return trueColor;
    }

    @Override
    public Colour readEntityColor() throws IOException {
        BitPosition start = readHandleRef();
        Colour encodedColor = super.readEntityColor();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "ENC", encodedColor));
        return encodedColor;
    }

    @Override
    public String readVariableText() throws IOException {
        BitPosition start = readHandleRef();
        String text = super.readVariableText();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "T", text));
        return text;
    }

    @Override
    public String readStringRaw() {
        BitPosition start = readHandleRef();
        String text = super.readStringRaw();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "TU", text));
        return text;
    }

    @Override
    public String readTextValue() throws IOException {
        BitPosition start = readHandleRef();
        String variableText = super.readTextValue();
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "TV", variableText));
        return variableText;
    }

    @Override
    public HandleRef readObjectAt(long source) throws IOException {
        BitPosition start = readHandleRef();
        HandleRef value = super.readObjectAt(source);
        BitPosition end = readHandleRef();
        // source is handed on to the parent as the base for the handle read.
        entries.add(new TraceEntry(start, end, "H", value));
        return value;
    }

    @Override
    public int readBitsUnsigned(int totalCrc) {
        BitPosition start = readHandleRef();
        // The argument is the seed given to the wrapped reader. The recorded value is the returned
        // CRC, not the seed.
        int crc = super.readBitsUnsigned(totalCrc);
        BitPosition end = readHandleRef();
        entries.add(new TraceEntry(start, end, "CRC", crc));
        return crc;
    }

    @Override
    public DwgBitReader openAt(BitPosition position, long length) throws EOFException {
        // The sub-reader wraps the inner reader's new reader, not this one. It starts with its own
        // empty list, so its reads are not added to this reader's entries.
        return new RecordingBitReader(out, inner.openAt(position, length), indent);
    }


}
