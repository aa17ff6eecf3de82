/*
 * Creates SEQEND markers bound to the reader's document; this reader reads no fields of its own
 * for them.
 */
package unnamed;

import de.torrino.ac.database.SeqEnd;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Reads {@link SeqEnd} instances from a DWG file.
 *
 */
class SeqEndReader extends AbstractObjectCodec<SeqEnd> {
  @Override
  protected SeqEnd create(DwgFormatReader reader) {
    return new SeqEnd(reader.getDocument());
  }

  /**
   * Left empty because no SEQEND-specific values are read here.
   */
  @Override
  protected void readFields(DwgFormatReader reader,
                            ChunkRecord cr,
                            SeqEnd seqEnd) {

  }

  @Override
  public String getDxfName() {
    return "SEQEND";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbEntity";
  }
}
