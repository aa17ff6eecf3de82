package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Forwards skip draw size option changes to the view.
 */
class SkipDrawSizeListener implements PropertyChangeListener {

    final DocumentView view;

    SkipDrawSizeListener(DocumentView view) {
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any Number is accepted and widened to double. A null value fails.
        view.setSkipDrawSize(((Number) evt.getNewValue()).doubleValue());
    }
}
