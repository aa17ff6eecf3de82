/*
 * Writes 28 bytes as blocks taken from the end backward: 4 bytes from 24, then 8 bytes each from
 * 16, 8 and 0.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern28 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    R2007Decompressor.copy4(input, inputStartIdx + 24, output, bufIdx);
    R2007Decompressor.copy8(input, (inputStartIdx + 16), output, (bufIdx + 4));
    R2007Decompressor.copy8(input, (inputStartIdx + 8), output, (bufIdx + 12));
    R2007Decompressor.copy8(input, inputStartIdx, output, (bufIdx + 20));
  }
}
