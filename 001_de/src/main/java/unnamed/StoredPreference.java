package unnamed;

import java.util.prefs.Preferences;

/**
* Ein spezielles Objekt, das persitent gespeichert wird.
*/
public interface StoredPreference extends PropertyChangeSource
{
    /**
    * Einlesen der Daten aus dem Preferenceobjekt.
    *
    * @param p Pr\u00E4ferenceobjekt, wird nur ausgelesen
    */
    public void load(Preferences p);

    /**
    * Speichern der Daten in ein Pr\u00E4ferenceobjekt.
    *
    * @param p Preferenceobjekt, wird ver\u00E4ndert
    */
    public void save(Preferences p);
}
