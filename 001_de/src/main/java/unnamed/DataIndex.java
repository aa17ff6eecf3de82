package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;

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

  /**
   * Consumes three unsigned ints, in the same order as the fields.
   */
  public DataIndex(final DwgFormatReader bitFormat) {
    this.segmentIndex = bitFormat.readUnsignedInt();
    this.localOffset = bitFormat.readUnsignedInt();
    this.schemaIndex = bitFormat.readUnsignedInt();
  }

  /**
   * Logs this entry as a nested block.
   */
  void accept(MessageSink s) {
    s.logWithCallback("Data Index", new DataIndexDescriber(this));
  }
}
