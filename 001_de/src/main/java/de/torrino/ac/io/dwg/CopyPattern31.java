/*
 * Writes 31 bytes with the blocks shifted by two: byte 30 first, then 4 bytes from 26 and 8-byte
 * blocks from 18, 10 and 2. Input bytes 0 and 1 go last, via copySwapped2, at output offset 29.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern31 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    R2007Decompressor.copyByte(input, inputStartIdx + 30, output, bufIdx);
    R2007Decompressor.copy4(input, (inputStartIdx + 26), output, (bufIdx + 1));
    R2007Decompressor.copy8(input, (inputStartIdx + 18), output, (bufIdx + 5));
    R2007Decompressor.copy8(input, (inputStartIdx + 10), output, (bufIdx + 13));
    R2007Decompressor.copy8(input, (inputStartIdx + 2), output, (bufIdx + 21));
    R2007Decompressor.copySwapped2(input, inputStartIdx, output, (bufIdx + 29));
  }
}
