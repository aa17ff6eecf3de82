package de.torrino.ac.database;

/**
 * NameChangeListener2 interface - gets notified when a name is added to or removed from a {@link Tag}
 */
public interface NameChangeListener2<T>
{
    /**
     * This is called when the entry named {@code name} was added
     */
    void onNameAdded(Tag<? extends T> source, String name);

    /**
     * This is called when the entry named {@code name} was removed
     */
    void onNameRemoved(Tag<? extends T> source, String name);
}
