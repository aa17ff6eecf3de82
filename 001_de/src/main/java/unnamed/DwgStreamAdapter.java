/*
 * Adapts a DWG reader to the RegionReader interface so that visual style property handlers can
 * pull typed values straight from the DWG bit stream, with each call consuming the next value in
 * stream order.
 */
package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.RegionReader;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

/**
 * Reads visual style property values directly from a DWG reader.
 *
 */
class DwgStreamAdapter implements RegionReader {
  private final DwgFormatReader reader;

  public DwgStreamAdapter(DwgFormatReader reader) {
    this.reader = reader;
  }

  @Override
  public boolean atEnd() {
    // Each call consumes one bit from the stream, so asking whether the end is reached also
    // advances the reader.
    return reader.readBit();
  }

  @Override
  public short readGroupCode() {
    // The group code is a single char from the stream, widened to short.
    return (short)reader.readChar();
  }

  @Override
  public short readShort() {
    return reader.readShort();
  }

  @Override
  public int readInt() {
    return reader.readSignedInt();
  }

  @Override
  public double readDouble() {
    return reader.readDouble();
  }

  @Override
  public Colour readColour() throws IOException {
    return reader.readColorValue();
  }

  @Override
  public String readString() throws IOException {
    return reader.readStringValue();
  }
}
