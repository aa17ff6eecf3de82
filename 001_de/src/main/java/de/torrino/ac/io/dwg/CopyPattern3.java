/*
 * A three-byte run copied through copyReversed3 with no other reordering.
 */
package de.torrino.ac.io.dwg;

final class CopyPattern3 implements CopyOp {
  @Override
  public void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx) {
    R2007Decompressor.copyReversed3(input, inputStartIdx, output, bufIdx);
  }
}
