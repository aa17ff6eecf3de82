/*
 * Seven bytes: bytes 5 and 6 via copySwapped2, then bytes 1 to 4, and byte 0 at output offset 6.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern7 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    R2007Decompressor.copySwapped2(input, inputStartIdx + 5, output, bufIdx);
    R2007Decompressor.copy4(input, (inputStartIdx + 1), output, (bufIdx + 2));
    R2007Decompressor.copyByte(input, inputStartIdx, output, (bufIdx + 6));
  }
}
