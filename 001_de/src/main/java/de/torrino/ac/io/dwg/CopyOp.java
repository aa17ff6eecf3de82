/*
 * Moves one literal run from input to output in a fixed byte order.
 */
package de.torrino.ac.io.dwg;

interface CopyOp {

    void transform(byte[] input, int inputStartIdx, byte[] output, int bufIdx);
}
