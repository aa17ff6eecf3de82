/*
 * Mouse tool that changes a ModelView's center depth by dragging. A press records the start pixel.
 * Each drag event adds the sum of the horizontal and vertical pixel moves, scaled by the model
 * radius, to the depth, then refreshes with reduced rendering on. Release applies the last move
 * and turns reduction off. The tool is enabled only while the view is not flat.
 */
package de.torrino.ac.view.swing.spatial;

import java.awt.event.MouseEvent;

import de.torrino.ac.view.swing.AbstractPickTool;

import unnamed.DrawingView;

/**
 * This class changes the center depth of a {@link ModelView} by mouse dragging.
 *
 */
class DistanceManipulator extends AbstractPickTool {

    final ModelView spatial;

    DistanceManipulator( final ModelView spatial,
            final DrawingView view, final long historyMask, final String actionCommand ) {
        super( view, historyMask, actionCommand );
        this.spatial = spatial;
        ( (ModelView)this.item ).getChangeSupport().addPropertyChangeListener(
                "BMC3D_FLATNESS",
                new DistanceEnabledListener( this ) );
        // The listener only reacts to later flatness changes, so the starting enabled state is
        // taken from the current flatness here.
        setEnabled( !( (ModelView)this.item ).isFlat() );
    }

    @Override
    public void handlePressed( final MouseEvent ev ) {
        lastX = ev.getX();
        lastY = ev.getY();
    }

    @Override
    public void handleDragged( final MouseEvent ev ) {
        final int x = ev.getX();
        final int y = ev.getY();

        final int dx = ( x - lastX );
        final int dy = ( y - lastY );

        // Each pixel is 1/500 of the model radius; with radius 1000, dx 3 and dy 2 add 10 to the
        // depth. Down-right moves increase it, up-left moves decrease it, and opposite moves along
        // the two axes cancel.
        spatial.setCenterDepth( spatial.getCenterDepth() + (dx + dy) * spatial.modelRadius / 500.0 );

        lastX = x;
        lastY = y;
        spatial.container.setReduceEnabled( true );
        spatial.refresh( true );
    }

    @Override
    public void handleReleased( final MouseEvent ev ) {
        // Release reuses the drag step so the final movement is applied before reduction is
        // switched off.
        handleDragged( ev );
        spatial.container.setReduceEnabled( false );
    }

    @Override
    public boolean activate() {
        if ( super.activate() ) {
            // Scaling is started only if activation succeeded and left the tool active.
            if ( isActive() )
                spatial.startScaling( false );
            return true;
        }
        return false;
    }

    @Override
    public boolean isIndicatorVisible() {
        return false;
    }

}
