/*
 * Entity that holds a list of object handles and exposes it as a Collection. These paths go
 * through insertSorted, so the list stays in descending handle order: add, addAll, 330 groups read
 * from DXF once their objects resolve, and copying. Remove and retain act on the list directly.
 * Writing emits the common fields, then one 330 reference per handle in list order.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.Document;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * Buffer of object handles.
 * The handles are maintained sorted.
 */
public class IdBuffer extends EntityBase implements Collection {
  private final List<Handle> ids = new LinkedList<Handle>();

  public IdBuffer(Document document) {
    super(document);
  }

  @Override
  protected void copyFrom(DbObject s, CopyContext k) {
    super.copyFrom(s, k);
    IdBuffer source = (IdBuffer) s;
    // Each source handle is mapped with DontCreate, and the listener inserts the mapped handle
    // into this buffer.
    for (Handle c : source.ids)
      k.copyObject(c, CreateMode.DontCreate, new IdBufferAddListener(this));
  }

  public IdBuffer newInstanceOwner(Document db) {
    return null;
  }

  protected IdBuffer createInstance(Document db) {
    return new IdBuffer(db);
  }

  @Override
  public void accept(Visitor ov) {
    ov.visit(this);
  }

  @Override
  public boolean onString(short code, String value, ReadContext nc) {
    // Handles are collected only while the context's section name is empty. A zero handle is
    // ignored, and others are inserted when the reader resolves them.
    if ("".equals(nc.getSectionName())) {
      switch (code) {
        case 330:
          long larg = Handle.parse(value);
          if (larg != 0L) {
            nc.awaitObject(larg, new IdBufferAddCallback(this));
          }
          break;
      }
    }
    // The group is still passed to super.onString, whose result is returned.
    return super.onString(code, value, nc);
  }

  @Override
  public void visitTable(CountingWriter v) {
    writeFields(v);
    for (Handle c : ids)
      v.writeReference(330, c);
  }

  @Override
  protected boolean isSupported(de.torrino.autocad.DrawingVersion after) {
    return after.isR13OrLater();
  }

  @Override
  public String getTypeName() {
    return "IDBUFFER";
  }

  @Override
  public String getSubclassMarker() {
    // IdBuffers have no class name at all.
    return "";
  }

  @Override
  public int size() {
    return ids.size();
  }

  @Override
  public boolean isEmpty() {
    return ids.isEmpty();
  }

  @Override
  public boolean contains(Object o) {
    return ids.contains(o);
  }

  @Override
  public Iterator<Handle> iterator() {
    return ids.iterator();
  }

  @Override
  public Object[] toArray() {
    return ids.toArray();
  }

  @Override
  public Object[] toArray(Object[] a) {
    return ids.toArray(a);
  }

  public boolean insertSorted(Handle c) {
    // insert before the first handle which compares lower
    ListIterator<Handle> it = ids.listIterator();
    // The scan stops at the first handle smaller than c and steps back so add lands before it.
    // With no such handle, including an empty list, c goes at the end. Inserting 4 into [5, 3, 1]
    // gives [5, 4, 3, 1], and an equal handle lands after the existing ones.
    while (it.hasNext()) {
      Handle h = it.next();
      if (h.compareTo(c) < 0) {
        it.previous();
        break;
      }
    }
    it.add(c);
    return true;
  }

  @Override
  public boolean remove(Object o) {
    return ids.remove(o);
  }

  @Override
  public boolean containsAll(Collection c) {
    return ids.containsAll(c);
  }

  @Override
  public boolean addAll(Collection c) {
    for (Handle h : (Collection<Handle>) c)
      insertSorted(h);
    return true;
  }

  @Override
  public boolean removeAll(Collection c) {
    return ids.removeAll(c);
  }

  @Override
  public boolean retainAll(Collection c) {
    return ids.retainAll(c);
  }

  @Override
  public void clear() {
    ids.clear();
  }

  @Override
  public Severity getPersistence() {
    return Severity.Venial;
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
    return super.getPropertyKeys();
  }

  @Override
  protected DbObject newCopy(Document to) {
    return createInstance(to);
  }

  @Override
  public DbObject newObject(Document to) {
    return newInstanceOwner(to);
  }

  @Override
  public boolean add(Object o) {
    return insertSorted((Handle) o);
  }
}
