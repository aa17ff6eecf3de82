package de.torrino.ac.io.dwg;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.Handle;
import de.torrino.ac.fonts.FontFormat;
import de.torrino.ac.fonts.FontFormatType;
import de.torrino.ac.db.AcIndexedColors;

import java.io.EOFException;
import java.io.IOException;

import unnamed.BytePattern;
import unnamed.ByteUtils;
import unnamed.ModelEvent;
import unnamed.Point22;
import unnamed.Point3;
import unnamed.Position2;
import unnamed.ShapeData;
import unnamed.Vec3;

class DwgBitReaderBase extends BaseReader implements DwgBitReader {

    public DwgBitReaderBase(final ByteSource source, final int offset) throws IOException {
        super(new BitStream(new StreamHolder(source, FontFormatType.DEFAULT), 8L * offset, 8L * source.size()));
    }

    @Override
    public boolean hasRawCoordinates() {
        return true;
    }

    protected DwgBitReaderBase(final BitStream stream) {
        super(stream);
    }

    @Override
    public int readBit() {
        return stream.takeBitCount();
    }

    @Override
    public double readDoubleDefault() {
        return readBitDouble();
    }

    protected void readFully(final byte[] data) throws IOException {
        readBytes(data, 0, data.length);
    }

    @Override
    public void readBytes(final byte[] target, final int offset, final int length) throws IOException {
        stream.readBytes(target, offset, length);
    }

    @Override
    public boolean readBitFlag() {
        return stream.readBits(1) != 0;
    }

    @Override
    public short readSingleBit() {
        return (short) stream.readBits(1);
    }

    public short readBitShortCode() {
        return (short) readRawBits(3);
    }

    @Override
    public int readRawBits(int bitCount) {
        return stream.readBits(bitCount);
    }

    @Override
    public void seekTo(long bitOffset) throws EOFException {
        seekToHandle(new BitPosition(readHandleRef().getRawBits() + bitOffset));
    }

    @Override
    public long readBitLongLong() {
        int count = readBitShortCode();
        long uvalue = 0;
        int shift = 0;
        while (--count >= 0) {
            uvalue |= (long) stream.readBits(8) << shift;
            shift += 8;
        }
        return uvalue;
    }

    @Override
    public ShapeData readBitVector2D() {
        return new Position2(readBitDouble(), readBitDouble());
    }

    @Override
    public ModelEvent readBitPoint2D() {
        return new Point22(readBitDouble(), readBitDouble());
    }

    @Override
    public Point3 readBitPoint3D() {
        return new Point3(readBitDouble(), readBitDouble(), readBitDouble());
    }

    @Override
    public ShapeData readRawVector2D() {
        return new Position2(readRawDouble(), readRawDouble());
    }

    @Override
    public ModelEvent readRawPoint2D() {
        return new Point22(readRawDouble(), readRawDouble());
    }

    @Override
    public Point3 readRawPoint3D() {
        return new Point3(readRawDouble(), readRawDouble(), readRawDouble());
    }

    @Override
    public Vec3 readVector3DDefault() {
        return readVector3D();
    }

    @Override
    public int readBitShortCount(final boolean signed) {
        int value = 0;

        int i = stream.readBits(8);
        int shift = 0;

        while ((i & 0x80) != 0) { // More ...
            value |= (i & BitStream.MASKS[7]) << shift;
            i = stream.readBits(8);
            shift += 7;
        }

        if (signed) {
            // Sign bit is in position bit 6
            value |= (i & BitStream.MASKS[6]) << shift;
            if ((i & 0x40) != 0) {
                // Negative!
                value = -value;
            }
        } else {
            value |= (i & BitStream.MASKS[7]) << shift;
        }

        return value;
    }

    @Override
    public long readBitLongValue() {
        int count = 0;
        long value = 0;
        short ix2;
        do {
            ix2 = readRawShort();
            value |= (long) (ix2 & BitStream.MASKS[15]) << count;
            count += 15;
        } while ((ix2 & 0x8000) != 0);

        return value;
    }

    @Override
    public BytePattern readSection() throws IOException {
        readBit();
        byte[] value = new byte[16];
        readFully(value);
        return new BytePattern(value);
    }

    @Override
    public void seekToHandle(BitPosition position) throws EOFException {
        stream.seek(position);
    }

    @Override
    public short readModularShort() {
        return readBitShort();
    }

    @Override
    public Colour readColor(DwgBitReader text) throws IOException {
        short shts = readBitShort();
        if (shts < 0) shts = (short) (-shts);
        return Colour.indexedAlt(shts);
    }

    @Override
    public Colour readEntityColor() throws IOException {
        return readColor(this);
    }

