/*
 * Writes a 19-byte tail with bytes 16 to 18 reversed first, then bytes 0 to 15 with their 8-byte
 * halves exchanged.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern19 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        R2007Decompressor.copyReversed3(src, srcPosition + 16, dst, dstPosition);
        R2007Decompressor.copy16(src, srcPosition, dst, dstPosition + 3);
    }
}
