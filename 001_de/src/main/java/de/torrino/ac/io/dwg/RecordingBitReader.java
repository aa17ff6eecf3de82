package de.torrino.ac.io.dwg;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

import de.torrino.ac.database.Colour;
import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.Sentinel;
import unnamed.ShapeData;
import unnamed.Vec3;

/**
 * A "tracing" bit reader recording all accesses.
 */
class RecordingBitReader extends PrintingBitReader {
    
    /**
     * One entry per traced access, appended in read order; entries are never removed, so the list
     * grows for the whole life of the reader.
     */
    private final List<TraceEntry> entries = new LinkedList<>();

    /**
     * The indent level becomes a prefix of "| " pairs through the superclass, so level 2 prints "|
     * | " before every line.
     */
    public RecordingBitReader(PrintStream out, BitReader inner, int indentLevel) {
        super(out, inner, indentLevel);
    }

    /**
     * Used by createSubReader so a sub-reader keeps the parent's exact indent string.
     */
    protected RecordingBitReader(PrintStream out, BitReader inner, String indent) {
        super(out, inner, indent);
    }

    @Override
    public int readOffset() {
        // The offset is read first so the recorded span can be measured backwards from the
        // position after the read.
        int offset = super.readOffset();
        // A zero offset records nothing, so the trace only shows offsets that actually moved the
        // position.
        if (offset != 0) {
            BitPosition end = position();
            // The span runs from end minus offset to end; with an offset of 16 and an end of bit
            // 100, the entry covers bits 84 to 100.
            BitPosition start = end.offsetBy(-offset);
            entries.add(new TraceEntry(start, end, "<adjust>"));
        }
        return offset;
    }

    @Override
    public void skipBits(long numBits) throws EOFException {
        // Start and end come from the real position, so the span is whatever the wrapped reader
        // advanced, not simply numBits.
        BitPosition start = position();
        super.skipBits(numBits);
        BitPosition end = position();
        // A skip that leaves the position unchanged, such as a zero bit count, records nothing.
        if (!end.equals(start)) {
            entries.add(new TraceEntry(start, end, "<skipData>"));
        }
    }

    @Override
    public boolean readBit() {
        // Fixed-width reads store only the start bit and their known size; variable-length
        // encodings below measure the span from start and end positions.
        long pos = position().bitIndex();
        boolean bit = super.readBit();
        entries.add(new TraceEntry(pos, 1, "B", bit));
        return bit;
    }

    @Override
    public short readBitAsShort() {
        long pos = position().bitIndex();
        short bit = super.readBitAsShort();
        entries.add(new TraceEntry(pos, 1, "B", bit));
        return bit;
    }

    @Override
    public int readBits(int numBits) {
        long pos = position().bitIndex();
        int bits = super.readBits(numBits);
        // The label carries the bit count, so a 5-bit read is labelled "5B" with a size of 5.
        entries.add(new TraceEntry(pos, numBits, String.format("%dB", numBits), bits));
        return bits;
    }

    @Override
    public void readBytes(byte[] dst, int dstOffset, int length) throws IOException {
        BitPosition start = position();
        super.readBytes(dst, dstOffset, length);
        BitPosition end = position();
        // The bytes are rendered as hex after the read, so the entry shows exactly what was stored
        // in dst.
        entries.add(new TraceEntry(start, end, String.format("<%d bytes>", length), BitFormat.toHex(dst, dstOffset, length, 0)));
    }

    @Override
    public char readRawChar() {
        long pos = position().bitIndex();
        char value = super.readRawChar();
        // The char is stored as an int so valueString prints it in decimal and in hex.
        entries.add(new TraceEntry(pos, 8, "RC", (int) value));
        return value;
    }

    @Override
    public short readBitShort() {
        BitPosition start = position();
        short bs = super.readBitShort();
        BitPosition end = position();
        // A BS takes a variable number of bits, so the size is the difference between the
        // positions before and after the read.
        entries.add(new TraceEntry(start, end, "BS", bs));
        return bs;
    }

    @Override
    public short readRawShort() {
        long pos = position().bitIndex();
        short value = super.readRawShort();
        entries.add(new TraceEntry(pos, 16, "RS", value));
        return value;
    }

