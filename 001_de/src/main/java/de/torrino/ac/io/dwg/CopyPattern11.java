/*
 * Writes an 11-byte literal tail as source bytes 10 and 9 first, then bytes 1 to 8 unchanged, then
 * byte 0 last.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern11 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copySwapped2(src, srcPosition + 9, dst, dstPosition);
        R2007Decompressor.copy8(src, srcPosition + 1, dst, dstPosition + 2);
        R2007Decompressor.copyByte(src, srcPosition, dst, dstPosition + 10);
    }
}
