/*
 * An eight-byte run handed straight to copy8.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern8 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    R2007Decompressor.copy8(input, inputStartIdx, output, bufIdx);
  }
}
