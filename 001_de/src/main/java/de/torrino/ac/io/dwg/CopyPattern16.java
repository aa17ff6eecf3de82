/*
 * Writes a 16-byte tail with its two 8-byte halves exchanged by copy16.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern16 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copy16(src, srcPosition, dst, dstPosition);
    }
}
