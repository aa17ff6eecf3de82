/*
 * Ties entities to one fixed handle: connectEntity renders the entity through an
 * EntityWriterVisitor bound to the reader and that handle, and resolveValue returns the handle.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgFormatReader;

public class ObjectLoaderAdapter implements EntityConnector {
  private final Handle collection;

  ObjectLoaderAdapter(Handle collection) {
    this.collection = collection;
  }

  @Override
  public void connectEntity(DwgFormatReader reader, AcadEntity<?> entity) {
    entity.render(new EntityWriterVisitor(reader, collection));
  }

  @Override
  public Handle resolveValue(Document document) {
    // Checked only when assertions are enabled; the handle must belong to the document passed in.
    assert document == collection.getDocument();
    return collection;
  }
}
