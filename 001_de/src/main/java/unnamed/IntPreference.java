/*
 * Fixed integer choice among preference options. save stores the value under a given name, and
 * load reports whether the stored value equals it.
 */
package unnamed;

import java.util.prefs.Preferences;

/**
* Eine Darstellung für Ganzzahlen.<br>
* Nutzt die lokalisierte Schlüssel NAME, DESCR und ICON nach <code>key</code>, wie diese Klasse
* initialisiert wurde.
*/
public class IntPreference extends LocalizedPreferenceItem<Integer>
{
    private final int value;
    private final Integer boxedValue;

    public IntPreference(String key, int aValue)
    {
        super(key);

        value = aValue;
        // Boxed once, so getValue returns the same Integer object on every call.
        boxedValue = new Integer(aValue);
    }

    @Override
    public void save(Preferences p, String name)
    {
        p.putInt(name, value);

    }

    @Override
    public boolean load(Preferences p, String name)
    {
        // The default value + 1 never matches when the key is missing. For Integer.MAX_VALUE it
        // wraps to Integer.MIN_VALUE, which still differs.
        return value == p.getInt(name, value + 1);
    }

    @Override
    public Integer getValue()
    {
        return boxedValue;
    }

    @Override
    public double doubleValue()
    {
        return value;
    }

    @Override
    public float floatValue()
    {
        return value;
    }

    @Override
    public int intValue()
    {
        return value;
    }

    @Override
    public long longValue()
    {
        return value;
    }
}
