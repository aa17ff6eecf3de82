/*
 * Converts a changed model line weight percent from the event into the view's reference value
 * factor.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Forwards model line weight factor option changes to the view.
 */
class ModelLineWeightListener implements PropertyChangeListener {

    final DocumentView view;
    final ViewFactory options;

    ModelLineWeightListener(DocumentView view, ViewFactory options) {
        this.view = view;
        this.options = options;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The new percent applies only while line weight usage is on, e.g. 80 becomes 0.8;
        // otherwise negative infinity is set.
        if (options.isUsingLineWeight()) {
            // convert % to factor
            view.setReferenceValue(((Double) evt.getNewValue()).doubleValue() * 0.01);
        } else {
            view.setReferenceValue(Double.NEGATIVE_INFINITY);
        }
    }
}
