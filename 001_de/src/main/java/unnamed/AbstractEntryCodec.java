package unnamed;

import de.torrino.ac.database.EntityBase;
import de.torrino.ac.database.ObjectsSection;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

abstract class AbstractEntryCodec<T extends EntityBase> implements DwgObjectReader {
  protected abstract T create(DwgFormatReader reader);

  protected abstract void readFields(DwgFormatReader reader, T entity) throws IOException;

  @Override
  public void read(DwgFormatReader reader, ChunkRecord chunk) throws IOException {
    EntityBase dwgEntry = create(reader);
    chunk.setValue(dwgEntry);
    // The common object record comes before the type-specific fields in the stream, so this order
    // must stay.
    DwgObjectDispatcher.readEntityRecord(reader, new DwgObjectAdapter(reader, dwgEntry), chunk);

    readFields(reader, (T) dwgEntry);
    // Registration and attachment happen only after a full read; an IOException leaves the object
    // out of the objects section.
    reader.registerObject(dwgEntry.getHandle());
    ObjectsSection objectsSection = reader.getDocument().getObjects();
    assert objectsSection != null;
    attachToOwner(reader, objectsSection, (T) dwgEntry);
  }

  /**
   * By default the object is offered to the objects section, which keeps the first dictionary as
   * its root dictionary; subclasses may override to attach it elsewhere.
   */
  protected void attachToOwner(DwgFormatReader reader, ObjectsSection objectsSection, T dwgEntry) {
    objectsSection.setRootDictionary(dwgEntry);
  }

  @Override
  public Priority getPriority() {
    return Priority.Lowest;
  }
}
