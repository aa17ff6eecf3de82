/*
 * Copies a 26-byte run in reverse block order: byte 25 first, then bytes 17 to 24, then byte 16,
 * and bytes 0 to 15 last.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern26 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    R2007Decompressor.copyByte(input, inputStartIdx + 25, output, bufIdx);
    R2007Decompressor.copy8(input, (inputStartIdx + 17), output, (bufIdx + 1));
    R2007Decompressor.copyByte(input, (inputStartIdx + 16), output, (bufIdx + 9));
    R2007Decompressor.copy16(input, inputStartIdx, output, (bufIdx + 10));
  }
}
