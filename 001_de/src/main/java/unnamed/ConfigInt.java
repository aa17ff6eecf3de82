/*
 * Holds one integer preference under its key, reads and writes it through java.util.prefs, and
 * reports each real change by calling firePropertyChange with the key, the old value and the new
 * one.
 */
package unnamed;

import java.util.prefs.Preferences;

/**
* Ganzzahlige Voreinstellung ohne Oberfl\u00E4che, etwa die Lage eines Trenners.
*/
public class ConfigInt extends KeyedPreference implements ObservableSetting
{
    private int value;

    public ConfigInt(String key, int init)
    {
        super(key);
        value = init;
    }

    @Override
    public void load(Preferences p)
    {
        // A missing entry keeps the current value.
        setIntValue(p.getInt(getKey(), value));
    }

    @Override
    public void save(Preferences p)
    {
        p.putInt(getKey(), value);
    }

    @Override
    public Integer getValue()
    {
        return value;
    }

    @Override
    public void setValue(Integer v)
    {
        // A null argument throws a NullPointerException when it is unboxed.
        setIntValue(v.intValue());
    }

    @Override
    public void setIntValue(int i)
    {
        // An equal value returns at once, so loading an unchanged entry or setting the same number
        // fires no event.
        if (i != value)
        {
            int old = value;
            value = i;
            firePropertyChange(getKey(), old, i);
        }
    }
}
