/*
 * Writes a 10-byte literal tail with its first and last bytes swapped; the eight bytes between
 * them keep their places.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern10 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copyByte(src, srcPosition + 9, dst, dstPosition);
        R2007Decompressor.copy8(src, srcPosition + 1, dst, dstPosition + 1);
        R2007Decompressor.copyByte(src, srcPosition, dst, dstPosition + 9);
    }
}
