package de.torrino.ac.io.dwg;

/**
 * Bytes 20..22 reversed, then bytes 16..19, 8..15 and 0..7, for 23 bytes in all.
 */
final class CopyPattern23 implements CopyOp {
    @Override
    public void transform(byte[] src, int srcPosition, byte[] dst, int dstPosition) {
        Ac18Decompressor.copyReversed3(src, srcPosition + 20, dst, dstPosition);
        Ac18Decompressor.copy4(src, srcPosition + 16, dst, dstPosition + 3);
        Ac18Decompressor.copy8(src, srcPosition + 8, dst, dstPosition + 7);
        Ac18Decompressor.copy8(src, srcPosition, dst, dstPosition + 15);
    }
}
