package unnamed;

import de.torrino.i18n.I18n;

import javax.swing.JCheckBox;

/**
 * Check box labeled from the resources of a key.
 */
public class CheckBox extends JCheckBox
{
    public CheckBox(String key, boolean selected)
    {
        super();
        setSelected(selected);
        // The label comes from the resources of the key in the default locale at construction.
        ActionLabels.applyToButton(this, key, I18n.getDefaultLocale());
    }
}
