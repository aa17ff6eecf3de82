package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Dieser Listener verfolgt die Eigenschaft 'style'.
 * Dann muss m\u00F6glicherweise die Tab wieder
 * neu an die Gegebenheiten des Darstellungseinfluss
 * angepasst werden.
 */
class StyleChangeListener implements PropertyChangeListener
{
    final PopupLayout layout;

    StyleChangeListener(PopupLayout layout)
    {
        this.layout = layout;
    }

    /**
     * Forwards every 'style' change to the layout, whatever the old or new value.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // da mu\u00DF was getan werden
        layout.onStyleChanged();
    }
}
