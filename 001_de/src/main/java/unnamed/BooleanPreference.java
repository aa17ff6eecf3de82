/*
 * Stored preference with a Boolean value that can be observed.
 */
package unnamed;

public interface BooleanPreference extends ValueHolder<Boolean>, StoredPreference
{}
