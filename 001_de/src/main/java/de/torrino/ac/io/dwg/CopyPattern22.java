/*
 * Writes a 22-byte tail with its groups in reverse order: bytes 21 and 20 swapped, then bytes 16
 * to 19, 8 to 15 and 0 to 7.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern22 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copySwapped2(src, srcPosition + 20, dst, dstPosition);
        R2007Decompressor.copy4(src, srcPosition + 16, dst, dstPosition + 2);
        R2007Decompressor.copy8(src, srcPosition + 8, dst, dstPosition + 6);
        R2007Decompressor.copy8(src, srcPosition, dst, dstPosition + 14);
    }
}
