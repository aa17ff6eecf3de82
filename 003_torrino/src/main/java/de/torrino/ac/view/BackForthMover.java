package de.torrino.ac.view;

/**
 * Defines some properties of an object that can be navigated
 * back and forth.
 */
public interface BackForthMover {
    /**
     * Whether a step forward or backward is currently possible.
     */
    boolean canGoForward();
    boolean canGoBackward();

    /**
     * Border listeners hear when these answers change.
     */
    void addBorderListener(BorderListener listener);

    void removeBorderListener(BorderListener listener);
}
