package de.torrino.ac.view.swing.spatial;

import de.torrino.autocad.Document;
import de.torrino.autocad.Messages;
import de.torrino.ac.model.standard.spatial.LayoutSpatialModel;
import de.torrino.ac.model.standard.spatial.SpatialDocumentView;
import de.torrino.ac.view.standard.spatial.SpatialView2;
import de.torrino.ac.view.swing.LayerListPanel;
import de.torrino.ac.view.swing.ViewPanel;

import java.awt.BorderLayout;

import unnamed.LayoutPanel;
import unnamed.DataSink;
import unnamed.FilteredLayerView;
import unnamed.ViewFactory;

/**
 * Panel combining a spatial view with its reduce mode, layer list and view controls.
 *
 */
public class SpatialContainerPanel extends LayoutPanel implements DataSink {

    private Document document;
    private LayoutSpatialModel spatialModel;
    private final FilteredLayerView selectionModel;
    private final SpatialView2 controller;

    /**
     * Instantiates this panel.
     *
     * @param document the document to display.
     * @param factory the factory to use.
     * @param autoSearch first flag passed to the layer list panel
     * @param hideSearch second flag passed to the layer list panel
     */
    public SpatialContainerPanel( final Document document, final ViewFactory factory,
        final boolean autoSearch, final boolean hideSearch ) {
        // Delegates without a message container.
        this( document, factory, (Messages)null, autoSearch, hideSearch );
    }
    /**
     * Instantiates this panel.
     *
     * @param document the document to display.
     * @param factory the factory to use.
     * @param messages the message container.
     * @param autoSearch first flag passed to the layer list panel
     * @param hideSearch second flag passed to the layer list panel
     */
    public SpatialContainerPanel( final Document document,
                                  final ViewFactory factory, final Messages messages,
        final boolean autoSearch, final boolean hideSearch ) {
        this.document = document;
        // Without a document spatialModel stays null; it is passed on as null to the layer view
        // and is not set on the controller.
        if ( document != null )
            this.spatialModel = new SpatialDocumentView( document );

        selectionModel = new FilteredLayerView( spatialModel );
        // The controller and the layer list below share selectionModel, so both work on one
        // filtered layer model.
        controller = new SpatialView( selectionModel, factory, messages );

        if ( spatialModel != null )
            controller.setModel( spatialModel );

        // Right-hand column: reduce mode on top, layer list in the middle, view controls at the
        // bottom.
        final LayoutPanel modifyPanel = new LayoutPanel( new BorderLayout() );
        modifyPanel.setLayout( new BorderLayout() );
        modifyPanel.add( BorderLayout.NORTH, new ReducedModePanel( controller.getController() ) );
        modifyPanel.add( BorderLayout.CENTER, new LayerListPanel( selectionModel, autoSearch, hideSearch ) );
        modifyPanel.add( BorderLayout.SOUTH, new ViewPanel( controller.getNavigator() ) );

        this.setLayout( new BorderLayout() );
        this.add( BorderLayout.EAST, modifyPanel );
        // The view fills the remaining center area.
        this.add( BorderLayout.CENTER, controller.getViewComponent() );
    }
}
