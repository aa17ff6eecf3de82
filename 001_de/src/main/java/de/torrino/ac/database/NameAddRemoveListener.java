package de.torrino.ac.database;

/**
 * NameAddRemoveListener interface - gets notified when a name is added to or removed from a {@link Tag}
 */
public interface NameAddRemoveListener<T>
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
