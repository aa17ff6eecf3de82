package de.torrino.i18n.swing;

import de.torrino.i18n.I18n;
import de.torrino.i18n.Localizable;

import javax.swing.JPanel;

/**
 * Panel whose locale follows the current locale of {@link I18n} while it is displayable.
 */
public class RJPanel extends JPanel implements Localizable {

    private static final long serialVersionUID = -3125254410270963180L;

    /**
     * Create a panel in the current locale.
     */
    public RJPanel() {
        // With its own locale, Component.getLocale doesn't throw IllegalComponentStateException
        // before the panel has a parent.
        setLocale(I18n.getDefaultLocale());
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Held strongly until removeNotify.
        I18n.addLocalizable(this);
    }

    @Override
    public void removeNotify() {
        I18n.removeLocalizable(this);
        super.removeNotify();
    }
}
