/*
 * Stands in as a named collection that always reports itself empty: size is 0, name lookups return
 * null, and iteration goes through EmptyVersionIterator. add throws AcRuntimeException with the
 * document's version, so the owning document is kept only for that message.
 */
package de.torrino.autocad;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.NamedCollection;

import java.util.AbstractCollection;
import java.util.Iterator;

class EmptyVersionList<T> extends AbstractCollection<T> implements NamedCollection<T> {
    final Document document;

    EmptyVersionList(Document document) {
        this.document = document;
    }

    @Override
    public Iterator<T> iterator() {
        return new EmptyVersionIterator<T>(this);
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public boolean add(T o) {
        throw new AcRuntimeException("err!UnsupportedOperationForVersion", document.getVersion());
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public T getByName(String name) {
        return null;
    }
}
