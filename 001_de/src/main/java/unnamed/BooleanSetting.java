package unnamed;

import java.util.prefs.Preferences;

/**
* Boolean preference without a user interface, e.g. whether the print preview fits the page.
*/
public class BooleanSetting extends KeyedPreference implements BooleanPreference
{
    private boolean value;

    public BooleanSetting(String key, boolean init)
    {
        super(key);
        // The initial value is set directly and fires no change event.
        value = init;
    }

    @Override
    public void load(Preferences p)
    {
        // A missing entry keeps the current value.
        setValue(p.getBoolean(getKey(), value));
    }

    @Override
    public void save(Preferences p)
    {
        // The value is written every time, even when it has not changed.
        p.putBoolean(getKey(), value);
    }

    @Override
    public Boolean getValue()
    {
        return value;
    }

    /**
     * A null v throws NullPointerException when it is unboxed.
     */
    @Override
    public void setValue(Boolean v)
    {
        // An event fires only on a real change.
        if (v.booleanValue() != value)
        {
            boolean old = value;
            value = v.booleanValue();
            firePropertyChange(getKey(), old, value);
        }
    }
}
