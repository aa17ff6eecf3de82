package unnamed;

import de.torrino.ac.io.dwg.DwgBitReader;
import de.torrino.ac.io.dwg.DumpTarget;

/**
 * An entry of the data index.
 */
class DataIndex {
  /** Index of the segment holding the data */
  final int segmentIndex;

  /** Local offset within the segment */
  final int localOffset;

  /** Schema index */
  final int schemaIndex;

  public DataIndex(final DwgBitReader bitFormat) {
    this.segmentIndex = bitFormat.readInt();
    this.localOffset = bitFormat.readInt();
    this.schemaIndex = bitFormat.readInt();
  }

  void describe(DumpTarget s) {
    s.addChild("Data Index", new DataIndexDescriber(this));
  }
}
