/*
 * Declares the drawing view: undo and redo, zoom, rotate and scroll, picking, display modes,
 * cursor and busy state, and stream input and output. Animations read its duration and minimum
 * frame delay, and wheel zoom drives zoomAt, setBusy and finishZoom.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import de.torrino.autocad.Document;
import de.torrino.ac.model.standard.spatial.Node;

public interface DrawingView extends HistoryState, DataSink {
    /** No items constant */
    public static final DocumentNode[] NO_ITEMS = {};

    /**
     * Shared cursor instances from AWT's predefined set, created once when the interface is
     * initialized.
     */
    public static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();
    public static final Cursor CROSSHAIR_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    public static final Cursor MOVE_CURSOR = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    public static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    void redo();

    void undo();

    void setAxisView(int cursorCrosshairValue);

    void resetView();

    void attachWindow(DocumentWindow target, Dimension dimension);

    ReduceMode getReduceMode();

    void setReduceMode(ReduceMode forcedReduceMode);

    /** Sets an object that will paint the selected items */
    void addPickListener(PickNotifier painter);


    void pickInRect(Rectangle2D zb);

    void pickAt(Point off);

    void setPickRadius(double v);

    double getPickRadius();

    void setWheelZoomEnabled(boolean m_snapping);

    /**
     * Reverses the zoom direction of the mouse wheel (the "View_InvertWheel" setting).
     */
    void setInvertWheel(boolean inverted);

    void refresh(boolean editable);

    void setStatusText(String status);

    Color getOverlayColor();

    void applyCursor(Cursor crosshairCursor);

    Cursor currentCursor();

    void scrollTo(int x, int y, boolean wheel);

    void setBusy(boolean b);

    void zoomToBounds(Rectangle2D bounds, boolean fitPartially, boolean center);

    DocumentWindow getWindow();

    Dimension getViewSize();

    /**
     * MouseWheelZoom passes the multiplicative factor and either the pointer or the view centre,
     * with centered false.
     */
    void zoomAt(double zoom, Point position, boolean centered);

    void rotateAt(double zoom, AwtPoint2D position, boolean centered);

    /**
     * Called by the zoom idle task once no wheel event has arrived for the idle timeout, right
     * after setBusy(false).
     */
    void finishZoom();

    /**
     * ViewAnimation.start2 copies this into animationDuration; one fifth of it decides whether to
     * animate frame by frame.
     */
    long getAnimationDuration();

    /**
     * A negative value makes ViewAnimation run one single step.
     */
    long getMinFrameDelay();

    void zoomToFit();

    FillMode getFillMode();

    void setFillMode(FillMode tool);

    boolean isLineWeightOn();

    void setLineWeightOn(boolean m_gridEnabled);

    boolean isShowInvisible();

    void setShowInvisible(boolean selectItems);

    /**
     * Installs a new selection
     *
     * @param selection the new selection
     */
    void collectTexts(Collection<TextSource> selection);

    void saveTo(OutputStream outputStream) throws IOException;

    void loadFrom(InputStream inputStream) throws IOException;

    ItemManager getLayerManager();

    Iterable<SortPair<Document, Node>> getVisibleElements();

    void addHoverTarget(ModelSink model);

    /**
     * MouseDispatcher falls back to this handler when no interaction consumes an event.
     */
    MouseHandler getMouseHandler();
}
