package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.LinkedList;
import java.util.List;

/**
 * A view knowing how to render its content into a {@link Graphics} object.
 * Additional painters can be registered which draw on top of the rendered image.
 */
public abstract class RenderableView implements HitTester, DocumentWindow {

    private final List<ChangeHandler> toolListeners = new LinkedList<>();
    private final List<ViewListener> workListeners = new LinkedList<>();
    private final List<OverlayPainter> underlayPainters = new LinkedList<>();
    private final List<OverlayPainter> overlayPainters = new LinkedList<>();
    private final List<Transformer> helpers = new LinkedList<>();

    /**
     * Time needed for the last render run.
     */
    private long renderTime;
    private boolean autoUpdate = true;

    /**
     * Returns the component to hold the image created by {@link #renderImage(Graphics, Dimension, boolean, boolean)}.
     * @return the component to paint onto
     */
    @Override
    public abstract Component getCanvas();

    /**
     * True registers an overlay, false an underlay. A painter already in that list is not added
     * twice.
     */
    @Override
    public void setPanelVisible(OverlayPainter painter, boolean result) {
        if (result) {
            if (!overlayPainters.contains(painter)) {
                overlayPainters.add(painter);
            }
        } else {
            if (!underlayPainters.contains(painter)) {
                underlayPainters.add(painter);
            }
        }
    }

    /**
     * Removes from the list chosen by the same flag as in setPanelVisible.
     */
    @Override
    public void setPanelDocked(OverlayPainter painter, boolean result) {
        if (result) {
            overlayPainters.remove(painter);
        } else {
            underlayPainters.remove(painter);
        }
    }

    /**
     * Returns the size of the drawing area.
     *
     * @return the size of the drawing area
     */
    public abstract Dimension getSize();

    /**
     * Paint the stuff to draw directly into the given graphics context.
     * @param g2 the context to paint into.
     */
    public void paint(Graphics g2) {
        // 3 sets both bits: double buffering is requested and underlays are painted.
        renderTo(g2, getSize(), 3, false);
    }

    private void renderTo(Graphics painterValue, Dimension canvas, int what, boolean debug) {
        long time = System.currentTimeMillis();
        // bit 1: passed to the image rendering, bit 2: paint the underlays
        Graphics g2 = painterValue.create();
        // renderImage works on a copy, so any state it changes on the context does not reach the
        // image drawing and underlays below.
        Image img = renderImage(g2, canvas, (what & 1) != 0, false);
        g2.dispose();

        // draw the rendered image if there was one
        if (img != null) painterValue.drawImage(img, 0, 0, getCanvas());

        if ((what & 2) != 0) {
            paintUnderlays(painterValue, canvas, debug);
        }
        // The measured time covers image rendering, drawing the image and the underlays.
        renderTime = System.currentTimeMillis() - time;
    }

    protected abstract Image renderImage(Graphics canvas, Dimension size, boolean doubleBuffered, boolean drawBounds);

    /** Additional time added to the render time. */
    protected abstract long getModelDrawTime();

    /**
     * Each painter gets its own copy of the context, so transforms or clips it sets do not leak
     * into the next painter.
     */
    protected void paintOverlays(Graphics rawGraph, Dimension dimension, boolean debug) {
        for (OverlayPainter painter : overlayPainters) {
            Graphics graphics = rawGraph.create();
            painter.paint(graphics, dimension, debug);
            graphics.dispose();
        }
    }

    protected void paintUnderlays(Graphics g, Dimension dimension, boolean debug) {
        for (OverlayPainter painter : underlayPainters) {
            Graphics shape = g.create();
            painter.paint(shape, dimension, debug);
            shape.dispose();
        }
    }

    /**
     * Apply all registered {@link Transformer}s onto the given shape.
     * @param shape the shape to transform
     * @return the transformed shape.
     */
    public Clip applyTransforms(Clip shape) {
        // Transformers run in registration order, each on the previous result. With none
        // registered, the input comes back unchanged.
        for (Transformer helper : helpers) {
            shape = helper.transform(shape);
        }
        return shape;
    }

    /**
     * Returns the untransformed bounds of the content of this view.
     * @return the bounds of the content
     */
    protected abstract Clip getClip();

    /**
     * Returns the transformed clip of this view.
     * @return the transformed clip
     */
    public Clip asDocument() {
        return applyTransforms(getClip());
    }

    /**
     * Returns an image of what this view renders.
     * @param options the render flags
     * @return an image of this view
     */
    @Override
    public Image getIcon(int options) {
        // Options use the same bits as renderTo: 1 for double buffering, 2 for underlays.
        Dimension size = getSize();
        Image image = getCanvas().createImage(size.width, size.height);
        renderTo(image.getGraphics(), size, options, false);
        return image;
    }

    /**
     * Time needed for the last render run plus {@link #getMarker()}.
     *
     * @return the time needed for the last render run.
     */
    public long getRenderTime() {
        // Sum of the marker and the last measured time, e.g. 40 + 15 = 55.
        return getModelDrawTime() + renderTime;
    }

    @Override
    public void setToolListener(ChangeHandler handler) {
        toolListeners.add(handler);
    }

    protected void notifyChangeHandlers() {
        for (ChangeHandler handler : toolListeners) {
            handler.handle(this);
        }
    }

    @Override
    public void addViewListener(ViewListener l) {
        workListeners.add(l);
    }

    protected void fireStateChanged(DrawElement mode) {
        for (ViewListener listener : workListeners) {
            listener.onViewChange(this, mode);
        }
    }

}
