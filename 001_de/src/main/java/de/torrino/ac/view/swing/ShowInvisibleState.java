/*
 * Exclusive toggle that mirrors the view's show-invisible setting. Activating it switches the
 * setting on, deactivating it switches the setting off, and reset re-syncs the toggle with the
 * view. ShowInvisibleListener enables or disables the toggle as the view changes.
 */
package de.torrino.ac.view.swing;

import unnamed.DrawingView;

class ShowInvisibleState extends TimedAction {
    ShowInvisibleState(DefaultStateFactory defaultStateFactory, DrawingView view, long mask, String key) {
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
            this.item.setShowInvisible(true);
            return true;
        }
        return false;
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Unlike activate, this switches the setting off on every call, even when the state was
        // already inactive.
        this.item.setShowInvisible(false);
    }

    @Override
    public void reset() {
        if (this.item.isShowInvisible()) {
            activate();
        } else {
            deactivate();
        }
    }

    @Override
    public boolean isExclusive() {
        return true;
    }

    final DefaultStateFactory owner;
}
