/*
 * Six bytes: byte 5 first, bytes 1 to 4 next, and byte 0 last at output offset 5.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern6 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    R2007Decompressor.copyByte(input, inputStartIdx + 5, output, bufIdx);
    R2007Decompressor.copy4(input, (inputStartIdx + 1), output, (bufIdx + 1));
    R2007Decompressor.copyByte(input, inputStartIdx, output, (bufIdx + 5));
  }
}
