package de.torrino.ac.view.standard.spatial;

import de.torrino.autocad.Messages;
import de.torrino.ac.model.standard.spatial.LayoutSpatialModel;
import de.torrino.ac.view.standard.print.PrintPage;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;

import unnamed.DocumentView;
import unnamed.DocumentWindow;
import unnamed.DrawingView;
import unnamed.LayerSource;
import unnamed.LayerRegistry;
import unnamed.ViewFactory;

/**
 * Base for views showing a spatial layout model; subclasses supply the canvas, and the controller
 * is created on first use.
 */
public
abstract
class SpatialView2
        extends DocumentView
{
    //~ Instance fields ///////////////////////////////////////////////////////////////////////////

    protected SpatialViewState controller2;
    /**
     * Messages passed to every controller this view creates.
     */
    protected final Messages model;

    /**
     * Slot 0 holds the position listener and slot 1 the displaying listener; both stay null
     * without a factory.
     */
    private final PropertyChangeListener[] listeners2 = new PropertyChangeListener[2];

    //~ Constructors //////////////////////////////////////////////////////////////////////////////

    protected
    SpatialView2(LayerRegistry registry,
                 ViewFactory factory,
                 Messages configModel)
    {
        super(registry, factory);
        model = configModel;
        // Registered so layersChanged can mark the canvas dirty.
        registry.addLayerListener(this);

        if (factory != null) {
            // Later changes to the factory's preference are forwarded to this view's controller.
            factory.addListener("View_CoordinatesSystemPosition", listeners2[0] = new PositionChangeListener(this), true);
            factory.addListener("View_DisplayingCoordinatesSystem", listeners2[1] = new DisplayingListener(this), true);
        }
    }

    //~ Methods ///////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the canvas that this view presentates.
     *
     * @return  the canvas that this view presentates.
     */
    public
    abstract
    SpatialView
    getCanvas();

    /**
     * Creates the navigator for this view.
     *
     * @param   parent  the parent view.
     * @param   model   the config model.
     *
     * @return  the navigator for this view.
     */
    protected
    ProjectionView
    createController(SpatialView parent,
                     Messages    model)
    {
        ProjectionView returnValue = new ProjectionView(this, parent, model);

        // A new controller starts with the factory's view width and coordinates system settings.
        configureController(returnValue);

        return returnValue;
    }

    protected
    void
    configureController(ProjectionView controller)
    {
        // Without a factory the controller keeps its own defaults.
        ViewFactory fromWhat = getOptions();
        if (fromWhat != null) {
            controller.setFlags(fromWhat.getCsPosition());
            controller.setVisible(fromWhat.isCoordinatesSystemVisible());
        }
    }

    /**
     * Sets the model shown by this view.
     *
     * @param   model  the model, only spatial layout models are handled.
     */
    public
    void
    setModel(LayerSource model)
    {
        // Null is ignored; any other model type is rejected with a RuntimeException.
        if (model != null && !(model instanceof LayoutSpatialModel)) {
            throw new RuntimeException("Unhandled model type: " + model.getClass());
        }
        if (model != null) {
            getController().setModelItem((LayoutSpatialModel) model);
        }
    }

    /**
     * Gets the component displaying this view.
     *
     * @return  the component displaying this view.
     */
    @Override
    public
    Component
    getViewComponent()
    {
        return getCanvas().getCanvas();
    }

    /**
     * Gets the canvas of this view as its window.
     *
     * @return  the canvas of this view.
     */
    @Override
    public
    DocumentWindow
    getWindow()
    {
        return getCanvas();
    }

    /** {@inheritDoc} */
    @Override
    public
    void
    revalidate()
    {
        // Marking the canvas dirty makes it draw again with the current state.
        getCanvas().revalidate();
    }

    @Override
    public
    void
    layersChanged(LayerRegistry what)
    {
        // Layer changes can change what is drawn, so the canvas is marked dirty.
        getCanvas().revalidate();
    }

    @Override
    public
    DrawingView
    getNavigator()
    {
        // The navigator is the controller, so this may create it.
        return getController();
    }

    /**
     * Returns the controller of this view, creating it on first use.
     *
     * @return  the controller of this view.
     */
    public
    SpatialViewState
    getController()
    {
        // Created once; later calls return the same instance.
        if (controller2 == null) {
            controller2 = createController(getCanvas(), model);
        }
        return controller2;
    }

    @Override
    public
    PrintPage
    createPrinter(Rectangle2D objBox, boolean wantUI)
    {
        // Printing is handled by the canvas.
        return getCanvas().createPrinter(objBox, wantUI);
    }

    @Override
    public
    PrintPage
    createScaledPrinter(Rectangle2D objBox,
                        double      scale,
                        boolean     wantUI)
    {
        return getCanvas().createScaledPrinter(objBox, scale, wantUI);
    }
}
