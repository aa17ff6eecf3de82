/*
 * Reads the little-endian number encodings of the DWG bit stream on top of a
 * PositionableBitStream. Raw values are whole bytes taken low byte first. Bit-coded values start
 * with a 2-bit code that picks a full raw value, a short form, or a constant. Every read moves the
 * shared stream forward, so values must be read in the order they were written.
 */
package de.torrino.ac.io.dwg.base;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutableVector3D;

import java.io.IOException;

abstract public class AbstractBasicProxyBitStreamReader implements ProxyBitStreamReader {

    @NotNull
    protected final PositionableBitStream bitStream;

    protected AbstractBasicProxyBitStreamReader(@NotNull PositionableBitStream bits) {
        super();
        bitStream = bits;
    }

    @NotNull
    public DwgFilePosition getPosition() {
        return bitStream.getPosition();
    }

    public char readRawChar() throws IOException {
        // Eight bits from the current bit position, which need not be byte aligned.
        return (char) bitStream.nextBitsI(8);
    }

    @Override
    public short readBitShort() throws IOException {
        // Code 0 is a full 16-bit value, 1 is one unsigned byte, 2 is the constant 0 and 3 is the
        // constant 256.
        switch (bitStream.nextBitsI(2)) {
            case 0:
                return readRawShort();
            case 1:
                return (short) readRawChar();
            case 2:
                return 0;
            case 3:
                return 256;
            default:
                throw new AcInternalException("Can't reach here!");
        }
    }

    @Override
    public short readRawShort() throws IOException {
        int lo = bitStream.nextBitsI(8);
        int hi = bitStream.nextBitsI(8);
        // The low byte comes first, so the bytes 0x34, 0x12 give 0x1234.
        return (short) ((hi << 8) | lo);
    }

    @Override
    public int readRawLong() throws IOException {
        int x = bitStream.nextBitsI(8);
        int y = bitStream.nextBitsI(8);
        int z = bitStream.nextBitsI(8);
        int h = bitStream.nextBitsI(8);
        // Four bytes, least significant first; the top byte's high bit becomes the sign.
        return (h << 24) | (z << 16) | (y << 8) | x;
    }

    @Override
    public int readBitLong() throws IOException {
        switch (bitStream.nextBitsI(2)) {
            case 0:
                return readRawLong();
            case 1:
                // The char is 0..255, so the short cast keeps it unsigned before it widens to int.
                return (short) readRawChar();
            case 2:
                return 0;
            case 3:
                // Code 3 is not a valid long encoding, so an error carrying the value 3 is raised.
                throw new AcRuntimeException(PositionableBitStream.I18N_INVALID_VALUE, 3);
            default:
                throw new AcInternalException("Can't reach here!");
        }
    }

    @Override
    public double readBitDouble() throws IOException {
        switch (bitStream.nextBitsI(2)) {
            case 0:
                return readRawDouble();
            case 1:
                // Codes 1 and 2 stand for 1.0 and 0.0 and read no further bits.
                return 1.0;
            case 2:
                return 0.0;
            case 3:
                throw new AcRuntimeException(PositionableBitStream.I18N_INVALID_VALUE, 3);
            default:
                throw new AcInternalException("Can't reach here!");
        }
    }

    @Override
    public long readRawLongLong() throws IOException {
        long lo = readRawLong();
        long hi = readRawLong();
        // lo is masked because a raw long with its top bit set is sign-extended when widened to
        // long.
        return ((lo & 0xFFFFFFFFL) | (hi << 32L));
    }

    @Override
    public double readRawDouble() throws IOException {
        return Double.longBitsToDouble(readRawLongLong());
    }

    @NotNull
    @Override
    public IVector3D readBitVector3D() throws IOException {
        double x = readBitDouble();
        double y = readBitDouble();
        double z = readBitDouble();
        return new ImmutableVector3D(x, y, z);
    }

    /**
     * Bits kept from the default value: the high 4 or 6 bytes of its IEEE 754 bit pattern.
     */
    public static final long BDD_PATCH_4_MASK = 0xFFFFFFFF00000000L;
    public static final long BDD_PATCH_6_MASK = 0xFFFF000000000000L;


    @Override
    public double readBitDoubleWithDefault(double base) throws IOException {
        long mask;
        int numPatchedBytes;
        // Code 0 keeps the default, 1 replaces its low 4 bytes, 2 replaces its low 6 bytes, and 3
        // reads a full raw double.
        switch (bitStream.nextBitsI(2)) {
            case 0:
                return base;
            case 1:
                mask = BDD_PATCH_4_MASK;
                numPatchedBytes = 4;
                break;
            case 2:
                mask = BDD_PATCH_6_MASK;
                numPatchedBytes = 6;
                break;
            case 3:
                return readRawDouble();
            default:
                throw new AcInternalException("Can't reach here!");
        }
        long baseLongVal = Double.doubleToLongBits(base);
        long longVal = baseLongVal & mask;
        if (numPatchedBytes > 4)
            longVal |= (((long) bitStream.nextBitsI(8)) << 32) | (((long) bitStream.nextBitsI(8)) << 40);
        // The low four bytes follow, least significant first; Java evaluates operands left to
        // right, so the read order is fixed.
        longVal |= (((long) bitStream.nextBitsI(8))) | (((long) bitStream.nextBitsI(8)) << 8) | (((long) bitStream.nextBitsI(8)) << 16) | (((long) bitStream.nextBitsI(8)) << 24);
        return Double.longBitsToDouble(longVal);
    }
}
