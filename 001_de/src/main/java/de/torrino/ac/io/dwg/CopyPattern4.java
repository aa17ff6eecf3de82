/*
 * A four-byte run passed straight to copy4.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern4 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    R2007Decompressor.copy4(input, inputStartIdx, output, bufIdx);
  }
}
