/*
 * Single string value that fires a property change under its key whenever setValue actually
 * changes it, and builds a TextFieldEditor for editing. The Object-typed getValue and setValue
 * forward to the String-typed accessors.
 */
package de.torrino.util.settings.swing;

import java.util.Locale;

import unnamed.ValueHolder;

public class StringSetting extends BaseLocalizedSetting implements ValueHolder {

    protected String value;
    private final boolean immediate;
    private final int maxLength;

    public StringSetting(String aKey, String aPrefix) { this(aKey, aPrefix, false, null, 40); }

    public StringSetting(String aKey, String aPrefix, boolean isNullable, String aDefault, int aMaxLength) {
        super(aKey, aPrefix);

        // isNullable is stored as the flag handed to TextFieldEditor as its second argument.
        immediate = isNullable;
        value = aDefault;
        maxLength = aMaxLength;
    }


    @Override
    public SettingsItem createItem(Locale aSettingsLocale) {
        return new TextFieldEditor(this, immediate, aSettingsLocale);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getValue2() { return value; }

    public void setValue(String aNewVal) {
        // Null-aware comparison: no event when old and new are both null or equal, so setting "a"
        // twice fires only once.
        if (aNewVal != null ? !aNewVal.equals(value) : value != null) {
            String oldVal = value;
            value = aNewVal;
            firePropertyChange(getKey(), oldVal, aNewVal);
        }
    }

    @Override
    public void setValue(Object aValue) {
        // A value that is not a String throws ClassCastException.
        setValue((String) aValue);
    }

    @Override
    public Object getValue() {
        return getValue2();
    }

}
