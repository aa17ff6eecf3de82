package unnamed;

import java.awt.Color;

/** A listener for background color changes of a document view. */
public interface ColorListener {

    /**
     * Notify the listener about a background color change.
     * @param source the affected source object
     * @param color the new background color
     * @param darkBackground brightness flag of the new background color
     */
    void onBackgroundChanged(DocumentView source, Color color, boolean darkBackground);
}
