/*
 * View listener that enables the show-invisible state only while the window reports an element
 * that is visible. It is registered by DefaultStateFactory.createShowInvisibleState.
 */
package de.torrino.ac.view.swing;

import unnamed.DocumentWindow;
import unnamed.DrawElement;
import unnamed.ViewListener;

class ShowInvisibleListener implements ViewListener {
    final TimedAction state;

    ShowInvisibleListener(DefaultStateFactory defaultStateFactory, TimedAction state) {
        this.owner = defaultStateFactory;
        this.state = state;
    }

    @Override
    public void onViewChange(DocumentWindow window, DrawElement element) {
        // With no element the state is disabled; otherwise the element's visibility decides.
        if (element == null) {
            this.state.setEnabled(false);
        } else {
            this.state.setEnabled(element.isVisible());
        }
    }

    final DefaultStateFactory owner;
}
