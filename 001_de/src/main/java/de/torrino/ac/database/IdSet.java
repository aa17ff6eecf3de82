package de.torrino.ac.database;

import de.torrino.autocad.Document;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An ordered set of references to objects of one document.
 *
 * @param <E> the type of the objects
 */
public class IdSet<E extends DbObject<E>> implements Iterable<E> {
  private final Document document;
  /**
   * Iteration follows insertion order, and adding an object already held leaves the set unchanged
   * and returns false.
   */
  private final Set<E> objects = new LinkedHashSet<E>();

  public IdSet(Document document) {
    this.document = document;
  }

  /**
   * Fills the new set with the copies of the other set's objects, as the copy context maps them;
   * objects without a copy are left out.
   */
  public IdSet(IdSet<E> other, CopyContext context) {
    // The new set belongs to the copy context's document rather than the other set's, so add
    // checks each copy against that document.
    this(context.getDocument());
    for (E object : other.objects)
      context.copyObject(object.getHandle(), CreateMode.DontCreate, new IdSetCopier<E>(this, object.getClass()));
  }

  /**
   * Adds an object; it must belong to the set's document.
   */
  public boolean add(E object) {
    DbObjectBase.checkSameDocument(document, object);
    return objects.add(object);
  }

  public void clear() {
    objects.clear();
  }

  /**
   * Drops all references, so the objects are no longer held by this set.
   */
  public void release() {
    objects.clear();
  }

  @Override
  public Iterator<E> iterator() {
    return objects.iterator();
  }
}
