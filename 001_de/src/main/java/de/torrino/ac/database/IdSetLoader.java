package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.List;

import unnamed.ReadContext;

/**
 * Resolves collected handles into objects once reading is done.
 */
class IdSetLoader implements Runnable {
  final ReadContext reader;
  final IdSetEntity idSetOwner;

  IdSetLoader(IdSetEntity idSetOwner, ReadContext reader) {
    this.idSetOwner = idSetOwner;
    this.reader = reader;
  }

  @Override
  public void run() {
    List<Long> ids = (List<Long>) reader.getExtra(idSetOwner.getIdSetKey());
    if (ids != null) {
      for (Long l : ids) {
        Handle h = reader.findObject(l);
        if (h == null) {
          Debug.d("No object with handle %0", Handle.format(l));
          // Stops at the first unresolved handle; entries already added stay, later ones are
          // skipped.
          return;
        }
        // Objects of the wrong class also end loading early.
        DbObject e = (DbObject) h.getObject(idSetOwner.entityClass);
        if (e == null) {
          Debug.d("Incorrect type of object for %0: %1", this, h.describe());
          return;
        }
        idSetOwner.idSet.add(e);
      }
    }
  }

}
