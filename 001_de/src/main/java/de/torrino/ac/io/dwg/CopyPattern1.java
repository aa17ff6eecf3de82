/*
 * Writes a one-byte literal tail unchanged; copyBlocks selects it through copyOps[1].
 */
package de.torrino.ac.io.dwg;

final class CopyPattern1 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copyByte(src, srcPosition, dst, dstPosition);
    }
}
