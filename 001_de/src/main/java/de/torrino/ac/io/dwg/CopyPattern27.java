/*
 * Writes 27 bytes: the two bytes at 25 via copySwapped2, then 8 bytes from 17, byte 16, and 16
 * bytes from 0.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern27 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    R2007Decompressor.copySwapped2(input, inputStartIdx + 25, output, bufIdx);
    R2007Decompressor.copy8(input, (inputStartIdx + 17), output, (bufIdx + 2));
    R2007Decompressor.copyByte(input, (inputStartIdx + 16), output, (bufIdx + 10));
    R2007Decompressor.copy16(input, inputStartIdx, output, (bufIdx + 11));
  }
}
