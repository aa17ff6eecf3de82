/*
 * Exclusive toggle that mirrors the view's line-weight display. Activating it turns line weights
 * on, deactivating it turns them off, and reset re-syncs the toggle with the view's current
 * setting.
 */
package de.torrino.ac.view.swing;

import unnamed.DrawingView;

class LineWeightState extends TimedAction {
    final DefaultStateFactory owner;

    LineWeightState(DefaultStateFactory defaultStateFactory, DrawingView view, long mask, String key) {
        super(view, mask, key);
        this.owner = defaultStateFactory;
    }

    @Override
    public boolean isIndicatorVisible() {
        return false;
    }

    @Override
    public boolean activate() {
        if (super.activate()) {
            // The view is changed only when the superclass reports an actual activation.
            this.item.setLineWeightOn(true);
            return true;
        }
        return false;
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Unlike activate, this switches line weights off on every call, even when the state was
        // already inactive.
        this.item.setLineWeightOn(false);
    }

    @Override
    public void reset() {
        if (this.item.isLineWeightOn()) {
            activate();
        } else {
            deactivate();
        }
    }

    @Override
    public boolean isExclusive() {
        return true;
    }
}