    @Override
    public int readBitLong() {
        BitPosition start = position();
        int bl = super.readBitLong();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "BL", bl));
        return bl;
    }

    @Override
    public int readRawLong() {
        long pos = position().bitIndex();
        int value = super.readRawLong();
        entries.add(new TraceEntry(pos, 32, "RL", value));
        return value;
    }

    @Override
    public long readBitLongLong() {
        BitPosition start = position();
        long bll = super.readBitLongLong();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "BLL", bll));
        return bll;
    }

    @Override
    public long readRawLongLong() {
        long pos = position().bitIndex();
        long value = super.readRawLongLong();
        entries.add(new TraceEntry(pos, 64, "RLL", value));
        return value;
    }

    @Override
    public double readBitDouble() {
        BitPosition start = position();
        double value = super.readBitDouble();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "BD", value));
        return value;
    }

    @Override
    public double readRawDouble() {
        long pos = position().bitIndex();
        double value = super.readRawDouble();
        entries.add(new TraceEntry(pos, 64, "RD", value));
        return value;
    }

    @Override
    public ShapeData readBitPoint2D() {
        BitPosition start = position();
        ShapeData bitPoint2D = super.readBitPoint2D();
        BitPosition end = position();
        // The point value goes through toTraceValue before it is stored, so the entry holds that
        // form and not the point object.
        entries.add(new TraceEntry(start, end, "2BD", bitPoint2D.toTraceValue()));
        return bitPoint2D;
    }

    @Override
    public ModelEvent readBitPoint2DAlt() {
        BitPosition start = position();
        ModelEvent bitPoint2DAlt = super.readBitPoint2DAlt();
        BitPosition end = position();
        // This uses the same "2BD" label as readBitPoint2D, so the two kinds of point cannot be
        // told apart in the trace.
        entries.add(new TraceEntry(start, end, "2BD", bitPoint2DAlt.toTraceValue()));
        return bitPoint2DAlt;
    }

    @Override
    public Vec3 readBitPoint3D() {
        BitPosition start = position();
        Vec3 bitPoint3D = super.readBitPoint3D();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "3BD", bitPoint3D.toTraceValue()));
        return bitPoint3D;
    }

    @Override
    public Point2 readBitPoint3DAlt() {
        BitPosition start = position();
        Point2 vector3BD = super.readBitPoint3DAlt();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "3BD", vector3BD.toTraceValue()));
        return vector3BD;
    }

    @Override
    public ShapeData readRawPoint2D() {
        BitPosition start = position();
        ShapeData value = super.readRawPoint2D();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "2RD", value.toTraceValue()));
        return value;
    }

    @Override
    public ModelEvent readRawPoint2DAlt() {
        BitPosition start = position();
        ModelEvent rawPoint2DAlt = super.readRawPoint2DAlt();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "2RD", rawPoint2DAlt.toTraceValue()));
        return rawPoint2DAlt;
    }

    @Override
    public Point2 readRawPoint3D() {
        BitPosition start = position();
        Point2 value = super.readRawPoint3D();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "3RD", value.toTraceValue()));
        return value;
    }

    @Override
    public int readModularChar(boolean noLimit) {
        BitPosition start = position();
        // noLimit goes to the superclass unchanged and does not appear in the entry.
        int modularChar = super.readModularChar(noLimit);
        BitPosition end = position();
//noinspection boxing
        entries.add(new TraceEntry(start, end, "MC", modularChar));
        return modularChar;
    }

    @Override
    public long readModularShort() {
        BitPosition start = position();
        long modularShort = super.readModularShort();
        BitPosition end = position();
//noinspection boxing
        entries.add(new TraceEntry(start, end, "MS", modularShort));
        return modularShort;
    }

    @Override
    public Vec3 readBitExtrusion() {
        BitPosition start = position();
        Vec3 bitExtrusion = super.readBitExtrusion();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "BE", bitExtrusion.toTraceValue()));
        return bitExtrusion;
    }

    @Override
    public double readBitThickness() {
        BitPosition start = position();
        double bitThickness = super.readBitThickness();
        BitPosition end = position();
//noinspection boxing
        entries.add(new TraceEntry(start, end, "BT", bitThickness));
        return bitThickness;
    }

    @Override
    public double readBitDoubleWithDefault(double def) {
        BitPosition start = position();
        double bitDoubleWithDefault = super.readBitDoubleWithDefault(def);
        BitPosition end = position();
//noinspection boxing
        entries.add(new TraceEntry(start, end, "BDD", bitDoubleWithDefault));
        return bitDoubleWithDefault;
    }

    @Override
    public Sentinel readSentinel() throws IOException {
        BitPosition start = position();
        Sentinel sentinel = super.readSentinel();
        BitPosition end = position();
        // If the superclass throws, no entry is added, because the add comes after the read.
        entries.add(new TraceEntry(start, end, "<sentinel>", sentinel));
        return sentinel;
    }

    @Override
    public short readObjectType() {
        BitPosition start = position();
        short objectType = super.readObjectType();
        BitPosition end = position();
//noinspection boxing
        entries.add(new TraceEntry(start, end, "OT", objectType));
        return objectType;
    }

    @Override
    public Colour readCmColor() throws IOException {
        BitPosition start = position();
        Colour cmColor = super.readCmColor();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "CMC", cmColor));
        return cmColor;
    }

    @Override
    public Colour readTrueColor() throws IOException {
        BitPosition start = position();
        Colour trueColor = super.readTrueColor();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "TC", trueColor));
        return trueColor;
    }

    @Override
    public Colour readEncodedColor() throws IOException {
        BitPosition start = position();
        Colour encodedColor = super.readEncodedColor();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "ENC", encodedColor));
        return encodedColor;
    }

    @Override
    public String readText() throws IOException {
        BitPosition start = position();
        String text = super.readText();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "T", text));
        return text;
    }

    @Override
    public String readUnicodeText() {
        BitPosition start = position();
        String text = super.readUnicodeText();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "TU", text));
        return text;
    }

    @Override
    public String readVariableText() throws IOException {
        BitPosition start = position();
        String variableText = super.readVariableText();
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "TV", variableText));
        return variableText;
    }

    @Override
    public HandleRef readHandle(long source) throws IOException {
        BitPosition start = position();
        HandleRef value = super.readHandle(source);
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "H", value));
        return value;
    }

    @Override
    public int readCrc(int totalCrc) {
        BitPosition start = position();
        int crc = super.readCrc(totalCrc);
        BitPosition end = position();
        entries.add(new TraceEntry(start, end, "CRC", crc));
        return crc;
    }

    /**
     * The sub-reader records into its own new list, so reads through it never reach this reader's
     * entries.
     */
    @Override
    public BitReader createSubReader(BitPosition position, long length) throws EOFException {
        // out, inner and indent are protected fields inherited from PrintingBitReader.
        return new RecordingBitReader(out, inner.createSubReader(position, length), indent);
    }


}
