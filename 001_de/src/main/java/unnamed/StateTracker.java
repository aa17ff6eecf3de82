package unnamed;

import java.util.HashMap;

import net.java.balloontip.BalloonTip;

/**
 * Dieses Objekt sammelt alle Statusvariablen,
 * die f\u00FCr die Sichtbarkeit der Komponente bezeichnend sind.
 */
public class StateTracker
{
    final BalloonTip popup;
    HashMap<String, Boolean> flags;

    protected StateTracker(BalloonTip tab)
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
     * passt den Status des
     * BalloonTips an die Einstellungen an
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
                popup.setVisible(false);
                return;
            }
        }
        popup.setVisible(true);
    }
}
