/*
 * Reads ENDBLK objects, which are marked with the AcDbBlockEnd subclass. The base class reads the
 * common entity data and registers the handle.
 */
package unnamed;

import de.torrino.ac.database.BlockEnd;
import de.torrino.ac.io.dwg.DwgFormatReader;

class BlockEndReader extends AbstractObjectCodec<BlockEnd> {
  @Override
  public String getDxfName() {
    return "ENDBLK";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbBlockEnd";
  }

  @Override
  protected BlockEnd create(DwgFormatReader reader) {
    return new BlockEnd(reader.getDocument());
  }

  /**
   * Reads nothing beyond what the base class has already consumed from the stream.
   */
  @Override
  protected void readFields(DwgFormatReader reader, ChunkRecord chunk, BlockEnd blockEnd) {
  }
}
