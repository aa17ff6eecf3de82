package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Forwards skip text height option changes to the view.
 */
class SkipTextHeightListener implements PropertyChangeListener {

    final DocumentView view;

    SkipTextHeightListener(DocumentView view) {
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any Number is accepted and widened to double. A null value fails.
        view.setSkipTextHeight(((Number) evt.getNewValue()).doubleValue());
    }
}
