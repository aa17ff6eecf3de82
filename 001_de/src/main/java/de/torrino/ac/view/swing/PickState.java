/*
 * Default pointer tool that selects elements either by a click or by a dragged rectangle. A press
 * records the start point. A drag of at least DefaultStateFactory.pickDragMin on either axis
 * starts a rectangle, which later drags resize and paint draws as an overlay. On release the
 * rectangle goes to pickInRect; without a rectangle, a release within 3 pixels of the press picks
 * a single point.
 */
package de.torrino.ac.view.swing;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import unnamed.DrawingView;
import unnamed.OverlayPainter;

class PickState extends AbstractPickTool implements OverlayPainter {
    PickState(DrawingView view) {
        super(view, 128L, "pickState");
    }

    @Override
    public boolean activate() {
        if (super.activate()) {
            this.item.applyCursor(createPickCursor());
            return true;
        }
        return false;
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // An unfinished rectangle is dropped and the window is told this overlay is gone, so no
        // stale frame remains after switching tools.
        if (this.selectionRect != null) {
            this.selectionRect = null;
            this.item.getWindow().setPanelDocked(this, false);
        }
    }

    @Override
    public void handlePressed(MouseEvent event) {
        this.startPoint = event.getPoint();
        this.selectionRect = null;
    }

    @Override
    public void handleDragged(MouseEvent event) {
        if (this.selectionRect != null) {
            updateSelectionRect(event.getPoint());
        } else if (Math.abs(event.getX() - this.startPoint.x) >= DefaultStateFactory.pickDragMin || Math.abs(event.getY() - this.startPoint.y) >= DefaultStateFactory.pickDragMin) {
            updateSelectionRect(event.getPoint());
            this.item.getWindow().setPanelVisible(this, false);
            // The predefined crosshair cursor replaces the pick cursor for as long as the
            // rectangle drag lasts; handleReleased restores the pick cursor.
            this.item.applyCursor(Cursor.getPredefinedCursor(1));
        }
    }

    @Override
    public void handleReleased(MouseEvent event) {
        if (this.selectionRect != null) {
            this.item.pickInRect(this.selectionRect);
            this.selectionRect = null;
            this.item.applyCursor(createPickCursor());
        } else if (this.startPoint != null && Math.max(Math.abs(this.startPoint.x - event.getX()), Math.abs(this.startPoint.y - event.getY())) < 3) {
            Point point = event.getPoint();
            this.item.pickAt(point);
        }
        // Clearing the start point makes a release with no preceding press pick nothing.
        this.startPoint = null;
    }

    @Override
    public boolean isIndicatorVisible() {
        return false;
    }

    private void updateSelectionRect(Point point) {
        // The rectangle is normalised so the start point can be any corner. For example, start
        // (10,20) and point (4,20) give x=4, y=20, width 6 and height 0.
        this.selectionRect = new Rectangle(Math.min(this.startPoint.x, point.x), Math.min(this.startPoint.y, point.y), Math.abs((this.startPoint.x - point.x)), Math.abs((this.startPoint.y - point.y)));
        // A zero width or height is raised to 1 so a straight-line drag still yields a non-empty
        // pick area.
        if (this.selectionRect.width == 0)
            this.selectionRect.width = 1;
        if (this.selectionRect.height == 0)
            this.selectionRect.height = 1;
    }

    @Override
    public void paint(Graphics graphics, Dimension size, boolean flag) {
        if (this.selectionRect != null) {
            // Drawing uses a copy of the graphics context, so the colour change does not leak to
            // other painters; the copy is disposed afterwards.
            Graphics2D graphics2D = (Graphics2D) graphics.create();
            graphics2D.setColor(this.item.getOverlayColor());
            graphics2D.draw(this.selectionRect);
            graphics2D.dispose();
        }
    }

    private Point startPoint;
    private Rectangle selectionRect = null;
}
