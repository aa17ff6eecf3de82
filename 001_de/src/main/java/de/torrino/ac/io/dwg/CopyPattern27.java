package de.torrino.ac.io.dwg;

/**
 * 27 bytes: copySwapped2 of +25, then 8, 1 and 16 bytes from further down.
 */
final class CopyPattern27 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    Ac18Decompressor.copySwapped2(input, inputStartIdx + 25, output, bufIdx);
    Ac18Decompressor.copy8(input, (inputStartIdx + 17), output, (bufIdx + 2));
    Ac18Decompressor.copyByte(input, (inputStartIdx + 16), output, (bufIdx + 10));
    Ac18Decompressor.copy16(input, inputStartIdx, output, (bufIdx + 11));
  }
}
