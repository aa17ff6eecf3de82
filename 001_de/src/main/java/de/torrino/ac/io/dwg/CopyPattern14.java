/*
 * Writes a 14-byte tail with byte 13 first, then bytes 9 to 12, then bytes 1 to 8, and byte 0
 * last; each group keeps its inner order.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern14 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copyByte(src, srcPosition + 13, dst, dstPosition);
        R2007Decompressor.copy4(src, srcPosition + 9, dst, dstPosition + 1);
        R2007Decompressor.copy8(src, srcPosition + 1, dst, dstPosition + 5);
        R2007Decompressor.copyByte(src, srcPosition, dst, dstPosition + 13);
    }
}
