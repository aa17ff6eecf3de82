/*
 * Five bytes: input byte 4 goes first, then the 4 bytes from the start.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern5 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    R2007Decompressor.copyByte(input, inputStartIdx + 4, output, bufIdx);
    R2007Decompressor.copy4(input, inputStartIdx, output, (bufIdx + 1));
  }
}
