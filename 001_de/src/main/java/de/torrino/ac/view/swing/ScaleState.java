/*
 * Zoom tool driven by dragging. A press records the pointer, and each drag and the release scale
 * the view about its centre by an amount derived from the movement since the last event. While the
 * drag runs the view is marked busy, and the release clears that flag. On activation, an enabled
 * tool shows a crosshair cursor, or a custom icon cursor when DefaultStateFactory.useCustomCursors
 * is set.
 */
package de.torrino.ac.view.swing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

import unnamed.DrawingView;
import unnamed.Settings;

class ScaleState extends AbstractPickTool {
    final DefaultStateFactory owner;

    ScaleState(DefaultStateFactory defaultStateFactory, DrawingView view, long mask, String key) {
        super(view, mask, key);
        this.owner = defaultStateFactory;
    }

    @Override
    public void handlePressed(MouseEvent event) {
        this.lastX = event.getX();
        this.lastY = event.getY();
    }

    private Cursor createScaleCursor() {
        // The custom cursor is built from this action's ACTIVE_ICON and LABEL_TEXT values, with
        // the crosshair passed as the fallback cursor.
        return DefaultStateFactory.useCustomCursors ? Settings.createCursor((Icon) getValue("ACTIVE_ICON"), Color.black, (String) getValue("LABEL_TEXT"), DrawingView.CROSSHAIR_CURSOR) : DrawingView.CROSSHAIR_CURSOR;
    }

    private void scale(MouseEvent event, boolean finished) {
        int i = event.getX();
        int j = event.getY();
        int k = i - this.lastX;
        int m = j - this.lastY;
        Dimension dimension = this.item.getViewSize();
        // The factor is 1.01 raised to minus the summed movement. For example, moving from
        // (100,100) to (103,101) gives k=3, m=1 and 1.01^-4 ≈ 0.961, while moving up or left gives
        // a factor above 1. Zero movement gives exactly 1.
        this.item.zoomAt(Math.pow(1.01D, (-k - m)), new Point(dimension.width / 2, dimension.height / 2), finished);
        this.lastX = i;
        this.lastY = j;
        this.item.setBusy(!finished);
        // The view is refreshed after every step, including intermediate drag steps.
        this.item.refresh(true);
    }

    @Override
    public void handleDragged(MouseEvent event) {
        // handleDragged applies an intermediate step and handleReleased applies the final one.
        scale(event, false);
    }

    @Override
    public void handleReleased(MouseEvent event) {
        scale(event, true);
    }

    @Override
    public boolean activate() {
        if (super.activate()) {
            if (this.enabled)
                this.item.applyCursor(createScaleCursor());
            return true;
        }
        return false;
    }

    @Override
    public boolean isIndicatorVisible() {
        return false;
    }
}
