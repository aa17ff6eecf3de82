/*
 * Writes a 12-byte tail by moving the trailing 4-byte group, source bytes 8 to 11, ahead of bytes
 * 0 to 7.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern12 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copy4(src, srcPosition + 8, dst, dstPosition);
        R2007Decompressor.copy8(src, srcPosition, dst, dstPosition + 4);
    }
}
