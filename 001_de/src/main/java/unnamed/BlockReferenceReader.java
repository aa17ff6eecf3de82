/*
 * Reads ACIDBLOCKREFERENCE entities. It reuses the insert layout from AbstractInsertReader and
 * then resolves one extra handle to the viewport the reference belongs to.
 */
package unnamed;

import de.torrino.ac.database.IdBlockReference;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class BlockReferenceReader extends AbstractInsertReader<IdBlockReference> {
  @Override
  protected IdBlockReference create(DwgFormatReader reader) {
    return new IdBlockReference(reader.getDocument());
  }

  @Override
  protected void readFields(DwgFormatReader reader, ChunkRecord chunk, IdBlockReference idBlockReference) throws IOException {
    // The insert fields must be read first, so that the viewport reference follows them in the
    // stream.
    super.readFields(reader, chunk, idBlockReference);
    reader.resolveReference(idBlockReference.getHandle().getValue(), new BlockReferenceViewportCollector(this, reader, idBlockReference));
  }

  @Override
  public String getDxfName() {
    return "ACIDBLOCKREFERENCE";
  }

  @Override
  public String getSubclassMarker() {
    return "AcIdBlockReference";
  }
}
