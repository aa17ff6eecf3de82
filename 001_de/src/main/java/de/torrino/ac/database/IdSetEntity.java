/*
 * Base for entities that hold a set of objects of one class, read and written as 330 groups in the
 * AcDbIdSet section. Reading only gathers raw handles into a per-entity list kept in the read
 * context. A finalizer registered on the first handle turns that list into the set later.
 * Activation clears the set and deactivation releases it.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

import java.util.LinkedList;
import java.util.List;

import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

public abstract class IdSetEntity<T extends IdSetEntity<T, E>, E extends DbObject<E>> extends EntityBase<T> {

  IdSet<E> idSet;

  final Class<E> entityClass;

  /**
   * Constructor.
   * @param database owning document
   * @param entityClass class of the objects contained in the id set
   */
  protected IdSetEntity(Document database, Class<E> entityClass) {
    super(database);
    this.entityClass = entityClass;
    idSet = new IdSet<E>(database);
  }

  @Override
  protected void copyFrom(DbObject<?> source, CopyContext context) {
    super.copyFrom(source, context);
    IdSetEntity other = (IdSetEntity) source;
    idSet = new IdSet<E>(other.idSet, context);
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbIdSet";
  }

  public IdSet<E> getIdSet() {
    return idSet;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean onString(short code, String value, ReadContext nc) {
    switch (code) {
      case 330:
        // The first handle creates the context list and registers the loader once, and later
        // handles reuse that list. A zero handle is consumed but not recorded.
        if (nc.isSectionNamed("AcDbIdSet")) {
          Long id = Handle.parse(value);
          List<Long> ids = (List<Long>) nc.getExtra(getIdSetKey());
          if (ids == null) {
            nc.putExtra(getIdSetKey(), ids = new LinkedList<Long>());
            nc.addFinalizer(new IdSetLoader(this, nc));
          }
          if (id != 0L)
            ids.add(id);
          return true;
        }
    }
    return super.onString(code, value, nc);
  }

  final String getIdSetKey() {
    return "IdSetValues" + getLineNumber();
  }

  @Override
  public void visitTable(CountingWriter v) {
    writeFields(v);
    for (DbObject<?> e : idSet)
      v.writeEntityRef(330, e);
  }

  @Override
  protected void onActivate() {
    super.onActivate();
    idSet.clear();
  }

  @Override
  protected void onDeactivate() {
    idSet.release();
    super.onDeactivate();
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
    return super.getPropertyKeys();
  }

  @Override
  public Severity getPersistence() {
    return Severity.Venial;
  }
}
