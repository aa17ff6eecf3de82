/*
 * Writes 29 bytes: the single byte at 28 comes first, then 4 bytes from 24 and 8-byte blocks from
 * 16, 8 and 0.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern29 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    R2007Decompressor.copyByte(input, inputStartIdx + 28, output, bufIdx);
    R2007Decompressor.copy4(input, (inputStartIdx + 24), output, (bufIdx + 1));
    R2007Decompressor.copy8(input, (inputStartIdx + 16), output, (bufIdx + 5));
    R2007Decompressor.copy8(input, (inputStartIdx + 8), output, (bufIdx + 13));
    R2007Decompressor.copy8(input, inputStartIdx, output, (bufIdx + 21));
  }
}
