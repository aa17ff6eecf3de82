/*
 * Writes a 20-byte tail with its groups in reverse order: source bytes 16 to 19, then 8 to 15,
 * then 0 to 7.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern20 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copy4(src, srcPosition + 16, dst, dstPosition);
        R2007Decompressor.copy8(src, srcPosition + 8, dst, dstPosition + 4);
        R2007Decompressor.copy8(src, srcPosition, dst, dstPosition + 12);
    }
}
