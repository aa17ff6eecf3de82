package de.torrino.ac.view;

/**
 * A border listener informs observers about ''border events'':
 * can we move forward/backward or not?
 */
public interface BorderListener {
    /**
     * Called with the new forward or backward state when it may have changed.
     */
    void forwardChanged(boolean canGoForward);

    void backwardChanged(boolean canGoBackward);
}
