/*
 * Writes 30 bytes: two bytes from 28 via copySwapped2, then 4 bytes from 24 and 8-byte blocks from
 * 16, 8 and 0.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern30 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    R2007Decompressor.copySwapped2(input, inputStartIdx + 28, output, bufIdx);
    R2007Decompressor.copy4(input, (inputStartIdx + 24), output, (bufIdx + 2));
    R2007Decompressor.copy8(input, (inputStartIdx + 16), output, (bufIdx + 6));
    R2007Decompressor.copy8(input, (inputStartIdx + 8), output, (bufIdx + 14));
    R2007Decompressor.copy8(input, inputStartIdx, output, (bufIdx + 22));
  }
}
