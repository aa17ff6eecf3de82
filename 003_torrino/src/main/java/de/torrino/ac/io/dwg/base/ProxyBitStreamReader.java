/*
 * Read operations over a bit stream used to decode proxy data, letting decoding code such as the
 * polyline reader depend on this interface rather than a concrete stream.
 */
package de.torrino.ac.io.dwg.base;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;

import java.io.IOException;

public interface ProxyBitStreamReader {
  boolean isR13R14();

  short readBitShort() throws IOException;

  int readBitLong() throws IOException;

  double readBitDouble() throws IOException;

  double readRawDouble() throws IOException;

  @NotNull
  IVector3D readBitVector3D() throws IOException;

  double readBitDoubleWithDefault(double defaultValue) throws IOException;

  short readRawShort() throws IOException;

  int readRawLong() throws IOException;

  long readRawLongLong() throws IOException;
}
