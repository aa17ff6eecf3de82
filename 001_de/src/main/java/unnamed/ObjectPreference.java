/*
 * Stored preference holding a value of any type through the raw ValueHolder.
 */
package unnamed;

public interface ObjectPreference extends ValueHolder, StoredPreference
{}
