/*
 * Interactive tool that rotates a drawing view around a movable center point by mouse drag. A
 * press outside a 12-pixel circle around the center starts a rotation, and a press inside starts
 * moving the center itself. Rotation is applied step by step as the difference between successive
 * pointer angles, and the release step is marked as the final point so the view can finish the
 * zoom. startAngle and lastAngle, with negative infinity meaning no angle, are shared with
 * RotateOverlayPainter, which draws the center, the swept sector and the pointer direction.
 */
package de.torrino.ac.view.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

import unnamed.AwtPoint2D;
import unnamed.DrawingView;
import unnamed.OverlayPainter;
import unnamed.Settings;

/**
 * Tool rotating the view around a movable rotation center.
 * Dragging close to the center moves the center instead of rotating.
 */
public class RotateAnyStateTool extends AbstractPickTool
    {
    private static final boolean customCursorsEnabled;

    static
        {
        customCursorsEnabled = Settings.getBoolean("use.custom.cursors", false);
        }

    /**
     * Negative infinity marks "no angle". startAngle is set while a rotation drag is under way,
     * and lastAngle holds the last pointer angle measured outside the center circle.
     */
    double startAngle = Double.NEGATIVE_INFINITY;
    double lastAngle = Double.NEGATIVE_INFINITY;

    /**
     * Last view size seen; updateViewSize scales rotCenter with it.
     */
    Dimension viewSize;

    final AwtPoint2D rotCenter;

    /**
     * True while the current drag moves the center instead of rotating.
     */
    private boolean  panning;

    private final OverlayPainter overlayPainter = new RotateOverlayPainter(this);


    public RotateAnyStateTool(final DrawingView window)
        {
        super(window, 32L, "rotateAnyState");
        viewSize  = window.getViewSize();
        rotCenter = new AwtPoint2D(viewSize.width / 2., viewSize.height / 2.);
        }


    private static boolean isOutsideCenterCircle(final int x, final int y, final double cx, final double cy)
        {
        final double dx = x - cx;
        final double dy = y - cy;
        // 144 is 12 squared, the radius of the larger ring the overlay draws. For example, a point
        // 10 px right and 7 px down gives 149 and counts as outside.
        return (dx * dx) + (dy * dy) > 144.0;
        }


    @Override
    public void handlePressed(final MouseEvent evt)
        {
        // Done first so that a resize since the last event rescales the center before the hit
        // test.
        updateViewSize(item.getViewSize());

        lastX    = evt.getX();
        lastY = evt.getY();

        if (isOutsideCenterCircle(lastX, lastY, rotCenter.getX(), rotCenter.getY()))
            {
            // The y difference is flipped (center y minus pointer y), so angles run
            // counterclockwise on screen; a point straight above the center gives pi/2.
            lastAngle  = Math.atan2(rotCenter.getY() - evt.getY(), evt.getX() - rotCenter.getX());
            startAngle = lastAngle;
            panning    = false;
            }
        else
            {
            panning = true;
            }

        item.refresh(false);
        }


    void updateViewSize(final Dimension newViewSize)
        {
        if (!newViewSize.equals(this.viewSize))
            {
            // The center keeps its relative position: x 200 in a 400-wide view becomes 300 when
            // the view grows to 600. If the old size is zero, the new midpoint is used.
            rotCenter.set(viewSize.width > 0  ? rotCenter.getX() * newViewSize.width  / viewSize.width  : newViewSize.width  / 2,
                          viewSize.height > 0 ? rotCenter.getY() * newViewSize.height / viewSize.height : newViewSize.height / 2);
            // Assigned only after the scaling above, which needs the old size.
            this.viewSize = newViewSize;
            }
        }


    private void rotateTo(final MouseEvent evt, final boolean point)
        {
        // Intermediate drag steps mark the view busy; the release step passes false.
        item.setBusy(!point);

        if (isOutsideCenterCircle(evt.getX(), evt.getY(), rotCenter.getX(), rotCenter.getY()))
            {
            final double angle = Math.atan2(rotCenter.getY() - evt.getY(), evt.getX() - rotCenter.getX());

            // If the previous sample lay inside the circle, its angle may be stale, so this step
            // only re-bases the angle without rotating.
            if (isOutsideCenterCircle(lastX, lastY, rotCenter.getX(), rotCenter.getY()))
                {
                // Example: lastAngle 0.1 and angle 0.3 rotate the view by 0.2 radians around
                // rotCenter.
                if (lastAngle != angle)
                    item.rotateAt(angle - lastAngle, rotCenter, point);
                }

            lastAngle = angle;

            // Gives the overlay's sector a start angle once a rotation sample exists.
            if (startAngle == Double.NEGATIVE_INFINITY)
                startAngle = lastAngle;

            lastX    = evt.getX();
            lastY = evt.getY();
            }
        else
            {
            // Inside the circle the pointer angle is not used, so nothing rotates and the view is
            // only repainted.
            item.refresh(point);
            }

        // finishZoom runs only for the release step.
        if (point)
            item.finishZoom();
        }


    @Override
    public void handleDragged(final MouseEvent evt)
        {
        if (panning)
            {
            // The center moves by the pointer delta; a drag from (100,100) to (110,95) shifts it
            // by (10,-5).
            rotCenter.x += evt.getX() - lastX;
            rotCenter.y += evt.getY() - lastY;

            lastX    = evt.getX();
            lastY = evt.getY();

            item.refresh(false);
            }
        else
            {
            rotateTo(evt, false);
            }
        }


    @Override
    public void handleReleased(final MouseEvent evt)
        {
        if (panning)
            {
            // A release while panning applies its last delta the same way a drag does.
            handleDragged(evt);
            }
        else
            {
            rotateTo(evt, true);

            // Clearing startAngle ends the rotation, which hides the sector and lets handleMoved
            // track hovering again.
            startAngle = Double.NEGATIVE_INFINITY;
            }

        item.refresh(false);
        }


    @Override
    public void handleMoved(final MouseEvent evt)
        {
        // Hover only updates the direction indicator while no rotation drag is active.
        if (startAngle == Double.NEGATIVE_INFINITY)
            {
            updateViewSize(item.getViewSize());
            final int x = evt.getX();
            final int y = evt.getY();

            if (isOutsideCenterCircle(x, y, rotCenter.x, rotCenter.y))
                lastAngle = Math.atan2(rotCenter.y - y, x - rotCenter.x);
            else
                lastAngle = Double.NEGATIVE_INFINITY;

            item.refresh(false);
            }
        }


    @Override
    public void handleEntered(final MouseEvent evt)
        {
        handleMoved(evt);
        }


    @Override
    public void handleExited(final MouseEvent evt)
        {
        // During a rotation drag the indicator is kept when the pointer leaves the view.
        if (startAngle == Double.NEGATIVE_INFINITY)
            {
            lastAngle = Double.NEGATIVE_INFINITY;
            item.refresh(false);
            }
        }


    private Cursor createRotCursor()
        {
        if (customCursorsEnabled)
            return Settings.createCursor((Icon) getValue("ACTIVE_ICON"), Color.black, null, (String) getValue("LABEL_TEXT"), DrawingView.HAND_CURSOR);
        else
            return DrawingView.HAND_CURSOR;
        }


    @Override
    public boolean activate()
        {
        if (super.activate())
            {
            // The cursor and overlay are only installed when the tool is enabled after a successful
            // activation.
            if (enabled)
                {
                item.applyCursor(createRotCursor());

                item.getWindow().setPanelVisible(overlayPainter, false);
                }

            item.refresh(false);
            return true;
            }

        // A failed activation clears the indicator angle and calls setPanelDocked with false for
        // the overlay, the same cleanup deactivate does.
        item.getWindow().setPanelDocked(overlayPainter, false);
        lastAngle = Double.NEGATIVE_INFINITY;

        return false;
        }


    @Override
    public void deactivate()
        {
        super.deactivate();
        item.getWindow().setPanelDocked(overlayPainter, false);

        lastAngle = Double.NEGATIVE_INFINITY;
        item.refresh(false);
        }


    @Override
    public void showPopup(final Component invoker, final int x, final int y)
        {
        // A new popup and a new reset action are built for each request.
        final String labelText = getValue("LABEL_TEXT").toString();
        JPopupMenu context = new JPopupMenu(labelText);
        context.setLabel(labelText);

        context.add(new ResetRotCenterAction(this, "resetRotCenterAction"));

        context.show(invoker, x, y);
        }


    @Override
    public boolean isIndicatorVisible()
        {
        return true;
        }

    }
