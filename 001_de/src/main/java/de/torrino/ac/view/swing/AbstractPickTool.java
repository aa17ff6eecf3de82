package de.torrino.ac.view.swing;

import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import unnamed.DrawingView;

/**
 * Abstract base class of an action doing something inside a {@link DrawingView}.
 */
public abstract class AbstractPickTool extends TimedAction implements MouseEventHandler {

    /**
     * Fallback used whenever a custom cursor cannot be built.
     */
    private static final Cursor PICK_CURSOR =
            Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    /**
     * Creates the cursor.
     */
    protected Cursor createPickCursor() {
        // Draws a crosshair: a hollow square of side 2 × scale at the centre, with lines from each
        // edge toward it, and the hotspot at the centre.
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        // The drawing scale is rounded to whole pixels. For example, a scale of 2 requests an 8×8
        // cursor.
        final int drawingScale = (int) Math.round(item.getPickRadius());
        // The toolkit answers 0×0 when custom cursors are not supported, and then the check below
        // fails for any positive scale.
        final Dimension size = toolkit.getBestCursorSize(4 * drawingScale, 4 * drawingScale);
        // This is equivalent to width ≥ 3 × scale. For example, at scale 2 the best size must be
        // at least 6 pixels wide.
        if ((4 * size.width >= 12 * drawingScale)) {
            // it seems an image is needed and its size is OK.
            final BufferedImage image =
                    new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
            final Graphics gp = image.getGraphics();
            // Clears the image to fully transparent so only the drawn lines are visible.
            gp.setColor(new Color(0, 0, 0, 0));
            gp.fillRect(0, 0, size.width, size.height);
            gp.setColor(item.getOverlayColor());
            gp.drawRect(size.width / 2 - drawingScale, size.height / 2 - drawingScale, 2 * drawingScale, 2 * drawingScale);
            // Left, right, top and bottom lines stop at the square's edges and leave its centre
            // open.
            gp.drawLine(0, size.height / 2, size.width / 2 - drawingScale, size.height / 2);
            gp.drawLine(size.width, size.height / 2, size.width / 2 + drawingScale, size.height / 2);
            gp.drawLine(size.width / 2, 0, size.width / 2, size.height / 2 - drawingScale);
            gp.drawLine(size.width / 2, size.height, size.width / 2, size.height / 2 + drawingScale);
            try {
                return toolkit.createCustomCursor(
                        image, new Point(size.width / 2, size.height / 2), "PickCursor");
            } catch (IndexOutOfBoundsException | HeadlessException ex) {
                Debug.d(ex);
            }
        }
        return PICK_CURSOR;
    }


    /**
     * Creates a new {@code AbstractPickTool} with
     * the given view as the associated view and with the specified ID and
     * name.
     *
     * @param completeView The view to associate with this state.
     * @param stateID      an identifier that uniquely specifies this state.
     * @param name         the name for the newly created state.
     */
    public AbstractPickTool(DrawingView completeView, long stateID, String name) {
        super(completeView, stateID, name);
    }


    /**
     * The mouse handlers do nothing here. Subclasses override the ones they need.
     */
    @Override
    public void handleClicked(final MouseEvent mouseEvent) {
    }

    @Override
    public void handleEntered(final MouseEvent mouseEvent) {
    }


    @Override
    public void handleExited(final MouseEvent mouseEvent) {
    }


    @Override
    public void handleMoved(final MouseEvent mouseEvent) {
    }


    @Override
    public void handleDragged(final MouseEvent mouseEvent) {
    }


    @Override
    public boolean activate() {
        // The item is made editable only when activation succeeds and the tool is enabled. The
        // result depends only on the superclass.
        if (super.activate()) {
            if (enabled) {
                item.refresh(true);
            }
            return true;
        }
        return false;
    }


    @Override
    public void deactivate() {
        super.deactivate();
        item.refresh(true);
    }

    protected int lastY;
    protected int lastX;
}
