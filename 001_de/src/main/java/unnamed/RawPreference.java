package unnamed;

/**
* Basisinterface für gespeicherte Preferences mit einem Wert.
*/
public interface RawPreference extends ValueHolder, StoredPreference
{}
