/*
 * Writes an 18-byte tail with byte 17 first, then bytes 1 to 16 with their 8-byte halves exchanged
 * by copy16, and byte 0 last.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern18 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copyByte(src, srcPosition + 17, dst, dstPosition);
        R2007Decompressor.copy16(src, srcPosition + 1, dst, dstPosition + 1);
        R2007Decompressor.copyByte(src, srcPosition, dst, dstPosition + 17);
    }
}
