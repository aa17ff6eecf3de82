package de.torrino.ac.io.dwg;

/**
 * 26 bytes; input chunks at +25, +17, +16, +0 land at output 0, 1, 9, 10.
 */
final class CopyPattern26 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    Ac18Decompressor.copyByte(input, inputStartIdx + 25, output, bufIdx);
    Ac18Decompressor.copy8(input, (inputStartIdx + 17), output, (bufIdx + 1));
    Ac18Decompressor.copyByte(input, (inputStartIdx + 16), output, (bufIdx + 9));
    Ac18Decompressor.copy16(input, inputStartIdx, output, (bufIdx + 10));
  }
}
