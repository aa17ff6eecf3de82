/*
 * Template for readers of drawing entities: it creates the entity, reads the common entity data
 * through EntitySink, lets the subclass read its own fields, and then registers the entity's
 * handle with the reader.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

abstract class AbstractObjectCodec<T extends AcadEntity> implements DwgObjectReader {
  protected abstract T create(DwgFormatReader reader);

  protected abstract void readFields(DwgFormatReader reader, ChunkRecord chunk, T entity) throws IOException;

  @Override
  public void read(DwgFormatReader reader, ChunkRecord chunk) throws IOException {
    AcadEntity acadEntity = create(reader);
    chunk.setValue(acadEntity);
    DwgObjectDispatcher.readEntity(reader, new EntitySink(reader, acadEntity), chunk);
    readFields(reader, chunk, (T) acadEntity);
    reader.registerObject(acadEntity.getHandle());
  }

  @Override
  public Priority getPriority() {
    return Priority.Lowest;
  }
}
