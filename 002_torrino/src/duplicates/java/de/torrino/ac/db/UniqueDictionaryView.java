/*
 * Presents the entries of an AcDictionary as a named collection of T, using each object's name as
 * its dictionary key. Size, lookup and name queries go straight to the dictionary, while iteration
 * and array conversion work on a list rebuilt on every call. Adding makes the dictionary the
 * object's soft owner, and every removal path clears that owner again, so the two must stay paired
 * to keep ownership consistent.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class UniqueDictionaryView<T extends AcHandledObject<T> & NamedObject> implements NamedCollection<T>
{
    @NotNull
    private final AcDictionary dict;
    @NotNull
    private final Class<T> type;


    public UniqueDictionaryView(@NotNull AcDictionary dict, @NotNull Class<T> type)
    {
        this.dict = dict;
        this.type = type;
    }

    @Override
    public int size()
    {
        return dict.getEntryMap().size();
    }

    @Override
    public boolean isEmpty()
    {
        return dict.getEntryMap().isEmpty();
    }

    @Override
    @SuppressWarnings("SuspiciousMethodCalls")
    public boolean contains(Object o)
    {
        // The argument must be a NamedObject. The result is true only when this very instance, not
        // merely an equal one, is stored under its name.
        NamedObject object = (NamedObject) o;
        AcDictionary.Entry entry = dict.getEntryMap().get(object.getName());
        if (entry == null)
        {
            return false;
        }
        return entry.getObject() == o;
    }

    @NotNull
    @Override
    public Iterator<T> iterator()
    {
        return asList().iterator();
    }

    private @NotNull ArrayList<T> asList()
    {
        // Rebuilt from the current entries on every call, with each entry converted by
        // getObjectAs(type).
        return Types.map(new ArrayList<>(size()), dict.getEntryMap().values(), entry -> entry.getObjectAs(type), null);
    }

    @NotNull
    @Override
    public Object[] toArray()
    {
        return asList().toArray();
    }

    @SuppressWarnings("SuspiciousToArrayCall")
    @NotNull
    @Override
    public <T1> T1[] toArray(@NotNull T1[] a)
    {
        return asList().toArray(a);
    }

    @Override
    public boolean add(T o)
    {
        // Entry ownership follows the dictionary's hard-owner setting. The result is always true,
        // so addAll reports a change for any non-empty input.
        dict.addEntry(o.getName(), o, dict.isHardOwner());
        o.setSoftOwner(dict);
        return true;
    }

    @Override
    public boolean remove(Object o)
    {
        // The name comes from the dictionary's own lookup of the object, so an object this
        // dictionary does not hold yields false before anything is removed.
        String objectName = dict.getNameOf((AcHandledObject<?>) o);
        if (objectName == null) return false;
        AcHandle<?> handle = dict.removeEntry(objectName);
        if (handle == null) return false;
        @SuppressWarnings("unchecked") AcHandle<T> t = (AcHandle<T>) handle;
        // Detaches the removed object so it no longer names this dictionary as its soft owner.
        t.getObject().setSoftOwner(null);
        return true;
    }

    @Override
    public boolean containsAll(@NotNull Collection<?> c)
    {
        return asList().containsAll(c);
    }

    @Override
    public boolean addAll(@NotNull Collection<? extends T> c)
    {
        boolean changed = false;
        for (T t: c)
        {
            if (add(t))
            {
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public boolean removeAll(@NotNull Collection<?> c)
    {
        boolean changed = false;
        for (Object o: c)
        {
            if (remove(o))
            {
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public boolean retainAll(@NotNull Collection<?> c)
    {
        // Not supported; every call throws.
        throw new UnsupportedOperationException("No retainAll() for UniqueDictionaryView");
    }

    @Override
    public void clear()
    {
        // Owners are cleared before dict.clear(), because afterwards the entries and their handles
        // can no longer be reached; entries without a handle are skipped.
        for (AcDictionary.Entry entry: dict.getEntries())
        {
            AcHandle<?> handle = entry.getHandle();
            if (handle != null) handle.getObject().setSoftOwner(null);
        }
        dict.clear();
    }



    @Override
    public @Nullable T get(@NotNull String name)
    {
        return dict.getObjectAs(name, type);
    }

    @Override
    public @Nullable T remove(@NotNull String name)
    {
        AcHandle<?> handle = dict.removeEntry(name);
        if (handle == null) return null;
        handle.getObject().setSoftOwner(null);
        return handle.getObjectAs(type);
    }

    @Override
    public @NotNull Set<String> nameSet()
    {
        return dict.keySet();
    }
}
