/*
 * Shows a label and a combo box of three reduce modes, and writes the chosen mode back to a
 * spatial view state. Combo indices are used directly as ReduceMode ordinals in both directions.
 * The panel also registers itself as a paint listener on that state.
 */
package de.torrino.ac.view.swing.spatial;

import de.torrino.ac.view.standard.spatial.PaintListener;
import de.torrino.ac.view.standard.spatial.SpatialViewState;
import de.torrino.i18n.I18n;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

import unnamed.LayoutPanel;
import unnamed.KeyedComboBox;
import unnamed.LocalizedLabel;
import unnamed.ReduceMode;

/**
 * Panel with a combo box for selecting the reduce mode of a spatial view state.
 *
 */
public class ReducedModePanel
extends LayoutPanel
implements PaintListener, ItemListener {

    static {
        // Registers the resource bundle before any instance builds its localized label and combo
        // items.
        I18n.addResourceBundle( "de.torrino.ac.view.swing.spatial.ViewSwingSpatialResourceBundle" );
    }

    private final KeyedComboBox modeBox;
    private final SpatialViewState spatial;
    private int selectedMode;

    public ReducedModePanel( SpatialViewState spatial ) {
        this.spatial = spatial;
        final JLabel label = new LocalizedLabel( "ReducedViewPanel3DSwing:lbReducedMode" );
        label.setFont( defaultFont );
        modeBox = new KeyedComboBox();
        // Items must follow ReduceMode's declaration order, since the index is read from and
        // written as an ordinal.
        modeBox.addItem( "ReducedViewPanel3DSwing:ciMoveFull" );
        modeBox.addItem( "ReducedViewPanel3DSwing:ciMoveBBox" );
        modeBox.addItem( "ReducedViewPanel3DSwing:ciMoveReduced" );
        // The current mode is selected before the listener is attached, so this initial selection
        // does not call setReduceMode.
        selectedMode = spatial.getReduceMode().ordinal();
        modeBox.setSelectedIndex( selectedMode );
        modeBox.addItemListener( this );

        spatial.addPaintListener( this );

        setLayout( new BorderLayout() );
        add( BorderLayout.NORTH, label );
        add( BorderLayout.CENTER, modeBox );
    }

    @Override
    public void itemStateChanged( final ItemEvent ev ) {
        final int selectedIndex = modeBox.getSelectedIndex();
        // A combo change fires a deselect and a select event that both report the new index;
        // comparing against selectedMode lets only the first one write the mode.
        if ( selectedIndex != selectedMode ) {
            selectedMode = selectedIndex;
            spatial.setReduceMode( ReduceMode.values()[selectedIndex] );
        }
    }
}
