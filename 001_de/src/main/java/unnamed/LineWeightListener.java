/*
 * Switches the view's line weight reference value on or off when the line weight usage option
 * changes.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Forwards line weight usage option changes to the view.
 */
class LineWeightListener implements PropertyChangeListener {

    final DocumentView view;
    final ViewFactory options;

    LineWeightListener(DocumentView view, ViewFactory options) {
        this.view = view;
        this.options = options;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Enabled reads the percent from the options, e.g. 150 gives 1.5; disabled sets negative
        // infinity.
        if (((Boolean) evt.getNewValue()).booleanValue()) {
            // convert % to factor
            view.setReferenceValue(options.getModelLineWeightFactor() * 0.01);
        } else {
            view.setReferenceValue(Double.NEGATIVE_INFINITY);
        }
    }
}
