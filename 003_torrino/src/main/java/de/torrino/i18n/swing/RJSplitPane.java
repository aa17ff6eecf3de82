package de.torrino.i18n.swing;

import de.torrino.i18n.I18n;
import de.torrino.i18n.Localizable;
import de.torrino.util.settings.IntegerPreferenceProperty;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Split pane whose locale follows the current locale of {@link I18n} while it is displayable, and
 * which may keep its divider position in a preference property.
 */
public class RJSplitPane extends JSplitPane implements Localizable {

    private static final long serialVersionUID = 2950437046426457937L;

    /**
     * @param orientation {@link #HORIZONTAL_SPLIT} or {@link #VERTICAL_SPLIT}
     */
    public RJSplitPane(int orientation) {
        super(orientation);
        // With its own locale, Component.getLocale doesn't throw before the pane has a parent.
        setLocale(I18n.getDefaultLocale());
    }

    /**
     * Take the divider position from a preference property and keep it there when it changes.
     * @param property     divider position, negative if not yet stored
     * @param defaultRatio divider ratio used while the property holds no position
     */
    public void setupPreferences(IntegerPreferenceProperty property, double defaultRatio) {
        final int position = property.getValue();
        // A stored position is in pixels and used as is; a negative value means none stored yet.
        if (position >= 0) {
            setDividerLocation(position);
        } else {
            // a ratio needs the pane's size, which is known only after layout
            SwingUtilities.invokeLater(() -> setDividerLocation(defaultRatio));
        }
        // Every divider move is stored, including the first one from the ratio: ratio 0.3 on a
        // 510-pixel pane with a 10-pixel divider stores 150, which later runs restore directly.
        addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, evt -> property.setValue(getDividerLocation()));
    }

    @Override
    public void addNotify() {
        super.addNotify();
        I18n.addLocalizable(this);
    }

    @Override
    public void removeNotify() {
        I18n.removeLocalizable(this);
        super.removeNotify();
    }
}
