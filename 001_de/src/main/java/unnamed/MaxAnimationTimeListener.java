/*
 * Hands each new maximum animation time, a Long event value, to its document view as the fade
 * duration.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Forwards maximum animation time option changes to the view.
 */
class MaxAnimationTimeListener implements PropertyChangeListener {

    final DocumentView view;

    MaxAnimationTimeListener(DocumentView view) {
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Negative times become 0 inside setAnimationDuration.
        view.setAnimationDuration(((Long) evt.getNewValue()).longValue());
    }
}
