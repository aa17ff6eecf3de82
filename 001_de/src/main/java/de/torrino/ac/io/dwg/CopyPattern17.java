/*
 * Writes a 17-byte tail with source bytes 9 to 16 first; byte 8 stays at position 8, and bytes 0
 * to 7 come last.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern17 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copy8(src, srcPosition + 9, dst, dstPosition);
        R2007Decompressor.copyByte(src, srcPosition + 8, dst, dstPosition + 8);
        R2007Decompressor.copy8(src, srcPosition, dst, dstPosition + 9);
    }
}
