package de.torrino.ac.view.swing.spatial;

import de.torrino.ac.view.swing.TimedAction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Toggle the perspective view state.
 *
 */
public class PerspectiveToggle extends TimedAction implements PropertyChangeListener {

    private final boolean perspective;
    private final ModelView spatial;

    /**
     * The creator.
     *
     * @param flag if true, activating this toggle switches to perspective view.
     * @param spatial the view
     * @param historyMask the flag mask of this state
     * @param actionId the action command
     */
    public PerspectiveToggle( final boolean flag, final ModelView spatial,
            final long historyMask, final String actionId ) {
        super( spatial, historyMask, actionId );
        this.perspective = flag;
        this.spatial = spatial;
        // One listener serves both properties, and propertyChange tells them apart by name.
        this.spatial.getChangeSupport().addPropertyChangeListener( "ProjectionManipulator.Perspective", this );
        spatial.getChangeSupport().addPropertyChangeListener(
                "BMC3D_FLATNESS",
                this );
        setEnabled( !spatial.isFlat() );
    }

    @Override
    public boolean activate() {
        if ( super.activate() ) {
            if ( isActive() )
                spatial.setPerspective( perspective );
            return true;
        }
        return false;
    }

    @Override
    public boolean isIndicatorVisible() {
        return false;
    }

    /** refresh the active state */
    @Override
    public void propertyChange( final PropertyChangeEvent evt ) {
        if ( "ProjectionManipulator.Perspective".equals( evt.getPropertyName() ) ) {
            // Only the toggle whose flag matches the new value activates. No toggle deactivates
            // itself here.
            if ( ( (Boolean)evt.getNewValue() ).booleanValue() == perspective )
                activate();
        } else if ( "BMC3D_FLATNESS".equals( evt.getPropertyName() ) ) {
            setEnabled( !(Boolean)evt.getNewValue() );
        }
    }
}
