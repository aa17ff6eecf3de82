/*
 * Writes a 24-byte tail as its three 8-byte groups in reverse order: bytes 16 to 23, then 8 to 15,
 * then 0 to 7.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern24 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copy8(src, srcPosition + 16, dst, dstPosition);
        R2007Decompressor.copy16(src, srcPosition, dst, dstPosition + 8);
    }
}
