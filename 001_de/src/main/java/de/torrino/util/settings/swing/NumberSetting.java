/*
 * Base for numeric settings whose range, step and value come from subclasses; createItem hands the
 * setting to a NumberSettingEditor.
 */
package de.torrino.util.settings.swing;

import java.util.Locale;

/**
 * Abstrakte Einstellung einer Zahl.
 */
public abstract class NumberSetting
        extends BaseLocalizedSetting {

    private final boolean immediate;


    public NumberSetting(String aKey, String aPrefix, boolean isIntegral) {
        super(aKey, aPrefix);

        // The constructor's isIntegral argument becomes NumberSettingEditor's third argument
        // unchanged.
        immediate = isIntegral;
    }


    @Override
    public SettingsItem createItem(Locale aSettingsLocale) {
        return new NumberSettingEditor(this, aSettingsLocale, immediate);
    }


    public abstract Number getMinimum();

    public abstract Number getMaximum();

    public abstract Number getStepSize();


    public abstract Number getValue();

    public abstract void setValue(Number aNewVal);

}
