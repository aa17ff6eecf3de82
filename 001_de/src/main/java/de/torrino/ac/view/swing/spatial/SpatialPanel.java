/*
 * Panel with a toolbar holding a view-mode combo, a view-angle panel and a back-clip check box,
 * above two ReducedViewPanels stacked vertically. One panel is built with flag false and the other
 * with flag true. setSpatial swaps in a controller: it removes the tools inserted for the previous
 * one, inserts the new controller's objects at the front of the toolbar, and hands the controller
 * to the option widgets and both views. Combo selections reach updateVisibility through
 * ViewModeListener.
 */
package de.torrino.ac.view.swing.spatial;

import de.torrino.ac.view.standard.spatial.SpatialController;
import de.torrino.ac.view.swing.ActionToolBar;
import de.torrino.i18n.I18n;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JPanel;

import unnamed.KeyedComboBox;

/**
 * Panel showing the projection views of a spatial controller together with a toolbar.
 *
 */
public class SpatialPanel extends JPanel {

    private final ReducedViewPanel normalView;

    private final ReducedViewPanel reducedView;
    private final ViewAnglePanel viewOptions;
    private final BackClipCheckBox clipOptions;

    private final KeyedComboBox viewModeBox;
    private final Box viewBox;

    /** The toolbar. */
    private final ActionToolBar toolBar;
    /**
     * Counts the toolbar components setSpatial inserted at the front, so they can be removed
     * without touching the fixed widgets.
     */
    private int toolCount = 0;

    static {
        I18n.addResourceBundle( "de.torrino.ac.view.swing.spatial.ViewSwingSpatialResourceBundle" );
    }

    /** Creates the panel. */
    public SpatialPanel() {
        super( new BorderLayout() );
        toolBar = new ActionToolBar();
        toolBar.setFloatable( true );
        // The separator is added first, so controller tools inserted at the front end up before
        // it.
        toolBar.addSeparator();

        viewModeBox = new KeyedComboBox();
        viewModeBox.addItem( "pmpViewBoth" );
        viewModeBox.addItem( "pmpViewTop" );
        viewModeBox.addItem( "pmpViewLeft" );
        viewModeBox.addItemListener( new ViewModeListener( this ) );
        viewModeBox.setSelectedIndex( 0 );
        toolBar.add( viewModeBox );

        viewOptions = new ViewAnglePanel();
        toolBar.add( viewOptions );

        clipOptions = new BackClipCheckBox();
        toolBar.add( clipOptions );

        add( toolBar, BorderLayout.NORTH );

        viewBox = Box.createVerticalBox();

        normalView = new ReducedViewPanel( false );
        viewBox.add( normalView );

        reducedView = new ReducedViewPanel( true );
        viewBox.add( reducedView );

        add( viewBox, BorderLayout.CENTER );
    }

    final void updateVisibility() {
        // Index 1 shows only normalView, index 2 shows only reducedView, and index 0 or any other
        // index shows both.
        switch ( viewModeBox.getSelectedIndex() ) {
            case 1:
                normalView.setVisible( true );
                reducedView.setVisible( false );
                break;
            case 2:
                normalView.setVisible( false );
                reducedView.setVisible( true );
                break;
            default:
                normalView.setVisible( true );
                reducedView.setVisible( true );
        }
        // Invalidating makes the box lay out its children again after their visibility changed.
        viewBox.invalidate();
        viewBox.repaint();
    }

    public void setSpatial( final SpatialController controller ) {
        // clear the old contents
        while ( toolCount > 0 ) {
            // Controller tools occupy the front of the toolbar, so removing index 0 toolCount
            // times removes exactly them.
            toolBar.remove( 0 );
            toolCount--;
        }
        toolBar.clearComponentMap();

        // fill the toolbar
        if ( controller != null )
            for ( Object tool : controller.getObjects() )
                toolCount += toolBar.insertItem( toolCount, tool ).length;

        // A null controller is passed on too, after the toolbar has been emptied of the old tools.
        viewOptions.setProjectionManipulator( controller );
        clipOptions.setProjectionManipulator( controller );

        normalView.setProjectionManipulator( controller );
        reducedView.setProjectionManipulator( controller );
    }
}
