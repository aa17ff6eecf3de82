/*
 * Mouse tool that zooms the drawing view to a rectangle dragged with the mouse, in or out
 * depending on the flag given at construction. A press records the start point in lastX and lastY.
 * Drags update dragX and dragY, and once the movement on either axis reaches the threshold they
 * refresh the view so the rubber band painter can read these shared fields. A release past the
 * threshold starts a zoom transition for the dragged rectangle, so a plain click never zooms.
 */
package de.torrino.ac.view.swing;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import unnamed.DrawingView;
import unnamed.OverlayPainter;
import unnamed.Settings;
import unnamed.ZoomTransition;

/**
 * Mouse tool to zoom in and out view.
 *
 */
public class ZoomDragTool extends AbstractPickTool {

    /**
     * Alpha of the zoom-in fill, 128 unless the setting overrides it. A value of zero or less
     * turns the fill off.
     */
    static final int zoomAlpha = Settings.getInt("item.zoomin.alpha", 128);

    int dragX;
    int dragY;
    final boolean zoomIn;
    private final int dragThreshold = Settings.getInt("item.zoom.dragmin", 10);
    private boolean dragging = false;

    private final OverlayPainter rubberBand = new RubberBandPainter(this);

    public ZoomDragTool(DrawingView view, String cursor, boolean zoomIn) {
        // Passes 1 to the base tool for zoom in and 2 for zoom out.
        super(view, zoomIn ? 1L : 2L, cursor);
        this.zoomIn = zoomIn;
    }

    private boolean checkDragStarted(int currentX, int currentY) {
        // Example with the default threshold of 10: moving from (100,100) to (109,105) is not yet
        // a drag, but (110,105) is. Once started, the flag stays set until the next press.
        if (!dragging && (Math.abs(currentX - lastX) >= dragThreshold || Math.abs(currentY - lastY) >= dragThreshold)) {
            dragging = true;
            item.getWindow().setPanelVisible(rubberBand, false);
        }
        return dragging;
    }

    @Override
    public void handlePressed(MouseEvent p0) {
        dragX = lastX = p0.getX();
        dragY = lastY = p0.getY();
        // Reset so that a press followed by a release without enough movement does not zoom.
        dragging = false;
    }

    @Override
    public void handleDragged(MouseEvent p0) {
        dragX = p0.getX();
        dragY = p0.getY();
        if (checkDragStarted(dragX, dragY)) {
            item.refresh(false);
        }
    }

    @Override
    public void handleReleased(MouseEvent p0) {
        dragX = p0.getX();
        dragY = p0.getY();
        if (checkDragStarted(dragX, dragY)) {
            item.getWindow().setPanelDocked(rubberBand, false);
            // Normalized to the top-left corner, so a drag in any direction gives a positive width
            // and height.
            Rectangle r = new Rectangle(
                Math.min(lastX, dragX),
                Math.min(lastY, dragY),
                Math.abs(dragX - lastX),
                Math.abs(dragY - lastY)
            );
            new ZoomTransition(item, r, !zoomIn).start2();
        }
    }

    @Override
    public boolean activate() {
        if (super.activate()) {
            // Cursor and status text are applied only when the tool is enabled. Activation still
            // reports success if the base class activated.
            if (enabled) {
                item.applyCursor(DrawingView.CROSSHAIR_CURSOR);
                item.setStatusText("msgScaleInfo");
            }
            return true;
        } else {
            return false;
        }
    }

	@Override
	public boolean isIndicatorVisible() {
        return false;
    }
}