    @Override
    public Colour readTrueColor(DwgBitReader text) throws IOException {
        readBitShort();
        int c = readBitLong();
        Colour value = Colour.fromRaw(c);
        if (value == null) value = Colour.byLayer;
        if ((readRawChar() & 3) != 0) {
            value = Colour.colorBook(text.readTextValue(), 0xFF000000 | value.resolve(AcIndexedColors.CLASSIC_COLORS::getArgb));
        }
        return value;
    }

    @Override
    public void setFontMetadata(final FontFormat font) {
        stream.setDecoder(font);
    }

    @Override
    public FontFormat getFontMetadata() {
        return stream.getDecoder();
    }

    @Override
    public String readVariableText() throws IOException {
        int size = readBitShort();
        if (size == 0) {
            return "";
        } else {
            if (size < 0) size += 65536;
            byte[] buffer = new byte[size];
            readFully(buffer);
            String result = stream.decode(buffer, 0, size);
            if (!result.isEmpty() && result.charAt(result.length() - 1) == '\u0000') {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        }
    }

    @Override
    public String readStringRaw() {
        int length = ByteUtils.toUnsignedInt(readBitShort());
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            char z = (char) readRawShort();
            sb.append(z);
        }
        return sb.toString();
    }

    @Override
    public String readTextValue() throws IOException {
        return readVariableText();
    }

    @Override
    public HandleRef readObjectAt(long referenceHandle) throws IOException {
        final int code = readRawBits(4);
        final int count = readRawBits(4);
        long offset = 0L;
        if (count > 0) {
            for (int i = count; i > 0; i--) {
                offset = (offset << 8) | readRawChar();
            }
        }

        switch (code) {
            case 0:
                // Soft pointer (SPR)
                return new HandleRef(ReferenceType.SoftPointerReference, offset);
            case 2:
                // Soft ownership (SOR)
                return new HandleRef(ReferenceType.SoftOwnershipReference, offset);
            case 3:
                // Hard ownership (HOR)
                return new HandleRef(ReferenceType.HardOwnershipReference, offset);
            case 5:
                // Hard pointer (HPR)
                return new HandleRef(ReferenceType.HardPointerReference, offset);
            case 4:
                // Soft pointer (SPR)
                return new HandleRef(ReferenceType.SoftPointerReference, offset);

            default:
                if (referenceHandle == 0L) {
                    throw new IOException("Referencing handle has no reference!");
                }
                switch (code) {
                    case 6:
                        // Reference+1
                        return new HandleRef(ReferenceType.SoftPointerReference, referenceHandle + 1);
                    case 8:
                        // Reference-1
                        return new HandleRef(ReferenceType.SoftPointerReference, referenceHandle - 1);
                    case 10:
                        // Reference+offset
                        return new HandleRef(ReferenceType.SoftPointerReference, referenceHandle + offset);
                    case 12:
                        // Reference-offset
                        return new HandleRef(ReferenceType.SoftPointerReference, referenceHandle - offset);
                }
        }
        throw new IOException(String.format("Unknown handle ownership code 0x%x!", code));
    }

    @Override
    public void setDebugLabel(final String label) {
    }

    @Override
    public void resetPosition() {
    }

    @Override
    public void readHandleTyped(final BitPosition handlePosition, final int i, final ValueKind valueKind) {
    }

    String describeHandle() {
        final int code = readRawBits(4);
        final int count = readRawBits(4);
        long offset = 0L;
        if (count > 0) {
            for (int i = count; i > 0; i--) {
                offset = (offset << 8) | readRawChar();
            }
        }

        switch (code) {
            case 0:
                // Soft pointer (SPR)
                return "SPR " + Handle.format(offset);
            case 2:
                // Soft ownership (SOR)
                return "SOR " + Handle.format(offset);
            case 3:
                // Hard ownership (HOR)
                return "HOR " + Handle.format(offset);
            case 4:
                // Soft pointer (SPR)
                return "SPR " + Handle.format(offset);
            case 5:
                // Hard pointer (HPR)
                return "HPR " + Handle.format(offset);
            case 6:
                // Reference+1
                return "REF+1";
            case 8:
                // Reference-1
                return "REF-1";
            case 10:
                // Reference+offset
                return "REF+" + Handle.format(offset);
            case 12:
                // Reference-offset
                return "REF-" + Handle.format(offset);
        }

        return null;
    }

    @Override
    public int readBitsUnsigned(final int numBytes) {
        readBit();
        return readRawBits(8 * numBytes);
    }

    @Override
    public DwgBitReader openAt(final BitPosition position, final long size) throws EOFException {
        return new DwgBitReaderBase(
                stream.slice(position.getRawBits(), size)
        );
    }
}
