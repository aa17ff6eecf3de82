/*
 * Default StateFactory that builds the tools, actions and display states of a DrawingView. Most of
 * the created objects receive this factory as their owner, and several get a mask value and a
 * resource key chosen here. The show-invisible state is also wired to the view's window through a
 * ShowInvisibleListener. Two settings are read once at class load and shared with the states
 * through static fields: one for custom cursors and one for the pick drag threshold.
 */
package de.torrino.ac.view.swing;

import java.util.Collection;
import java.util.Collections;

import unnamed.DrawingView;
import unnamed.FillMode;
import unnamed.Settings;

public class DefaultStateFactory implements StateFactory {
    @Override
    public AbstractPickTool createPickState(DrawingView view) {
        // PickState fixes its own mask and key, so only the view is passed in.
        return new PickState(view);
    }

    @Override
    public AbstractPickTool createPanState(DrawingView view) {
        return new PanState(this, view, 16L, "panState");
    }

    @Override
    public ZoomDragTool createZoomInState(DrawingView view) {
        // The boolean is the only difference between this zoom-in tool and the zoom-out tool
        // created below.
        return new ZoomDragTool(view, "zoomInState", true);
    }

    @Override
    public ZoomDragTool createZoomOutState(DrawingView view) {
        return new ZoomDragTool(view, "zoomOutState", false);
    }

    @Override
    public AbstractPickTool createScaleState(DrawingView view) {
        return new ScaleState(this, view, 4L, "scaleState");
    }

    @Override
    public RotateAnyStateTool createRotateAnyState(DrawingView view) {
        return new RotateAnyStateTool(view);
    }

    @Override
    public AbstractSwingTool createResetAction(DrawingView view) {
        return new ResetAction(this, view, 4294967296L, "resetAction");
    }

    @Override
    public AbstractSwingTool createBackwardAction(DrawingView view) {
        return new BackwardAction(this, view, 1099511627776L, "backwardAction");
    }

    @Override
    public AbstractSwingTool createForwardAction(DrawingView view) {
        return new ViewForwardAction(this, view, 2199023255552L, "forwardAction");
    }

    @Override
    public ToolBarAction createRotateCcwAction(DrawingView view) {
        return new RotateCcwAction(this, view, 4398046511104L, "rotateCcwAction");
    }

    @Override
    public ToolBarAction createRotateCwAction(DrawingView view) {
        return new RotateCwAction(this, view, 8796093022208L, "rotateCwAction");
    }

    @Override
    public ToolBarAction createFitToSizeAction(DrawingView view) {
        return new FitToSizeAction(this, view, 281474976710656L, "fitToSizeAction");
    }

    @Override
    public DisplayModeState createWireframeState(DrawingView view) {
        return new DisplayModeState(FillMode.Wireframe, view, 262144L, "displayModeWireframeState");
    }

    @Override
    public DisplayModeState createFilledState(DrawingView view) {
        return new DisplayModeState(FillMode.Filled, view, 524288L, "displayModeFilledState");
    }

    @Override
    public TimedAction createLineWeightState(DrawingView view) {
        return new LineWeightState(this, view, 524288L, "lineWeightOn");
    }

    @Override
    public TimedAction createShowInvisibleState(DrawingView view) {
        ShowInvisibleState showInvisibleState = new ShowInvisibleState(this, view, 1048576L, "showInvisible");
        // Registering the listener on the view's window lets the new state's enabled flag follow
        // later view changes.
        view.getWindow().addViewListener(new ShowInvisibleListener(this, showInvisibleState));
        return showInvisibleState;
    }

    @Override
    public Collection<MouseEventHandler> createExtraActions(DrawingView view) {
        // No extra mouse handlers are added by default, and the returned empty list is immutable,
        // so callers cannot add to it.
        return Collections.emptyList();
    }

    /**
     * Read once when the class loads, with false as the default; ScaleState uses it to choose
     * between a custom icon cursor and the plain crosshair.
     */
    static final boolean useCustomCursors = Settings.getBoolean("use.custom.cursors", false);
    /**
     * Minimum pointer travel on either axis before PickState starts a rectangle selection. With
     * the default of Integer.MAX_VALUE, a drag never reaches the threshold in practice unless the
     * setting is given.
     */
    static final int pickDragMin = Settings.getInt("view.pick.dragmin", 2147483647);
}
