/*
 * Writes a two-byte literal tail with its bytes swapped, so dst[0] is src[1].
 */
package de.torrino.ac.io.dwg;

final class CopyPattern2 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copySwapped2(src, srcPosition, dst, dstPosition);
    }
}
