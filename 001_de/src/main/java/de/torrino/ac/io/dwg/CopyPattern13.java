/*
 * Writes a 13-byte tail with its groups in reverse order: source byte 12, then bytes 8 to 11, then
 * bytes 0 to 7.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern13 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copyByte(src, srcPosition + 12, dst, dstPosition);
        R2007Decompressor.copy4(src, srcPosition + 8, dst, dstPosition + 1);
        R2007Decompressor.copy8(src, srcPosition, dst, dstPosition + 5);
    }
}
