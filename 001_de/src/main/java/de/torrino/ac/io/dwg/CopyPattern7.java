package de.torrino.ac.io.dwg;

/**
 * Seven bytes: copySwapped2 of +5, four from +1, then the byte at +0.
 */
final class CopyPattern7 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    Ac18Decompressor.copySwapped2(input, inputStartIdx + 5, output, bufIdx);
    Ac18Decompressor.copy4(input, (inputStartIdx + 1), output, (bufIdx + 2));
    Ac18Decompressor.copyByte(input, inputStartIdx, output, (bufIdx + 6));
  }
}
