/*
 * Base for preference items whose name, description and icon come from localized resources, found
 * by the key plus a fixed suffix. As a Number, subclasses also supply the numeric conversions.
 */
package unnamed;

import de.torrino.i18n.I18n;

import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
* Baseklasse für alle Prefernce-Objekte deren Name,
* Beschreibung und Symbol mittels Lokalisierung einsehbar sein soll.
*/
abstract class LocalizedPreferenceItem<E> extends Number implements PreferenceItem<E>
{
    private final String key;

    protected LocalizedPreferenceItem(String aKey)
    {
        this.key = aKey;
    }

    @Override
    public String getName(Locale locale)
    {
        return I18n.getString(key + "-NAME[ACTION]", locale);
    }

    @Override
    public String getDescription(Locale locale)
    {
        // With no description text, the localized name is returned instead.
        String s = Messages.localize(key + "-DESCR[ACTION]", locale);

        return (s != null)
               ? s
               : getName(locale);
    }

    @Override
    public Icon getIcon(Locale locale)
    {
        String s = Messages.localize(key + "-ICON[ACTION]", locale);

        // A missing icon key yields no icon; otherwise the text names a resource opened through
        // Settings.getResource.
        return (s != null)
               ? new ImageIcon(Settings.getResource(s))
               : null;
    }
}
