package unnamed;

import de.torrino.i18n.I18n;

import javax.swing.JRadioButton;

/**
 * Radio button labeled from the resources of a key.
 */
public class LocalizedRadioButton extends JRadioButton
{
    public LocalizedRadioButton(String key, boolean selected)
    {
        // Labeled in the default locale at construction only. Unlike LocalizedLabel, it registers
        // no locale listener.
        super();
        setSelected(selected);
        ActionLabels.applyToButton(this, key, I18n.getDefaultLocale());
    }
}
