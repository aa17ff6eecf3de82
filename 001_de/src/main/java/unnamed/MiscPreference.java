package unnamed;

/**
* Basisinterface für sonstige Preferences, die sich nicht in den anderen Rahmen einfügen.
*/
public interface MiscPreference extends StoredPreference
{}
