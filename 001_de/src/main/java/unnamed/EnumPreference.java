package unnamed;

import java.util.prefs.Preferences;

/**
* Präsentation einer Einstellung, bei der einige vorher festgelegte Werte
* ausgewählt werden können.<br>
* Der Wert dieser Preferences ist nicht änderbar.
*/
public class EnumPreference<E extends Enum<E>> extends LocalizedPreferenceItem<Enum<E>>
{
    private final Enum<E> value;

    public EnumPreference(String key, Enum<E> aValue)
    {
        super(key);
        this.value = aValue;
    }

    @Override
    public void save(Preferences p, String name)
    {
        // Only the ordinal is stored, so reordering the enum constants changes the meaning of
        // saved values.
        p.putInt(name, value.ordinal());
    }

    /**
     * The held value is fixed and is not changed here. The method only reports whether the stored
     * ordinal matches it.
     */
    @Override
    public boolean load(Preferences p, String name)
    {
        // Fehlt der Eintrag, passt der Vorgabewert ordinal + 1 nie.
        return p.getInt(name, value.ordinal() + 1) == value.ordinal();
    }

    @Override
    public Enum<E> getValue()
    {
        return value;
    }

    @Override
    public double doubleValue()
    {
        // All numeric views return the ordinal.
        return intValue();
    }

    @Override
    public float floatValue()
    {
        return intValue();
    }

    @Override
    public int intValue()
    {
        return value.ordinal();
    }

    @Override
    public long longValue()
    {
        return intValue();
    }
}
