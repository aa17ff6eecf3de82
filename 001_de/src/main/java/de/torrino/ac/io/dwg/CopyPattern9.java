/*
 * Nine bytes: input byte 8 first, then the 8 bytes from the start at output offset 1.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern9 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    R2007Decompressor.copyByte(input, inputStartIdx + 8, output, bufIdx);
    R2007Decompressor.copy8(input, inputStartIdx, output, (bufIdx + 1));
  }
}
