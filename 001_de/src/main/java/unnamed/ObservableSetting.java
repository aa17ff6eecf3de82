package unnamed;

/**
* Gespeicherte Einstellung mit einem ganzzahligen Wert.
*/
public interface ObservableSetting extends ValueHolder<Integer>, StoredPreference
{
    /**
     * Sets the held value from a primitive int.
     */
    public void setIntValue(int i);
}
