/*
 * Arcball rotation tool for a ModelView. A press maps the pixel onto the arcball and stores it,
 * with the current rotation, on the view. Each drag builds a quaternion from that start point to
 * the current point and applies it to the stored rotation, then refreshes with reduced rendering
 * on. Release applies the last drag and turns reduction off. The tool is disabled while the view
 * is flat, and deactivating it hides the view's marker.
 */
package de.torrino.ac.view.swing.spatial;

import java.awt.event.MouseEvent;

import de.torrino.ac.view.swing.AbstractPickTool;

import unnamed.DrawingView;
import unnamed.Point32;
import unnamed.Quaternion;

/**
 * This class manipulates the rotation vector of a {@link ModelView}.
 *
 */
class RotateManipulator extends AbstractPickTool {

    final ModelView spatial;

    RotateManipulator( final ModelView spatial,
            final DrawingView view, final long historyMask, final String actionCommand ) {
        super( view, historyMask, actionCommand );
        this.spatial = spatial;
        ( (ModelView)this.item ).getChangeSupport().addPropertyChangeListener(
                "BMC3D_FLATNESS",
                new RotateEnabledListener( this ) );
        setEnabled( !( (ModelView)this.item ).isFlat() );
    }

    @Override
    public void handlePressed( final MouseEvent ev ) {
        lastX = ev.getX();
        lastY = ev.getY();

        // handleDragged reads this start point and rotation from the view, so a press must come
        // before any drag.
        spatial.dragStartPoint = spatial.screenToArcball( lastX, lastY );
        spatial.dragStartRotation = spatial.rotation;
    }

    @Override
    public void handleDragged( final MouseEvent ev ) {
        final int x = ev.getX();
        final int y = ev.getY();

        final Point32 dragPoint = spatial.screenToArcball( x, y );

        Quaternion delta = new Quaternion( spatial.dragStartPoint, dragPoint );

        // The rotation is rebuilt from the press state on every event rather than added up step by
        // step, so it depends only on the press point and the current point.
        spatial.rotation = delta.multiply( spatial.dragStartRotation );

        lastX = x;
        lastY = y;
        // Reduced rendering stays on for the whole drag, and handleReleased turns it off after the
        // final update.
        spatial.container.setReduceEnabled( true );
        spatial.refresh( true );
    }

    @Override
    public void handleReleased( final MouseEvent ev ) {
        handleDragged( ev );
        spatial.container.setReduceEnabled( false );
    }

    @Override
    public boolean activate() {
        if ( super.activate() ) {
            // Quaternion starts only if activation succeeded and left the tool active.
            if ( isActive() ) {
                spatial.startRotating( false );
                // The container is revalidated once rotation has started.
                spatial.refreshView2();
            }
            return true;
        }
        return false;
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // The marker is hidden after the superclass has deactivated the tool.
        spatial.setMarkerVisible( false );
    }

    @Override
    public boolean isIndicatorVisible() {
        return false;
    }
}
