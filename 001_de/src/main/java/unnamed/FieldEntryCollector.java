/*
 * Adds each resolved handle to the field's object id list as a plain Handle. The type of the
 * object it points to is not checked.
 */
package unnamed;

import de.torrino.ac.database.FieldEntity;
import de.torrino.ac.database.Handle;

class FieldEntryCollector implements ObjectResolver {
  final FieldEntity field;

  final FieldReader owner;

  FieldEntryCollector(FieldReader fieldReader, FieldEntity fieldEntity) {
    owner = fieldReader;
    field = fieldEntity;
  }

  @Override
  public void resolve(Handle handle) {
    field.getObjectIds().add(handle);
  }
}
