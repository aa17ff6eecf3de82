/*
 * Reads IDBUFFER objects: one leading char, a count, and that many handle references that are
 * collected into the buffer.
 */
package unnamed;

import de.torrino.ac.database.IdBuffer;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class IdBufferReader extends AbstractEntryCodec<IdBuffer> {
  @Override
  protected IdBuffer create(DwgFormatReader reader) {
    return new IdBuffer(reader.getDocument());
  }

  @Override
  protected void readFields(DwgFormatReader reader, IdBuffer idBuffer) throws IOException {
    long handleValue = idBuffer.getHandle().getValue();
    // This char is consumed only to move past it. Its value is not kept.
    reader.readChar();
    int count = reader.readSignedInt();
    // One collector serves every reference, since it holds only the target buffer.
    IdBufferHandleCollector idBufferHandleCollector = new IdBufferHandleCollector(this, idBuffer);
    for (int i = 0; i < count; i++) {
      reader.resolveReference(handleValue, idBufferHandleCollector);
    }
  }

  @Override
  public String getDxfName() {
    return "IDBUFFER";
  }

  @Override
  public String getSubclassMarker() {
    return "";
  }
}
