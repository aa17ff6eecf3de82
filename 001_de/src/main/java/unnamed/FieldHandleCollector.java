/*
 * Resolves a handle to a child FieldEntity and adds it to the parent field's child list.
 */
package unnamed;

import de.torrino.ac.database.FieldEntity;
import de.torrino.ac.database.Handle;
import de.torrino.util.debug.Debug;

class FieldHandleCollector implements ObjectResolver {
  final FieldEntity field;

  final FieldReader owner;

  FieldHandleCollector(FieldReader fieldReader, FieldEntity fieldEntity) {
    owner = fieldReader;
    field = fieldEntity;
  }

  @Override
  public void resolve(Handle handle) {
    FieldEntity fieldEntity = handle.getObject(FieldEntity.class);
    // A handle whose object is not a FieldEntity only produces a debug message here.
    if (fieldEntity == null) {
      Debug.c("Not a FIELD: %0", handle.toString());
    }

    field.getChildFields().add(fieldEntity);
  }
}
