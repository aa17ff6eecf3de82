/*
 * Contract for building the tools, actions and display states of a DrawingView, with one factory
 * method for each and the target view passed to every method. DefaultStateFactory implements it.
 * createExtraActions lets an implementation supply further mouse handlers beyond the fixed set.
 */
package de.torrino.ac.view.swing;

import java.util.Collection;

import unnamed.DrawingView;

/**
 * Factory to create states
 */
public interface StateFactory {
    AbstractPickTool createPickState(DrawingView view);

    AbstractPickTool createPanState(DrawingView view);

    ZoomDragTool createZoomInState(DrawingView view);

    ZoomDragTool createZoomOutState(DrawingView view);

    AbstractPickTool createScaleState(DrawingView view);

    RotateAnyStateTool createRotateAnyState(DrawingView view);

    AbstractSwingTool createResetAction(DrawingView view);

    AbstractSwingTool createBackwardAction(DrawingView view);

    AbstractSwingTool createForwardAction(DrawingView view);

    ToolBarAction createRotateCcwAction(DrawingView view);

    ToolBarAction createRotateCwAction(DrawingView view);

    ToolBarAction createFitToSizeAction(DrawingView view);

    DisplayModeState createWireframeState(DrawingView view);

    DisplayModeState createFilledState(DrawingView view);

    TimedAction createLineWeightState(DrawingView view);

    TimedAction createShowInvisibleState(DrawingView view);

    /**
     * May return an empty collection, as DefaultStateFactory does.
     */
    Collection<MouseEventHandler> createExtraActions(DrawingView view);
}
