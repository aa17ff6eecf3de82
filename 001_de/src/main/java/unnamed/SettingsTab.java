package unnamed;

import java.beans.PropertyChangeListener;
import java.util.prefs.Preferences;

/**
* Fasst mehrere {@link StoredPreference}s zusammen, die gemeinsam
* geladen und gespeichert werden.
*/
public class SettingsTab implements StoredPreference
{
    /**
     * Kept as passed. Load, save and listener registration visit the parts in this order.
     */
    private final StoredPreference[] parts;

    /**
    * Konstruktor.
    *
    * @param parts die zusammengefassten Einstellungen
    */
    public SettingsTab(StoredPreference... parts)
    {
        this.parts = parts;
    }

    @Override
    public void load(Preferences p)
    {
        for (StoredPreference part : parts)
        {
            // Every part gets the same Preferences node, so their keys must not collide.
            part.load(p);
        }
    }

    @Override
    public void save(Preferences p)
    {
        for (StoredPreference part : parts)
        {
            part.save(p);
        }
    }

    /**
    * Meldet den Listener bei jeder der zusammengefassten Einstellungen an.
    */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener aListener)
    {
        for (StoredPreference part : parts)
        {
            // A change in any part reaches the listener once per registration.
            part.addPropertyChangeListener(aListener);
        }
    }
}
