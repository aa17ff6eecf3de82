/*
 * Pushes each changed background color option value into its document view.
 */
package unnamed;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Forwards background color option changes to the view.
 */
class BackgroundColorListener implements PropertyChangeListener {

    final DocumentView view;

    BackgroundColorListener(DocumentView view) {
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // setBackgroundColor ignores null and an unchanged color, so such events do nothing.
        view.setBackgroundColor((Color) evt.getNewValue());
    }
}
