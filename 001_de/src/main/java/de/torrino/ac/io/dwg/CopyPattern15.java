/*
 * Writes a 15-byte tail with bytes 14 and 13 swapped first, then bytes 9 to 12, then bytes 1 to 8,
 * and byte 0 last.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern15 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copySwapped2(src, srcPosition + 13, dst, dstPosition);
        R2007Decompressor.copy4(src, srcPosition + 9, dst, dstPosition + 2);
        R2007Decompressor.copy8(src, srcPosition + 1, dst, dstPosition + 6);
        R2007Decompressor.copyByte(src, srcPosition, dst, dstPosition + 14);
    }
}
