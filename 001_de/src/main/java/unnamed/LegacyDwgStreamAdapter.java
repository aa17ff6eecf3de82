package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Variant which reads short codes and short values as 32-bit integers.
 *
 */
class LegacyDwgStreamAdapter extends DwgStreamAdapter {
  public LegacyDwgStreamAdapter(DwgFormatReader reader) {
    super(reader);
  }

  @Override
  public short readGroupCode() {
    // Reads 32 bits and keeps only the low 16, so 70000 becomes 4464.
    return (short)readInt();
  }

  @Override
  public short readShort() {
    // Truncated like readGroupCode: the full 32-bit int is consumed and only the low 16 bits
    // survive.
    return (short)super.readInt();
  }
}
