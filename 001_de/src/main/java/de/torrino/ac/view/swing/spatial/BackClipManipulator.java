/*
 * Draws a vertical marker on a ReducedViewPanel and drags it to show and set the back clip
 * distance of the panel's projection manipulator. updatePosition turns the distance into an x
 * pixel, which is the plot width minus the scale times the distance. paint draws a solid line with
 * the shape at that position; with no position it draws a dashed line at one unit length instead.
 * dragBy turns horizontal pixel motion back into a distance change. While active, the panel's
 * scale is frozen through fixedScale, and back-clip-distance property events bring the position
 * back in line with the manipulator.
 */
package de.torrino.ac.view.swing.spatial;

import de.torrino.i18n.I18n;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;

/**
 * This class does back clip distance manipulation on a {@link de.torrino.ac.view.swing.spatial.ReducedViewPanel}.
 *
 */
class BackClipManipulator extends ShapeManipulator {

    final ReducedViewPanel view2;

    BackClipManipulator( final ReducedViewPanel owner, final Cursor cursor, final Shape plainShape ) {
        super( owner, cursor, plainShape );
        this.view2 = owner;
    }

    @Override
    public void paint( final Graphics2D g ) {
        if ( view2.manipulator != null ) {
            g.setColor( isActive() ? Color.red : Color.black );
            if ( position != null ) {
                g.setStroke( ReducedViewPanel.plainStroke );
                g.drawLine( position.x, 4, position.x, view2.getSize().height-4 );
                fillShape( g );
            } else {
                g.setStroke( ReducedViewPanel.dashedStroke );
                // Without a position (no manipulator, or back clipping off), the dashed line sits
                // one unit length, at the current scale, left of the plot's right edge.
                final int x = (int)( view2.getPlotWidth() - view2.scale * view2.getUnitLength() );
                g.drawLine( x, 4, x, view2.getSize().height - 4 );
            }
        }
    }

    @Override
    public void dragBy( final int dx, final int dy ) {
        if ( dx != 0 ) {
            position.translate( dx, 0 );
            // Moving right lowers the distance by dx divided by the scale, matching the offset
            // formula in updatePosition; for example, scale 2 and dx 10 lower it by 5.
            view2.manipulator.setBackClipDistance( view2.manipulator.getBackClipDistance() - dx / view2.scale );
            view2.repaint();
        }
    }

    @Override
    public void updatePosition() {
        // While dragging, dragBy owns position, so recomputing it here would overwrite the dragged
        // marker.
        if ( isActive() )
            return;
        if ( view2.manipulator != null && view2.manipulator.isBackClippingEnabled() ) {
            final Dimension size = view2.getSize();
            final double offset = view2.getPlotWidth() - view2.scale * view2.manipulator.getBackClipDistance();
            // The y value places the shape 16 pixels above the panel's bottom edge.
            position = new Point( (int)offset, size.height - 8 - 8 );
        } else {
            position = null;
        }
    }

    @Override
    public void propertyChange( final PropertyChangeEvent ev ) {
        if ( "ProjectionManipulator.BackClipDistance".equals( ev.getPropertyName() ) )
            updatePosition();
    }

    @Override
    public void setActive( final boolean state ) {
        super.setActive( state );
        // Activating freezes the panel scale at the current distance so the plot does not rescale
        // mid-drag. Deactivating clears it and recomputes the scale, after super.setActive has
        // already called reset on the manipulator.
        view2.fixedScale = state ? view2.manipulator.getBackClipDistance() : null;
        if ( view2.fixedScale == null )
            view2.updateScale();
    }

    @Override
    public String getToolTipText() {
        // A tooltip appears only while the marker is active, showing the current distance.
        return isActive() && view2.manipulator != null
                ? I18n.format( "tttProjBackClipDist", view2.manipulator.getBackClipDistance() )
                : null;
    }

}
