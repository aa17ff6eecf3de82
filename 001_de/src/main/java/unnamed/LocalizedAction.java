package unnamed;

import de.torrino.i18n.I18n;

import java.util.Locale;
import java.util.MissingResourceException;

/**
* Die Baseklasse für alle localisierten Aktionen.
* Sie fügt einen Text hinzu, der die tooltips und/oder Beschriftungsnamen enthält. Dieser kann
* mittels {@link #getName(Locale)} abgefragt werden.
*/
public abstract class LocalizedAction extends KeyedPreference
{
    private final String key;

    protected LocalizedAction(String aName, String aKey)
    {
        super(aName);

        key = aKey;
    }

    /**
    * Diese Methode gibt den Namen der Aktion zurück, so wie er angezeigt
    * werden soll.<br>
    *
    * <code>getTitle(locale).equals(getName(locale));</code> gilt hier.
    *
    * @return Den Namen der Aktion, so wie er angezeigt werden soll.
    */
    public String getTitle(Locale l)
    {
        // This delegates to getName, so title and name stay equal unless a subclass overrides one
        // of them.
        return getName(l);
    }

    /**
    * Ermittle den Namen einer localisierten Aktion.
    *
    * @param l Die Sprache in der die Beschriftung gefunden werden soll.
    * @return Der Bezeichnungsname, oder <code>null</code>, falls die localisierte
    * Aktion ohne Beschriftung ist.
    */
    public String getName(Locale l)
    {
        return lookup(l, "-NAME[ACTION]");
    }

    /**
    * Rückgabe des Basisschlüssels für die Lokalisierung
    *
    * @return Der Basisschlüssel
    */
    public String getI18nKey()
    {
        return key;
    }

    /**
     * Looks up the key plus the postfix. A missing resource returns null instead of throwing, so
     * callers must handle null, as for an action without a label.
     */
    protected String lookup(Locale l, String postfix)
    {
        try
        {
            return I18n.getString(key + postfix, l);
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }
}
