/*
 * Presents the objects of an AcDictionary as a Collection and a NamedCollection of type T, keyed
 * by each object's name. Size and lookups read the dictionary's entry map directly, while
 * iteration and array conversion go through a copied list, converting entries to T with the stored
 * class. Adding and removing keep a soft-owner link in step: added objects get the dictionary as
 * soft owner, and objects removed by object, by name or through clear get it reset to null.
 * retainAll is not supported.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * View on a {@link AcDictionary} as {@link Collection} and {@link NamedCollection}.
 * <br>
 *
 */
public class UniqueDictionaryView<T extends AcHandledObject<T> & NamedObject> implements NamedCollection<T> {
    @NotNull
    private final AcDictionary dict;
    /**
     * Class used to convert dictionary entries to T in asList and in the name-based get and
     * remove.
     */
    @NotNull
    private final Class<T>     type;

    public UniqueDictionaryView(@NotNull final AcDictionary dict, @NotNull final Class<T> type) {
        this.dict = dict;
        this.type = type;
    }

    //-------------------------------------------------------------------------------- plain Collection contract

    @Override
    public int size() {
        return dict.getEntryMap().size();
    }

    @Override
    public boolean isEmpty() {
        return dict.getEntryMap().isEmpty();
    }

    @Override
    public boolean contains(final Object o) {
        // The argument must be a NamedObject, or the cast throws ClassCastException. An entry
        // counts only if it holds this very object, so a different object with the same name gives
        // false.
        final NamedObject namedObject = (NamedObject) o;
        final AcDictionary.Entry entry = dict.getEntryMap().get(namedObject.getName());
        if (entry == null) {
            return false;
        } else {
            return entry.getObject() == o;
        }
    }

    @Override
    @NotNull
    public Iterator<T> iterator() {
        // simplifying contract implementation by taking some memory
        // (& performance due to extra ref evaluations) burden for this.
        return asList().iterator();
    }

    @NotNull
    private ArrayList<T> asList() {
        return Types.map(new ArrayList<>(size()), dict.getEntryMap().values(), entry -> entry.getObjectAs(type), null);
    }

    @Override
    @NotNull
    public Object[] toArray() {
        return asList().toArray();
    }

    @NotNull
    @Override
    public <T1> T1[] toArray(@NotNull final T1[] a) {
        return asList().toArray(a);
    }

    @Override
    public boolean add(final T t) {
        // The entry is hard-owned only when the dictionary is a hard owner, and true is returned
        // regardless of what addEntry did with the name.
        dict.addEntry(t.getName(), t, /* hard */ dict.isHardOwner());
        t.setSoftOwner(dict);
        return true;    // we don't know better at this point...
    }

    @Override
    public boolean remove(final Object o) {
        // Returns false when the object has no name in the dictionary or nothing is removed under
        // that name.
        final String key = dict.getNameOf((AcHandledObject<?>) o);
        if (key == null) {
            return false;
        }
        final AcHandle handle = dict.removeEntry(key);
        if (handle == null) {
            return false;
        } else {
            handle.getObject().setSoftOwner(null);
            return true;
        }
    }

    @Override
    public boolean containsAll(@NotNull final Collection<?> c) {
        // simplifying contract implementation by taking some memory
        // (& performance due to temp ArrayList creation) burden for this.
        return asList().containsAll(c);
    }

    @Override
    public boolean addAll(@NotNull final Collection<? extends T> c) {
        boolean result = false;
        for (AcHandledObject<?> obj : c) {
            // Each element is cast unchecked; since add returns true, the result is true for any
            // non-empty collection.
            result |= add((T) obj);
        }
        return result;
    }

    @Override
    public boolean removeAll(@NotNull final Collection<?> c) {
        boolean  result = false;
        for (Object obj : c) {
            result |= remove(obj);
        }
        return result;
    }

    @Override
    public boolean retainAll(@NotNull final Collection<?> c) {
        // we simply have no idea what's in the collection to be retained,
        // so this operation is not supported.
        throw new UnsupportedOperationException("No retainAll() for UniqueDictionaryView");
    }

    @Override
    public void clear() {
        // un-own all dict objects first to not lose dict...
        for (AcDictionary.Entry entry : dict.getEntries()) {
            final AcHandle handle = entry.getHandle();
            if (handle != null) {
                handle.getObject().setSoftOwner(null);
            }
        }
        dict.clear();
    }

    //-------------------------------------------------------------------------------- NamedCollection contract

    @Nullable
    @Override
    public T get(@NotNull final String name) {
        return dict.getObjectAs(name, type);
    }

    @Nullable
    @Override
    public T remove(@NotNull final String name) {
        // Returns null for an unknown name; otherwise it clears the removed object's soft owner
        // and returns the object converted to T.
        final AcHandle handle = dict.removeEntry(name);
        if (handle == null) {
            return null;
        } else {
            handle.getObject().setSoftOwner(null);
            return handle.getObjectAs(type);
        }
    }

    @Override
    @NotNull
    public Set<String> nameSet() {
        return dict.keySet();
    }
}
