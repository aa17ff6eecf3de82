package unnamed;

import java.util.HashMap;

/**
 * Dieses Objekt sammelt alle Statusvariablen,
 * die f\u00FCr die Sichtbarkeit der Komponente bezeichnend sind.
 */
public class StateTracker
{
    final FadingComponent popup;
    HashMap<String, Boolean> flags;

    protected StateTracker(FadingComponent tab)
    {
        popup = tab;
        flags = new HashMap<String, Boolean>();
    }

    /**
     * setzt eine statusvariable auf true oder false
     */
    public void setFlag(String key, Boolean flag)
    {
        // Each change re-evaluates readiness immediately.
        flags.put(key, flag);
        refresh();
    }

    /**
     * passt den Status der
     * FadingComponent an die Einstellungen an
     */
    public void refresh()
    {
        // Ready only when every flag is true, and also ready when no flags exist. A null flag
        // would throw on unboxing.
        for (Boolean booleanFlag : flags.values())
        {
            // falsch ist einfach falsch ;)
            if (!booleanFlag)
            {
                popup.setReady(false);
                return;
            }
        }
        popup.setReady(true);
    }
}
