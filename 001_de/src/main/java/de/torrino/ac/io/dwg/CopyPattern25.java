/*
 * Writes a 25-byte tail with bytes 17 to 24 first; byte 16 stays at position 8, and bytes 8 to 15
 * and 0 to 7 follow.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern25 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copy8(src, srcPosition + 17, dst, dstPosition);
        R2007Decompressor.copyByte(src, srcPosition + 16, dst, dstPosition + 8);
        R2007Decompressor.copy16(src, srcPosition, dst, dstPosition + 9);
    }
}
