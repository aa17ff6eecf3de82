package de.torrino.ac.view.swing.spatial;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.beans.PropertyChangeListener;

/**
 * This interface is used for an element which manipulates a projection value by dragging.
 *
 */
interface Manipulator extends PropertyChangeListener {

    /** Paints this element. */
    void paint( final Graphics2D g );

    /** @return true iff the point is contained. */
    boolean contains( final Point cursorPosition );

    /** Drags the element by dx and dy pixels. */
    void dragBy( final int dx, final int dy );

    /** Returns the cursor to use when the mouse pointer is over the element. */
    Cursor getCursor();

    /** Updates the position from the manipulator contents. */
    void updatePosition();

    /** Sets the active state. */
    void setActive( final boolean state );

    /** @return the tool tip text to use. */
    String getToolTipText();
}
