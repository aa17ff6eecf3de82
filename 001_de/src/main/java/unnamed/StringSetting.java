package unnamed;

import java.util.prefs.Preferences;

/**
* Eine Textvoreinstellung.
*/
public class StringSetting extends KeyedPreference implements StringPreference
{
    private String value;

    public StringSetting(String key)
    {
        super(key);
    }

    @Override
    public void load(Preferences p)
    {
        // A missing entry keeps the current value (null until one is set).
        value = p.get(getKey(), value);
    }

    @Override
    public void save(Preferences p)
    {
        if (null == value)
        {
            // Preferences.put rejects a null value, so a null value removes the key instead.
            p.remove(getKey());
        }
        else
        {
            p.put(getKey(), value);
        }
    }

    @Override
    public String getValue()
    {
        return value;
    }

    /**
    * Setze einen neuen Text
    *
    * @param s Der neue Text
    */
    @Override
    public void setValue(String s)
    {
        // An event fires only on a real change.
        if (null == s ? null != value : !s.equals(value))
        {
            // The old value is kept before assigning, so listeners receive the previous value.
            String old = value;

            value = s;

            firePropertyChange(getKey(), old, s);
        }
    }
}
