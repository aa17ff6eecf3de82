package unnamed;

import de.torrino.i18n.I18n;

import javax.swing.JMenu;

/**
 * Menu labeled from the resources of a key.
 */
public class KeyedMenu extends JMenu
{
    /**
     * Labels come from the default locale at construction and do not follow later locale changes.
     */
    public KeyedMenu(String key)
    {
        super();
        // Button labels only: a JMenu takes no accelerator.
        ActionLabels.applyToButton(this, key, I18n.getDefaultLocale());
    }
}
