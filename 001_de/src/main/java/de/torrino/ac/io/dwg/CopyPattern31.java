package de.torrino.ac.io.dwg;

/**
 * 31 bytes taken from +30 down to +0; the two bytes at +0 go last, via copySwapped2, to output 29.
 */
final class CopyPattern31 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    Ac18Decompressor.copyByte(input, inputStartIdx + 30, output, bufIdx);
    Ac18Decompressor.copy4(input, (inputStartIdx + 26), output, (bufIdx + 1));
    Ac18Decompressor.copy8(input, (inputStartIdx + 18), output, (bufIdx + 5));
    Ac18Decompressor.copy8(input, (inputStartIdx + 10), output, (bufIdx + 13));
    Ac18Decompressor.copy8(input, (inputStartIdx + 2), output, (bufIdx + 21));
    Ac18Decompressor.copySwapped2(input, inputStartIdx, output, (bufIdx + 29));
  }
}
