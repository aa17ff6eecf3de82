package de.torrino.ac.view.swing.spatial;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * This class is the base class for manipulators which are displayed as a shape.
 *
 */
abstract class ShapeManipulator implements Manipulator {
    private final Cursor cursor;
    /**
     * Shape in its own coordinates with the origin at position. It is translated for drawing and
     * hit tests.
     */
    protected final Shape shape;
    /**
     * Null while the manipulator is not shown. Then no shape is painted and contains() reports no
     * hit.
     */
    protected Point position;
    private boolean active;

    final ReducedViewPanel view;

    protected ShapeManipulator( final ReducedViewPanel owner,
            final Cursor cursor, final Shape plainShape ) {
        this.view = owner;
        this.cursor = cursor;
        this.shape = plainShape;
    }

    /**
     * Returns whether this manipulator is active.
     */
    protected boolean isActive() {
        return active;
    }

    /**
     * This method sets the active state of this manipulator.
     * Deactivating refreshes the projection manipulator.
     */
    @Override
    public void setActive( final boolean state ) {
        this.active = state;
        // Deactivating calls reset on view.manipulator, so it must be set at that point.
        if ( !state )
            view.manipulator.reset();
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public boolean contains( final Point cursorPosition ) {
        // The cursor is shifted into the shape's own coordinates rather than moving the shape.
        return view.manipulator != null
                && position != null
                && shape.contains( cursorPosition.x-position.x, cursorPosition.y-position.y );
    }

    protected void fillShape( final Graphics2D g ) {
        if ( position != null ) {
            final GeneralPath path = new GeneralPath();
            path.append( shape.getPathIterator(
                    AffineTransform.getTranslateInstance( position.x, position.y )  ), false );
            g.fill( path );
        }
    }

    protected void drawShape( final Graphics2D g ) {
        if ( position != null ) {
            final GeneralPath path = new GeneralPath();
            path.append( shape.getPathIterator(
                    AffineTransform.getTranslateInstance( position.x, position.y )  ), false );
            g.draw( path );
        }
    }

}
