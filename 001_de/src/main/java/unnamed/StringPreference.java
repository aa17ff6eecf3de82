package unnamed;

/**
 * A stored preference holding a String, which can be observed for changes.
 */
public interface StringPreference extends ValueHolder<String>, StoredPreference
{}
