/*
 * Copies the invert wheel option, a Boolean event value, onto the navigator of its document view.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Forwards invert wheel option changes to the view.
 */
class InvertWheelListener implements PropertyChangeListener {

    final DocumentView view;

    InvertWheelListener(DocumentView view) {
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Unboxing fails on a null value.
        view.getNavigator().setInvertWheel(((Boolean) evt.getNewValue()).booleanValue());
    }
}
