package de.torrino.ac.database;

/**
 * Adds the copy of an object to the copied id set.
 */
final class IdSetCopier<E extends DbObject<E>> implements ObjectCopier {
  private final IdSet<E> set;
  private final Class<?> type;

  IdSetCopier(IdSet<E> set, Class<?> type) {
    this.set = set;
    this.type = type;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void copyTo(Handle source, Handle copy) {
    // The copy is looked up as the source object's class; a null result adds nothing, so that
    // object is left out.
    final Object object = copy.getObject(type);
    if (object != null)
      set.add((E) object);
  }
}
