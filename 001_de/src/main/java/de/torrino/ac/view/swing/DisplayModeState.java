package de.torrino.ac.view.swing;

import unnamed.DrawingView;
import unnamed.FillMode;

/**
 * State selecting the display mode of the view
 */
public class DisplayModeState extends TimedAction {
    /**
     * Creates a new instance
     *
     * @param mode desired view mode
     * @param view DrawingView to which this DisplayModeState belongs
     * @param mask mask for this state
     * @param key  key prefix for resource access
     */
    public DisplayModeState(final FillMode mode,
                            final DrawingView view,
                            final long mask,
                            final String key) {
        super(view, mask, key);
        // The mode must be set before reset(), which compares against it.
        this.mode = mode;
        reset();
    }

    /**
     * Returns whether the indicator of this state should be visible.
     *
     * @return <code>true</code> if the indicator should be visible, <code>false</code> if it should be invisible.
     */
    @Override
    public boolean isIndicatorVisible() {
        return false;
    }

    /**
     * Activates this mouse state
     *
     * @return <CODE>true</CODE> if the state was activated, <CODE>false</CODE> if no change happened.
     */
    @Override
    public boolean activate() {
        if (super.activate()) {
            // Activation switches the view to this state's mode.
            this.item.setFillMode(this.mode);
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        // Active exactly when the view's tool is this mode (compared by ==). The constructor uses
        // this to match the view's initial tool.
        if (this.item.getFillMode() == this.mode) {
            activate();
        } else {
            deactivate();
        }
    }

    /**
     * Display mode which should be active for this state
     */
    private final FillMode mode;
}
