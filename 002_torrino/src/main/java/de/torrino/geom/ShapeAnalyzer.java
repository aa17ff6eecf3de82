/*
 * Shows a Shape in a Swing panel: a zoomable, pannable drawing next to a tree of the shape's sub
 * curves and segments, plus helpers that save a shape, load it, or reopen it in a separate JVM.
 * setShape turns the shape into a Curve, hands it to the CurveDisplay and rebuilds the tree from a
 * RootTreeNode. Selecting a tree node highlights its segments in the drawing, and clicking the
 * drawing selects the first segment found near the cursor. Screen and curve coordinates are linked
 * by a transform that fits the curve bounds to the panel size and is then combined with the user's
 * pan and zoom. Shapes are stored either by Java serialization or as a stream of path iterator
 * segments, and a mode string tells the reader which format was written.
 */
package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.geom.curve.CubicSegment;
import de.torrino.geom.curve.Curve;
import de.torrino.geom.curve.LinearSegment;
import de.torrino.geom.curve.QuadraticSegment;
import de.torrino.geom.curve.Segment;
import de.torrino.geom.curve.SegmentFlags;
import de.torrino.geom.curve.SegmentVisitor;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;
import de.torrino.util.startup.Restarter;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListDataListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Display and examine a {@link Shape}
 */
@SuppressWarnings("OverlyLongMethod")
public class ShapeAnalyzer extends JPanel {

    private static final long serialVersionUID = -1212271736231840713L;
    /**
     * Pixel margin used when fitting content to the component. zoomTo subtracts it on both sides
     * and the base fit subtracts it once. paintComponent draws nothing when the width or height is
     * not larger than it.
     */
    private static final int MARGIN = 16;
    /**
     * Half the edge of the square pick region that pickAt builds around a click. It is also the
     * drag distance in pixels after which a left-button drag starts to show a zoom rectangle.
     */
    private static final int PICK_SIZE = 4;
    /**
     * Half the edge of the square mark drawn on each control point. The mark is placed after the
     * point is transformed, so it keeps this pixel size at every zoom level.
     */
    private static final int MARK_SIZE = 6;
    
    /**
     * The mouse handler, the tree selection listener and the Zoom To menu item all read or change
     * this component.
     */
    @NotNull
    private final CurveDisplay curveDisplay;

    @NotNull
    private final JTree segmentTree = new JTree();

    private final Box statusBar = Box.createHorizontalBox();

    /**
     * Starts the display with an empty curve, so the tree, listeners and menu can be wired before
     * any shape exists. A null shape leaves that empty view in place.
     */
    ShapeAnalyzer(@Nullable Shape shape) {
        super();
        setLayout(new BorderLayout());

        curveDisplay = new CurveDisplay(Curve
                .fromShape(GeometryTool.EMPTY_SHAPE_EVEN_ODD));

        // Shows the curve coordinates under the pointer. The mouse handler below updates it.
        final JLabel positionDisplay = new JLabel("???,???");

        // Translates screen positions to curve coordinates for the position label, and turns
        // clicks in the drawing into tree selections.
        MouseAdapter mouseHandler = new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
            }

            public void mouseClicked(MouseEvent e) {
                // pickAt returns the segments whose screen outline meets a small square around the
                // click, in curve order. Only the first one is selected.
                final List<Curve.IndexedSegment> hit = curveDisplay.pickAt(e.getX(), e.getY());
                // A click on empty space gives a null path. Setting it clears the tree selection,
                // and through the selection listener it also clears the highlight.
                @Nullable final TreePath path = hit.isEmpty() ? null : getPathOf(hit.get(0));
                segmentTree.setSelectionPath(path);
                if (path != null) {
                    // Expands the parent sub curve node so the selected segment row can be seen.
                    segmentTree.makeVisible(path);
                }
            }

            public void mouseEntered(MouseEvent e) {
                informPositionListeners(e.getPoint());
            }

            public void mouseExited(MouseEvent e) {
                informPositionListeners((Point) null);
            }

            public void mouseMoved(MouseEvent e) {
                informPositionListeners(e.getPoint());
            }

            // Falls back to the unknown text when the pointer has left, or when no transform
            // exists because the component or the curve bounds have zero width and height.
            private void informPositionListeners(@Nullable Point pos) {
                if (pos != null) {
                    final Transformation2D fromScreen = curveDisplay.getFromScreenTransform();
                    if (fromScreen != null) {
                        informPositionListeners(fromScreen.multPoint(pos.x, pos.y));
                        return;
                    }
                }
                informPositionListeners((IPoint2D) null);
            }

            private void informPositionListeners(@Nullable IPoint2D pos) {
                if (pos == null) {
                    positionDisplay.setText("???, ???");
                } else {
                    positionDisplay.setText(IPoint2D.toString(pos));
                }
            }
        };

        curveDisplay.addMouseListener(mouseHandler);
        curveDisplay.addMouseMotionListener(mouseHandler);

        final JPopupMenu contextMenu = new JPopupMenu();
        final JMenuItem zoomTo = new JMenuItem("Zoom To");
        // Zooms onto the selected node's control polygon bounds. The bounds are mapped to screen
        // space with the current transform, and CurveDisplay.zoomTo then fits that rectangle into
        // the component.
        zoomTo.addActionListener(e -> {
            final TreePath path = segmentTree.getSelectionPath();
            if (path == null) {
                return;
            }
            final CurveTreeNode node = (CurveTreeNode) path.getLastPathComponent();
            final Bounds2D bounds = node.getBounds(true);
            // Nodes whose bounds are not valid leave the view unchanged.
            if (!bounds.isValid()) {
                return;
            }
            @Nullable final Transformation2D toScreen = curveDisplay.getToScreenTransform();
            if (toScreen == null) {
                return;
            }
            final Bounds2D screenBounds = TrafoUtil.createTransformedBounds(toScreen, bounds);
            curveDisplay.zoomTo(screenBounds.toRectangle(), true);
        });
        // Stays disabled until a node is selected. The selection listener below turns it on and
        // off.
        zoomTo.setEnabled(false);
        contextMenu.add(zoomTo);

        final DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
        // With single selection, getSelectionPath holds the whole selection, which is all the
        // listener and the menu action look at.
        selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        segmentTree.setSelectionModel(selectionModel);
        segmentTree.addTreeSelectionListener(e -> {
            final TreePath path = segmentTree.getSelectionPath();
            if (path != null) {
                final CurveTreeNode node = (CurveTreeNode) path.getLastPathComponent();
                // forSelection decides what is highlighted: nothing for the root, every segment of
                // a sub curve, or the one segment of a leaf.
                curveDisplay.highlight(node.forSelection());
                zoomTo.setEnabled(true);
            } else {
                curveDisplay.highlight(Collections.emptyList());
                zoomTo.setEnabled(false);
            }
        });

        // The popup is checked on both press and release because platforms differ on which of the
        // two events reports isPopupTrigger.
        segmentTree.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent event) {
                if (event.isPopupTrigger()) {
                    contextMenu.show((Component) event.getSource(), event.getX(), event.getY());
                }
            }

            public void mousePressed(MouseEvent event) {
                if (event.isPopupTrigger()) {
                    contextMenu.show((Component) event.getSource(), event.getX(), event.getY());
                }
            }
        });

        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, curveDisplay,
                        new JScrollPane(segmentTree)), BorderLayout.CENTER);

        statusBar.setBorder(BorderFactory.createEtchedBorder());
        statusBar.add(positionDisplay);
        statusBar.add(Box.createHorizontalGlue());

        // Both check boxes start from the display's current flags. The change listener can fire
        // more often than the state changes, but the setters repaint only on a real change.
        final JCheckBox showControlPolygon = new JCheckBox("Ctrl", curveDisplay.isShowingControlPolygon());
        showControlPolygon.addChangeListener(e -> curveDisplay.setShowingControlPolygon(showControlPolygon.isSelected()));
        statusBar.add(showControlPolygon);

        final JCheckBox showAxes = new JCheckBox("Axes", curveDisplay.isShowingAxes());
        showAxes.addChangeListener(e -> curveDisplay.setShowingAxes(showAxes.isSelected()));
        statusBar.add(showAxes);

        add(statusBar, BorderLayout.SOUTH);

        if (shape != null) {
            setShape(shape);
        }
    }

    /**
     * Lets the root search its sub curves. Each level puts itself at the front of the list, so the
     * list runs from root to leaf, as TreePath expects. Returns null when no leaf holds this exact
     * segment instance.
     */
    @Nullable
    private TreePath getPathOf(@NotNull Curve.IndexedSegment s) {
        final CurveTreeNode root = (CurveTreeNode) segmentTree.getModel().getRoot();
        final LinkedList<CurveTreeNode> path = root.getPathFor(s);
        if (path == null) {
            return null;
        }
        return new TreePath(path.toArray());
    }

    /**
     * Tree and display are built from the same Curve, so the segments that pickAt returns can be
     * found in the tree by identity. The new model drops any old selection, and setCurve clears
     * the highlights and resets pan and zoom.
     */
    public void setShape(@NotNull Shape shape) {
        final Curve curve = Curve.fromShape(shape);
        curveDisplay.setCurve(curve);
        segmentTree.setModel(new DefaultTreeModel(new RootTreeNode(curve)));
    }

    /**
     * Wraps the curve's segment list as a read-only ListModel. Registering a listener does
     * nothing, so no view is ever told about a change.
     */
    @NotNull
    private static ListModel<Curve.IndexedSegment> getIndexedSegmentListModel(
            @NotNull Curve curve) {
        final List<Curve.IndexedSegment> segments = curve.getSegments();

        return new ListModel<Curve.IndexedSegment>() {
            @Override
            public int getSize() {
                return segments.size();
            }

            @Override
            public Curve.IndexedSegment getElementAt(int index) {
                return segments.get(index);
            }

            @Override
            public void addListDataListener(ListDataListener l) {
            }

            @Override
            public void removeListDataListener(ListDataListener l) {
            }
        };
    }

    /**
     * In None, drags are ignored. In Pan, each drag step moves the view. In ZoomRect, a rectangle
     * anchored at the press point follows the pointer.
     */
    private enum MouseState { None, Pan, ZoomRect }

    private static final Stroke NORMAL_STROKE = new BasicStroke();
    private static final Stroke CURVE_STROKE = new BasicStroke(2f);
    /**
     * Round caps and joins keep the thick highlight smooth at segment ends and corners.
     */
    private static final Stroke HIGHLIGHT_STROKE = new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    /**
     * Green marks a drag to the right, which zooms in. Red marks a drag to the left, which zooms
     * out.
     */
    private static final Color COLOR_ZOOM_IN = new Color(64, 255, 64);
    private static final Color COLOR_ZOOM_OUT = new Color(255, 64, 64);

    /**
     * Draws the curve, and optionally its control polygon and axes, with highlighted segments and
     * the rubber-band zoom rectangle on top. Every change to its state ends in a repaint.
     */
    private static class CurveDisplay extends JComponent {

        @NotNull
        private MouseState mouseState = MouseState.None;

        private static final long serialVersionUID = -4897069387306048195L;

        private static final Shape CONTROL_MARK = new Rectangle(-MARK_SIZE, -MARK_SIZE, 2 * MARK_SIZE, 2 * MARK_SIZE);

        @NotNull
        private Curve curve;

        @NotNull
        private List<Curve.IndexedSegment> highlightedSegments = new ArrayList<>();

        private boolean showingControlPolygon = true;

        /**
         * Screen-space transform applied after the base fit. Pan and wheel zoom multiply onto it
         * from the left. setCurve and a right click reset it to identity.
         */
        @NotNull
        private Transformation2D userTransform = Transformation2D.IDENTITY;

        /**
         * Rectangle in screen pixels. It is non-null only while a zoom drag has passed the
         * threshold and before the release.
         */
        @Nullable
        private Rectangle zoomRect = null;

        @NotNull
        private Color zoomRectColor = COLOR_ZOOM_IN;

        /**
         * Last pointer position in component pixels, used for the crosshair. It is null while the
         * pointer is outside the component.
         */
        private Point mousePos = null;

        CurveDisplay(@NotNull Curve curve) {
            super();
            this.curve = curve;
            setOpaque(true);
            setMinimumSize(new Dimension(300, 300));

            // The press chooses a mode from the button and modifiers, drags update the pan or the
            // zoom rectangle, and the release commits the gesture.
            MouseInputAdapter mouseInputAdapter = new MouseInputAdapter() {

                // The press point anchors the zoom rectangle. The last point gives the step for
                // each pan move.
                Point mousePressPoint = null;
                Point mouseLastPoint = null;
                // Becomes true once a drag has moved PICK_SIZE pixels from the press along either
                // axis. Before that no rectangle is shown or applied, so a plain click does not
                // zoom.
                boolean over5Pixels = false;

                @Override
                public void mousePressed(MouseEvent e) {
                    switch (e.getButton()) {
                        case MouseEvent.BUTTON1:
                            mouseLastPoint = mousePressPoint = e.getPoint();
                            // Holding Shift turns a left-button drag into a pan instead of a zoom
                            // rectangle.
                            if ((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0) {
                                mouseState = MouseState.Pan;
                            } else {
                                mouseState = MouseState.ZoomRect;
                                over5Pixels = false;
                            }
                            break;
                        case MouseEvent.BUTTON2:
                            mouseLastPoint = mousePressPoint = e.getPoint();
                            mouseState = MouseState.Pan;
                            break;
                        // A right press resets pan and zoom to the base fit. It then falls through
                        // so that no drag mode stays active.
                        case MouseEvent.BUTTON3:
                            userTransform = Transformation2D.IDENTITY;
                            repaint();
                            // fall through
                        default:
                            mouseState = MouseState.None;
                            mouseLastPoint = mousePressPoint = null;
                            break;
                    }
                }


                public void mouseDragged(MouseEvent e) {
                    switch (mouseState) {
                        case None:
                            break;
                        case Pan:
                            if (mouseLastPoint != null) {
                                final Point point = e.getPoint();
                                // Each step translates by the change since the last drag point,
                                // applied in screen space, so panning follows the pointer at any
                                // zoom. For example, moving from (100,50) to (110,45) shifts the
                                // view by (10,-5).
                                userTransform = userTransform.multLeft(Transformation2D.createTranslation(point.x
                                                - mouseLastPoint.x, point.y - mouseLastPoint.y));
                                mouseLastPoint = e.getPoint();
                                repaint();
                            }
                            break;
                        case ZoomRect:
                            if (mousePressPoint != null) {
                                // Uses the larger of the horizontal and vertical distance from the
                                // press point. Once the flag is set it stays set for the rest of
                                // the drag.
                                if (!over5Pixels && Math.max(Math.abs(e.getX()-mousePressPoint.x),Math.abs(e.getY()-mousePressPoint.y)) >= PICK_SIZE) {
                                    over5Pixels = true;
                                }
                                if (over5Pixels) {
                                    // Takes the minimum corner and absolute sizes, so the
                                    // rectangle has a non-negative width and height whichever way
                                    // the pointer moves.
                                    zoomRect = new Rectangle(Math.min(e.getX(), mousePressPoint.x), Math.min(e.getY(), mousePressPoint.y), Math.abs(e.getX()-mousePressPoint.x), Math.abs(e.getY() - mousePressPoint.y));
                                    zoomRectColor = e.getX() > mousePressPoint.x ? COLOR_ZOOM_IN : COLOR_ZOOM_OUT;
                                    repaint();
                                }
                            }
                            break;
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    switch (mouseState) {
                        case None:
                            break;
                        case Pan:
                            // Applies the last pan step from the release position.
                            mouseDragged(e);
                            break;
                        case ZoomRect:
                            if (over5Pixels) {
                                zoomRect = new Rectangle(Math.min(e.getX(), mousePressPoint.x), Math.min(e.getY(), mousePressPoint.y), Math.abs(e.getX()-mousePressPoint.x), Math.abs(e.getY() - mousePressPoint.y));
                                // The horizontal direction decides the zoom. Pressing at (100,100)
                                // and releasing at (300,200) gives the rectangle (100,100,200,100)
                                // and zooms in; releasing at (20,200) gives (20,100,80,100) and
                                // zooms out.
                                zoomTo(zoomRect, e.getX() - mousePressPoint.x > 0);
                            }
                            repaint();
                            break;
                    }
                    // Clearing both points makes later drags do nothing until the next press. This
                    // holds even though mouseState keeps its value.
                    mouseLastPoint = mousePressPoint = null;
                    zoomRect = null;
                }
                   // Scale change per wheel notch.
                   private static final double zoomFactor = 1.1;

                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {
                    // The scale is 1.1 to the power of minus the rotation. A rotation of -1 gives
                    // 1.1 and zooms in. A rotation of 2 gives about 0.826. A rotation of 0 gives
                    // exactly 1 and returns early.
                    final double scale = Math.pow(zoomFactor, -e.getWheelRotation());
                    if (scale == 1)
                        return;

                    // The scaling is anchored at the cursor with around and applied in screen
                    // space on top of the current user transform.
                    userTransform = userTransform.multLeft(Transformation2D.createScaling(scale).around(e.getX(), e.getY()));
                    repaint();
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    // Every move repaints so the crosshair drawn with the axes follows the
                    // pointer.
                    mousePos = e.getPoint();
                    repaint();
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    mousePos = e.getPoint();
                    repaint();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    mousePos = null;
                    repaint();
                }
            };

            addMouseListener(mouseInputAdapter);
            addMouseMotionListener(mouseInputAdapter);
            addMouseWheelListener(mouseInputAdapter);
        }


        /**
         * Computes the scale as the room left inside the margins divided by the rectangle size,
         * taking the smaller of the two axes. For zooming out it uses the reciprocal. Example: a
         * component of 800x600 and a rectangle of 200x100 give scaleWidth 768/200=3.84 and
         * scaleHeight 568/100=5.68, so it zooms in by 3.84 or out by about 0.26.
         */
        public void zoomTo(@NotNull Rectangle2D screenRect, boolean zoomIn) {
            final double screenWidth = Math.abs(screenRect.getWidth());
            final double screenHeight = Math.abs(screenRect.getHeight());
            // Only a rectangle with both sizes zero is rejected. If only one size is zero,
            // MAX_VALUE below leaves the other axis to decide.
            if (screenWidth <= 0 && screenHeight <= 0)
                return;

            final double scaleWidth = screenWidth > 0 ? (getWidth() - 2 * MARGIN) / screenWidth : Double.MAX_VALUE;
            final double scaleHeight = screenHeight > 0 ? (getHeight() - 2 * MARGIN) / screenHeight : Double.MAX_VALUE;

            final double scaleFactor = zoomIn ? Math.min(scaleWidth, scaleHeight) : 1 / Math.min(scaleWidth, scaleHeight);

            final ImmutablePoint2D screenCenter = new ImmutablePoint2D(screenRect.getCenterX(), screenRect.getCenterY());
            // The new user transform combines the old one with a shift of the rectangle centre to
            // the origin, the scaling, and a shift to the component centre. The chosen area
            // therefore ends up centred in the view.
            userTransform = Transformation2D.createTranslation(new ImmutablePoint2D(0.5 * this.getWidth(), 0.5 * this.getHeight()))
                    .mult(Transformation2D.createScaling(scaleFactor))
                    .mult(Transformation2D.createInverseTranslation(screenCenter))
                    .mult(userTransform);
            repaint();
        }

        public boolean isShowingAxes() {
            return showingAxes;
        }

        public void setShowingAxes(boolean showingAxes) {
            if (showingAxes != this.showingAxes) {
                this.showingAxes = showingAxes;
                repaint();
            }
        }

        private boolean showingAxes = true;

        public boolean isShowingControlPolygon() {
            return showingControlPolygon;
        }

        public void setShowingControlPolygon(boolean showingControlPolygon) {
            if (showingControlPolygon != this.showingControlPolygon) {
                this.showingControlPolygon = showingControlPolygon;
                repaint();
            }
        }

        /**
         * highlightedSegments is the display's own list, so clearing it never touches the list
         * passed in, such as a sub curve node's segment list.
         */
        void highlight(@NotNull List<Curve.IndexedSegment> segment) {
            highlightedSegments.clear();
            highlightedSegments.addAll(segment);
            repaint();
        }

        /**
         * A new curve drops the highlights and the user transform, so it starts fitted to the
         * component.
         */
        void setCurve(@NotNull Curve curve) {
            this.curve = curve;
            highlightedSegments.clear();
            userTransform = Transformation2D.IDENTITY;
            repaint();
        }

        /**
         * Paints in layers from bottom to top: white background, axes, control polygon, curve,
         * highlighted segments, and then the zoom rectangle.
         */
        @Override
        protected void paintComponent(Graphics graphics) {
            final Graphics2D g = (Graphics2D)graphics;

            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

            final int w = getWidth();
            final int h = getHeight();

            if (w <= MARGIN || h <= MARGIN) {
                return;
            }

            g.setColor(Color.white);
            g.fillRect(0, 0, w, h);

            // There is no transform when the curve bounds have zero width and height, as for the
            // empty start curve. Only the white background shows then.
            final Transformation2D trafo = getToScreenTransform(w, h);
            if (trafo == null) {
                return;
            }

            if (showingAxes)
                drawAxes(g, trafo);

            if (showingControlPolygon) {
                // Six values hold the three coordinate pairs of a cubic segment, the largest that
                // fillCoords writes here.
                final double[] coords = new double[6];
                g.setColor(Color.blue);
                IPoint2D previous = null;
                for (final Curve.IndexedSegment s : curve.getSegments()) {
                    // Highlighted segments get thicker control lines and filled marks instead of
                    // outlined ones.
                    final boolean highlighted = highlightedSegments.contains(s);
                    g.setStroke(highlighted ? HIGHLIGHT_STROKE : NORMAL_STROKE);
                    final Segment segment = s.getSegment();
                    // fillCoords returns the number of values written, so len/2 is the number of
                    // points to mark.
                    final int len = segment.fillCoords(coords);
                    final Indexable<IPoint2D> points = GeometryTool.asPointArray(coords, len/2);
                    // A segment that opens a sub curve marks its start point and makes it the
                    // anchor. Otherwise the anchor is the previous segment's last point, which is
                    // filled if this segment is highlighted.
                    if (s.getFlags().isSet(SegmentFlags.Start)) {
                        previous = segment.getStartPoint();
                        displayMark(g, CONTROL_MARK, previous, trafo, highlighted);
                    } else if (highlighted && previous!= null) {
                        fillMark(g, CONTROL_MARK, previous, trafo);
                    }
                    // Marks each point and joins it with a thin line to the point before it.
                    // previous carries over from one segment to the next, so this builds the
                    // control polygon.
                    for (final IPoint2D p : points) {
                        displayMark(g, CONTROL_MARK, p, trafo, highlighted);
                        if (previous != null) {
                            final GeneralShape line = GeometryTool.createGeneralShape(new Line2D.Double(previous.getX(), previous.getY(), p.getX(), p.getY()), trafo);
                            g.draw(line);
                        }
                        previous = p.getCopy();
                    }
                }
            }

            g.setColor(Color.black);
            g.setStroke(CURVE_STROKE);
            // The whole curve is drawn in black at 2 pixels, and highlighted segments are then
            // drawn over it in magenta at 3 pixels.
            g.draw(GeometryTool.createGeneralShape(curve, trafo));

            if (!highlightedSegments.isEmpty()) {
                g.setStroke(HIGHLIGHT_STROKE);
                g.setColor(Color.magenta);
                for (final Curve.IndexedSegment segment : highlightedSegments) {
                    g.draw(GeometryTool.createGeneralShape(segment.getSegment(), trafo));
                }
            }

            if (zoomRect != null) {
                // Fills with the same colour at alpha 64 of 255, then outlines it at full opacity.
                g.setColor(new Color(zoomRectColor.getRed(), zoomRectColor.getGreen(), zoomRectColor.getBlue(), 64));
                g.fill(zoomRect);
                g.setStroke(NORMAL_STROKE);
                g.setColor(zoomRectColor);
                g.draw(zoomRect);
            }
        }

        /**
         * Axis styling. Long ticks are 16 pixels and short ticks 8 pixels; labels are drawn only
         * at long ticks.
         */
        private static final Color TICK_COLOR = new Color(32,32,64);
        private static final Font TICK_FONT = new Font("sansserif", Font.PLAIN, 14);
        private static final Stroke TICK_STROKE = new BasicStroke(1f);
        private static final int LONG_TICK_SIZE = 16;
        private static final int SHORT_TICK_SIZE = LONG_TICK_SIZE / 2;
        /** Number of short tick steps between two long ticks. */
        private static final int SHORT_TICK_FREQUENCY = 5;

        private static final int TICK_LABEL_GAP_X = 1;
        private static final int TICK_LABEL_GAP_Y = 3;

        /**
         * Finds the visible curve range by mapping the bottom-left and top-right pixels back
         * through the inverse transform. It builds ticks for each axis, drawing x ticks down from
         * the top edge and y ticks right from the left edge. The dashed crosshair is drawn here
         * too, so it appears only while the axes are shown.
         */
        private void drawAxes(@NotNull Graphics2D g, @NotNull Transformation2D trafo) {
            Transformation2D trafoInverse = trafo.getInverse();
            assert trafoInverse != null;
            g.setColor(TICK_COLOR);
            g.setStroke(TICK_STROKE);
            g.setFont(TICK_FONT);

            final int w = getWidth();
            final int h = getHeight();

            // If the transform does not flip y, minY ends up the larger value and makeTicks gets a
            // negative range, which it treats as a separate case.
            Point2D bottomLeft = new Point2D(0, h-1);
            Point2D topRight = new Point2D(w-1, 0);
            trafoInverse.transform(bottomLeft);
            trafoInverse.transform(topRight);

            final double minX = bottomLeft.getX();
            final double maxX = topRight.getX();

            List<Tick> xTicks = makeTicks(minX, maxX);

            final double minY = bottomLeft.getY();
            final double maxY = topRight.getY();

            List<Tick> yTicks = makeTicks(minY, maxY);

            Point2D tickPos = new Point2D();

            final String xFmt = formatFromTicks(xTicks);

            for (Tick tick: xTicks) {
                // Uses the curve y of the top edge, so after transforming only the screen x
                // matters. The tick runs from pixel row 0 downward.
                tickPos.setFrom(tick.pos, maxY);
                trafo.transform(tickPos);
                g.draw(new Line2D.Double(tickPos.getX(), 0, tickPos.getX(), tick.major ? LONG_TICK_SIZE : SHORT_TICK_SIZE));
                if (tick.major) {
                    final String desc = String.format(xFmt, tick.pos);
                    final Rectangle2D descBounds = g.getFontMetrics().getStringBounds(desc, g);
                    // Centres the label on the tick. Subtracting getMinY, which is negative for
                    // text above the baseline, puts the top of the text just below the long tick.
                    g.drawString(desc, (float)(tickPos.getX() - descBounds.getCenterX()), (float)(LONG_TICK_SIZE + TICK_LABEL_GAP_X - descBounds.getMinY()));
                }
            }

            final String yFmt = formatFromTicks(yTicks);
            for (Tick tick: yTicks) {
                tickPos.setFrom(maxX, tick.pos);
                trafo.transform(tickPos);
                g.draw(new Line2D.Double(0, tickPos.getY(), tick.major ? LONG_TICK_SIZE : SHORT_TICK_SIZE, tickPos.getY()));
                if (tick.major) {
                    final String desc = String.format(yFmt, tick.pos);
                    final Rectangle2D descBounds = g.getFontMetrics().getStringBounds(desc, g);
                    // Places the label right of the tick and centres it vertically on the tick.
                    g.drawString(desc, (float)(LONG_TICK_SIZE + TICK_LABEL_GAP_Y - descBounds.getMinX()), (float)(tickPos.getY() - descBounds.getCenterY()));
                }
            }

            if (mousePos != null) {
                // Dashes of 2 pixels on and 2 off. The crosshair lines run through the pointer
                // across the whole component.
                g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f, new float[]{2f, 2f}, 0f));
                g.drawLine(mousePos.x, 0, mousePos.x, h);
                g.drawLine(0, mousePos.y, w, mousePos.y);
            }
        }

        /**
         * @param ticks the ticks to create the format string.
         * @return The {@link String#format(String, Object...)} formatting string
         */
        @NotNull
        static String formatFromTicks(@NotNull List<Tick> ticks) {
            // Fewer than two ticks give no spacing to measure, so the default %f with six decimals
            // is used.
            if (ticks.size() < 2) {
                return "%f";
            }
            // The long-tick spacing is five short steps. Its decimal exponent gives the number of
            // places: short ticks 0.02 apart give delta 0.1 and exponent -1, so "%.1f". Ticks 0.4
            // apart give delta 2 and exponent 0, so "%.0f".
            final double delta = Math.abs(ticks.get(1).pos - ticks.get(0).pos) * SHORT_TICK_FREQUENCY;
            final int exponent = (int) Math.floor(Math.log10(delta));
            if (exponent >= 0) {
                return "%.0f";
            }
            return "%." + (-exponent) + "f";
        }

        /**
         * Helper class to hold all information of a tick.
         */
        private static class Tick {
            double pos;
            boolean major;

            public Tick(double pos, boolean major) {
                this.pos = pos;
                this.major = major;
            }
        }

        /**
         * Decimal logarithms of the human friendly tick steps 1, 2, 5 and 10.
         */
        private static final double[] HUMAN_TICK_LOG = { 0, Math.log10(2), Math.log10(5), 1};

        /**
         * Create the ticks for an axis running from {@code begin} to {@code end}.
         * Long ticks are placed at human friendly steps, short ticks in between.
         */
        @NotNull
        static List<Tick> makeTicks(final double begin, final double end) {
            // bestTick gives the long-tick step. The first long tick is the nearest multiple of
            // the step at or below the smaller bound. Example: begin 0.3 and end 4.7 give step
            // 0.5, origin 0, n=floor(9.4)+1=10 and sub step 0.1. The main loop then adds 0.0 to
            // 4.9, with long ticks every 0.5, and a final long tick at 5.0. Ticks beyond the range
            // fall outside the component.
            final double range = end - begin;

            final double exponent = bestTick(range);

            final int n;
            final double originChecked;

            // For a negative range the roles swap: the origin is taken from end, the smaller
            // value, and the count from begin.
            if (range<0) {
                originChecked = Math.floor(end/exponent)*exponent;
                n = (int) Math.round(Math.floor(begin/exponent) - originChecked/exponent) + 1;
            } else {
                originChecked = Math.floor(begin/exponent)*exponent;
                n = (int) Math.round(Math.floor(end/exponent) - originChecked/exponent) + 1;
            }

            final double oneSubTick = exponent/ SHORT_TICK_FREQUENCY;

            // Capacity is only an estimate; the list grows if more ticks are added.
            List<Tick> res = new ArrayList<>((2+n)* SHORT_TICK_FREQUENCY);

            // add short ticks below the first long tick
            for (double pos = originChecked - oneSubTick; pos > begin; pos -= oneSubTick) {
                res.add(new Tick(pos, false));
            }
            // add long ticks and the short ticks between them
            for (int i = 0; i < n*SHORT_TICK_FREQUENCY; i++) {
                // Every fifth sub step, with i a multiple of 5, lands on a long-tick position and
                // is marked major.
                res.add(new Tick(originChecked +(i*oneSubTick), i%5==0));
            }

            // Closes the main run with a long tick one full step after the last one added.
            final double endOrigin = originChecked + n*exponent;
            res.add(new Tick(endOrigin, true));

            for (double pos = endOrigin + oneSubTick; pos < end; pos += oneSubTick) {
                res.add(new Tick(pos, false));
            }
            return res;
        }

        /**
         * returns the best tick for a given range
         * @param range the range to scan
         * @return the matching ticks value
         */
        private static double bestTick(double range) {
            // Chooses from 1, 2, 5 and 10 the value whose logarithm is nearest the fractional part
            // of log10 of the range, then divides by ten. For 4.4 the fraction 0.643 is nearest
            // log10(5), giving 0.5. For 130 the fraction 0.114 is nearest 0, giving 10. For any
            // finite nonzero range the first table entry already beats the starting distance of 1.
            final double log10 = Math.log10(Math.abs(range));
            final double mantissaOf10 = log10 - Math.floor(log10);
            double dist = 1;
            double candidate = -42;

            for (final double v : HUMAN_TICK_LOG) {
                final double delta = Math.abs(v - mantissaOf10);
                if (delta < dist) {
                    dist = delta;
                    candidate = v;
                }
            }
            return Math.pow(10, Math.floor(log10) - 1 + candidate);
        }

        /**
         * Creates a transformation from curve coordinates to screen coordinates
         * @return the transformation to screen coordinates
         */
        @Nullable
        private Transformation2D getToScreenTransform() {
            return getToScreenTransform(getWidth(), getHeight());
        }

        /**
         * Creates a transformation from curve coordinates to screen coordinates
         * @param w the width of the screen area
         * @param h the height of the screen area
         * @return the transformation to screen coordinates
         */
        @Nullable
        private Transformation2D getToScreenTransform(int w, int h) {
            // Returns null when the component has zero width and height, or the curve bounds do.
            if (w == 0 && h == 0) {
                return null;
            }

            final Rectangle2D curveBounds = curve.getBounds2D();
            if (curveBounds.getWidth() == 0 && curveBounds.getHeight() == 0) {
                return null;
            }

            // Scales uniformly by the tighter axis so the whole curve fits. For 800x600 and bounds
            // of 400x300, scaleX is 783/400=1.9575 and scaleY is 583/300≈1.943, so 1.943 is used.
            // A zero curve width makes scaleX infinite, and min then picks scaleY.
            final double scaleX = (w - MARGIN - 1) / curveBounds.getWidth();
            final double scaleY = (h - MARGIN - 1) / curveBounds.getHeight();
            final double scale = Math.min(scaleX, scaleY);
            // Moves the curve bounds centre to the origin, scales it, and moves it to the
            // component centre. The user pan and zoom are combined on top of that.
            return userTransform
                    .mult(TrafoUtil.createTranslation2D(0.5*w, 0.5*h))
                    .mult(TrafoUtil.createScaling2D(scale))
                    .mult(TrafoUtil.createTranslation2D(-curveBounds.getCenterX(), -curveBounds.getCenterY()));
        }

        /**
         * Creates a transformation from screen coordinates to curve coordinates
         * @return the transformation from screen coordinates
         */
        @Nullable
        private Transformation2D getFromScreenTransform() {
            return getFromScreenTransform(getWidth(), getHeight());
        }

        /**
         * Creates a transformation from screen coordinates to curve coordinates
         * @param w the width of the screen area
         * @param h the height of the screen area
         * @return the transformation from screen coordinates
         */
        @Nullable
        private Transformation2D getFromScreenTransform(int w, int h) {
            // Inverts the current to-screen transform, so it follows every pan, zoom and resize.
            Transformation2D toScreenTransform = getToScreenTransform(w, h);
            if (toScreenTransform == null) {
                return null;
            }
            return toScreenTransform.getInverse();
        }

        /**
         * Highlighted points get a filled mark and the others an outlined one.
         */
        private static void displayMark(@NotNull Graphics2D g, @NotNull Shape s, @NotNull IPoint2D p, @NotNull Transformation2D trafo, boolean filled) {
            if (filled) {
                fillMark(g, s, p, trafo);
            } else {
                drawMark(g, s, p, trafo);
            }
        }

        private static void drawMark(@NotNull Graphics2D g, @NotNull Shape s, @NotNull IPoint2D p, @NotNull Transformation2D trafo) {
            // The point is transformed first and the mark shape is only translated, so marks keep
            // their pixel size at any zoom.
            IPoint2D tp = trafo.mult(p);
            g.draw(GeometryTool.createGeneralShape(s, TrafoUtil.createTranslation2D(tp.getX(), tp.getY())));
        }

        private static void fillMark(@NotNull Graphics2D g, @NotNull Shape s, @NotNull IPoint2D p, @NotNull Transformation2D trafo) {
            final IPoint2D tp = trafo.mult(p);
            g.fill(GeometryTool.createGeneralShape(s, TrafoUtil.createTranslation2D(tp.getX(), tp.getY())));
        }

        @NotNull
        public Rectangle2D getScreenBoundsOf(@NotNull Curve.IndexedSegment segment) {
            // Falls back to identity when no screen transform exists, so the result is then in
            // curve coordinates.
            return segment.getSegment().getExactBounds(Types.notNull(getToScreenTransform(), Transformation2D.IDENTITY)).toRectangle();
        }


        @NotNull
        public List<Curve.IndexedSegment> pickAt(double x, double y) {
            final Transformation2D to = getToScreenTransform();
            if (to == null)
                return Collections.emptyList();

            final Rectangle2D.Double pickRegion = new Rectangle2D.Double(x - PICK_SIZE, y - PICK_SIZE, 2 * PICK_SIZE, 2 * PICK_SIZE);
            return Types.filter(curve.getSegments(), s -> s.getSegment().transformed(to).intersects(pickRegion));
        }
    }

    /**
     * Nodes form three levels: the root, sub curves, and segment leaves. getPathFor returns the
     * list from root to the leaf holding the segment, or null. forSelection gives the segments to
     * highlight. getBounds gives control polygon or exact bounds.
     */
    private interface CurveTreeNode extends TreeNode {
        @Nullable
        LinkedList<CurveTreeNode> getPathFor(@NotNull Curve.IndexedSegment segment);

        @NotNull
        List<Curve.IndexedSegment> forSelection();

        @NotNull
        Bounds2D getBounds(boolean controlPolygon);
    }

    private static class RootTreeNode implements CurveTreeNode {
        @NotNull
        private final Curve curve;

        private final List<SubCurveTreeNode> subNodes = new LinkedList<>();

        /**
         * Splits the segments into sub curves at each segment flagged Start. A new group begins
         * only when the current one is not empty, so a leading Start creates no empty node.
         * Example: five segments with Start on the first and fourth give sub curves [0,1,2] and
         * [3,4].
         */
        public RootTreeNode(@NotNull Curve curve) {
            super();
            this.curve = curve;

            List<Curve.IndexedSegment> curCurve = new LinkedList<>();
            int curveIndex = 0;
            for (final Curve.IndexedSegment s : curve.getSegments()) {
                if (s.isFlagSet(SegmentFlags.Start) && !curCurve.isEmpty()) {
                    subNodes.add(new SubCurveTreeNode(this, curveIndex++, curCurve));
                    // Reusing curCurve after clear is possible only because SubCurveTreeNode
                    // copies the list it receives.
                    curCurve.clear();
                }
                curCurve.add(s);
            }
            if (!curCurve.isEmpty()) {
                subNodes.add(new SubCurveTreeNode(this, curveIndex, curCurve));
            }
        }

        @Nullable
        @Override
        public LinkedList<CurveTreeNode> getPathFor(@NotNull Curve.IndexedSegment segment) {
            // Returns the path through the first sub curve that holds the segment, with the root
            // placed in front.
            for (SubCurveTreeNode n : subNodes) {
                final LinkedList<CurveTreeNode> path = n.getPathFor(segment);
                if (path != null) {
                    path.addFirst(this);
                    return path;
                }
            }
            return null;
        }

        @NotNull
        @Override
        public List<Curve.IndexedSegment> forSelection() {
            // Selecting the root highlights nothing.
            return Collections.emptyList();
        }

        @NotNull
        @Override
        public Bounds2D getBounds(boolean controlPolygon) {
            // Bounds of the whole curve, so Zoom To on the root fits everything.
            return controlPolygon ? curve.getControlPolygonBounds() : curve.getExactBounds();
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            return subNodes.get(childIndex);
        }

        @Override
        public int getChildCount() {
            return subNodes.size();
        }

        @Override
        public TreeNode getParent() {
            return null;
        }

        @Override
        public int getIndex(TreeNode node) {
            return subNodes.indexOf(node);
        }

        @Override
        public boolean getAllowsChildren() {
            return true;
        }

        @Override
        public boolean isLeaf() {
            return false;
        }

        @Override
        public Enumeration<SubCurveTreeNode> children() {
            return Types.toEnumeration(subNodes);
        }

        @Override
        public String toString() {
            // Lists each segment type the curve contains, in enum declaration order and
            // comma-separated, followed by the number of sub curves.
            final EnumBitMask<Segment.Type> type = curve.getCurveType();
            final StringBuilder sb = new StringBuilder();

            for (final Segment.Type t : Segment.Type.values()) {
                if (!type.isSet(t)) {
                    continue;
                }
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(t);
            }
            return String.format("Curve (%s), %d sub curves", sb, subNodes.size());
        }
    }

    private static class SubCurveTreeNode implements CurveTreeNode {
        @NotNull
        private final RootTreeNode parent;
        private final String name;
        private final List<Curve.IndexedSegment> segments;
        private final List<IndexedSegmentTreeNode> subNodes;

        /**
         * Builds a GeneralShape of its segments only to label the node with exact bounds. If the
         * last segment is flagged Close, it also gives the area of a polygon approximation made
         * with 0.01. The list must not be empty, and RootTreeNode only passes non-empty groups.
         */
        SubCurveTreeNode(@NotNull RootTreeNode rootTreeNode, int subCurveIndex, @NotNull List<Curve.IndexedSegment> segments) {
            super();
            parent = rootTreeNode;
            final GeneralShape shape = GeometryTool.createGeneralShape();
            for (final Curve.IndexedSegment segment : segments) {
                shape.append(segment.getSegment(), true);
            }

            if (segments.get(segments.size()-1).isFlagSet(SegmentFlags.Close)) {
                final PolygonShape pshape = GeometryTool.createPolygonShape(shape, 0.01);
                final double area = pshape.getArea();
                name = "Sub Curve " + subCurveIndex + " (bounds: " + shape.getExactBounds() + " ,area: " + area + ")";
            } else {
                name = "Sub Curve " + subCurveIndex + " (bounds: " + shape.getExactBounds() + ")";
            }

            // Copies the segments because the caller clears and reuses its list.
            this.segments = new ArrayList<>(segments);
            // Makes one leaf per segment in the same order, so a child's index matches its
            // position in segments.
            subNodes = Types.map(new ArrayList<>(segments.size()), segments, s -> new IndexedSegmentTreeNode(this, s));
        }

        @Nullable
        @Override
        public LinkedList<CurveTreeNode> getPathFor(@NotNull Curve.IndexedSegment segment) {
            for (IndexedSegmentTreeNode n : subNodes) {
                final LinkedList<CurveTreeNode> path = n.getPathFor(segment);
                if (path != null) {
                    path.addFirst(this);
                    return path;
                }
            }
            return null;
        }

        @NotNull
        @Override
        public List<Curve.IndexedSegment> forSelection() {
            return segments;
        }

        @NotNull
        @Override
        public Bounds2D getBounds(boolean controlPolygon) {
            // Adds every segment's bounds into one box.
            final BoundingBox2D bounds = new BoundingBox2D();
            for (Curve.IndexedSegment s : segments) {
                if (controlPolygon) {
                    s.getSegment().addControlPolygonBounds(bounds);
                } else {
                    s.getSegment().addExactBounds(bounds);
                }
            }
            return bounds;
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            return subNodes.get(childIndex);
        }

        @Override
        public int getChildCount() {
            return subNodes.size();
        }

        @Override
        public TreeNode getParent() {
            return parent;
        }

        @Override
        public int getIndex(TreeNode node) {
            return subNodes.indexOf(node);
        }

        @Override
        public boolean getAllowsChildren() {
            return true;
        }

        @Override
        public boolean isLeaf() {
            return false;
        }

        @Override
        public Enumeration<IndexedSegmentTreeNode> children() {
            return Types.toEnumeration(subNodes);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static class IndexedSegmentTreeNode implements CurveTreeNode {

        @NotNull
        private SubCurveTreeNode parent;

        @NotNull
        private final Curve.IndexedSegment indexedSegment;

        IndexedSegmentTreeNode(@NotNull SubCurveTreeNode parent, @NotNull Curve.IndexedSegment indexedSegment) {
            this.parent = parent;
            this.indexedSegment = indexedSegment;
        }

        @Nullable
        @Override
        public LinkedList<CurveTreeNode> getPathFor(@NotNull Curve.IndexedSegment segment) {
            // Compares by identity, so only the very instance held by this leaf matches.
            if (segment == indexedSegment) {
                final LinkedList<CurveTreeNode> path = new LinkedList<>();
                path.add(this);
                return path;
            }
            return null;
        }

        @NotNull
        @Override
        public List<Curve.IndexedSegment> forSelection() {
            return Collections.singletonList(indexedSegment);
        }

        @NotNull
        @Override
        public Bounds2D getBounds(boolean controlPolygon) {
            return controlPolygon ? indexedSegment.getSegment().getControlPolygonBounds() : indexedSegment.getSegment().getExactBounds();
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            // As a leaf it has no children: null child, index -1 and an empty enumeration.
            return null;
        }

        @Override
        public int getChildCount() {
            return 0;
        }

        @Override
        public TreeNode getParent() {
            return parent;
        }

        @Override
        public int getIndex(TreeNode node) {
            return -1;
        }

        @Override
        public boolean getAllowsChildren() {
            return false;
        }

        @Override
        public boolean isLeaf() {
            return true;
        }

        @Override
        public Enumeration<TreeNode> children() {
            return Collections.emptyEnumeration();
        }

        @Override
        public String toString() {
            // The segment index is padded to four columns so rows line up. Closing segments get a
            // CLOSE suffix.
            return String.format(indexedSegment.isFlagSet(SegmentFlags.Close) ? "%4d: %s (CLOSE)" : "%4d: %s", indexedSegment.getSegmentIndex(), ShapeAnalyzer.toString(indexedSegment.getSegment()));
        }
    }

    /**
     * The constructor calls accept, which runs the visit overload for the segment's type. result
     * stays "???" if none of the visits runs.
     */
    private static class SegmentToString implements SegmentVisitor {
        String result = "???";

        SegmentToString(@NotNull Segment s) {
            s.accept(this);
        }

        @Override
        public void visit(@NotNull LinearSegment segment) {
            result = String.format("line %s -> %s", segment.getStartPoint(), segment.getEndPoint());
        }

        @Override
        public void visit(@NotNull QuadraticSegment segment) {
            result = String.format("quad %s -> %s -> %s", segment.getP0(), segment.getP1(), segment.getP2());
        }

        @Override
        public void visit(@NotNull CubicSegment segment) {
            result = String.format("cubic %s -> %s -> %s -> %s", segment.getP0(), segment.getP1(), segment.getP2(), segment.getP3());
        }
    }

    private static String toString(@NotNull Segment segment) {
        return new SegmentToString(segment).result;
    }

    /**
     * DISPOSE_ON_CLOSE closes only this window instead of ending the JVM.
     */
    public static void display(@NotNull Shape shape) {
        final JFrame frame = new JFrame("Shape Analyzer");
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        final ShapeAnalyzer shapeAnalyzer = new ShapeAnalyzer(shape);
        frame.getContentPane().add(shapeAnalyzer);
        frame.setSize(1200, 800);
        frame.setVisible(true);
    }

    /**
     * Writes the shape to a temporary file and starts a new JVM with the same class path and
     * system properties. That JVM runs main with the mode and file path, and this method does not
     * wait for it. It throws when Restarter gives no java command.
     */
    public static void xDisplay(@NotNull Shape shape) throws IOException {
        final String javaCmd = Restarter.getJavaCommand();
        if (javaCmd == null) {
            throw new IOException("Cannot determine java command!");
        }

        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final String serMode = writeShape(os, shape);
        final Path shapeFile = Files.createTempFile("shape", null);
        Files.write(shapeFile, os.toByteArray());
        List<String> cmd = new LinkedList<>();
        cmd.add(javaCmd);
        cmd.add("-classpath");
        cmd.add(System.getProperty("java.class.path"));
        Restarter.addSystemProperties(cmd);

        cmd.add(ShapeAnalyzer.class.getCanonicalName());
        cmd.add(serMode);
        cmd.add(shapeFile.toString());
        Debug.message("Command line: %0", Types.join(" ", cmd));

        final ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        processBuilder.start();
    }

    /**
     * Mode strings returned by writeShape and expected by readShape and main. The reader must
     * receive the same mode the writer used.
     */
    public static final String SERIALIZED_NORMALLY = "-Xser";
    public static final String SERIALIZED_WITH_PIT = "-Xpit";

    @NotNull
    private static Shape readPitShape(@NotNull InputStream is) throws IOException {
        try (final ObjectInputStream ois = new ObjectInputStream(is)) {
            final GeneralShape shape = GeometryTool.createGeneralShape(Winding.fromJavaConstant(ois.readInt()));
            while (ois.readBoolean()) {
                switch (ois.readInt()) {
                    case PathIterator.SEG_MOVETO:
                        // Java evaluates arguments from left to right, so the doubles are read in
                        // the order they were written.
                        shape.moveTo(ois.readDouble(), ois.readDouble());
                        break;
                    case PathIterator.SEG_LINETO:
                        shape.lineTo(ois.readDouble(), ois.readDouble());
                        break;
                    case PathIterator.SEG_QUADTO:
                        shape.quadTo(ois.readDouble(), ois.readDouble(), ois.readDouble(), ois.readDouble());
                        break;
                    case PathIterator.SEG_CUBICTO:
                        shape.curveTo(ois.readDouble(), ois.readDouble(), ois.readDouble(), ois.readDouble(), ois.readDouble(), ois.readDouble());
                        break;
                    case PathIterator.SEG_CLOSE:
                        shape.closePath();
                        break;
                }
            }
            return shape;
        }
    }

    @NotNull
    public static String writeShape(@NotNull String fileName, @NotNull Shape shape) throws IOException {
        return writeShape(fileName, shape, false);
    }

    @NotNull
    public static String writeShape(@NotNull String fileName, @NotNull Shape shape, boolean forcePit) throws IOException {
        // Serializes into memory first, so the file is opened only after writing the shape has
        // succeeded.
        final ByteArrayOutputStream bas = new ByteArrayOutputStream();
        final String res = writeShape(bas, shape, forcePit);
        try (final OutputStream os = Files.newOutputStream(Paths.get(fileName))) {
            os.write(bas.toByteArray());
        }
        return res;
    }

    @NotNull
    public static String writeShape(@NotNull ByteArrayOutputStream bas, @NotNull Shape shape) throws IOException {
        return writeShape(bas, shape, false);
    }

    @NotNull
    public static String writeShape(@NotNull ByteArrayOutputStream bas, @NotNull Shape shape, boolean forcePit) throws IOException {
        // Tries normal serialization first. A NotSerializableException switches to the path
        // iterator format, and forcePit skips the first attempt.
        if (!forcePit) {
            try (final ObjectOutputStream oos = new ObjectOutputStream(bas)) {
                oos.writeObject(shape);
                return SERIALIZED_NORMALLY;
            } catch (NotSerializableException e) {
                // fall back to writing the path iterator
            }
        }
        // Removes any partial bytes from the failed attempt. Closing an ObjectOutputStream over a
        // ByteArrayOutputStream leaves it usable, because closing that stream has no effect.
        bas.reset();

        try (final ObjectOutputStream oos = new ObjectOutputStream(bas)) {
            final double[] coords = new double[6];
            final PathIterator i = shape.getPathIterator(null);
            // The winding rule goes first so the reader can create the shape before reading
            // segments.
            oos.writeInt(i.getWindingRule());
            while (!i.isDone()) {
                oos.writeBoolean(true);
                final int type = i.currentSegment(coords);
                oos.writeInt(type);
                // Move and line segments write 2 values, quadratic 4 and cubic 6. A close writes
                // only its type.
                int numCoordsToWrite = 0;
                switch (type) {
                    case PathIterator.SEG_MOVETO:
                    case PathIterator.SEG_LINETO:
                        numCoordsToWrite = 2;
                        break;
                    case PathIterator.SEG_QUADTO:
                        numCoordsToWrite = 4;
                        break;
                    case PathIterator.SEG_CUBICTO:
                        numCoordsToWrite = 6;
                        break;
                    default:
                        break;
                }
                for (int n = 0; n < numCoordsToWrite; n++) {
                    oos.writeDouble(coords[n]);
                }
                i.next();
            }
            // The false marker ends the segment loop in readPitShape.
            oos.writeBoolean(false);
            return SERIALIZED_WITH_PIT;
        }
    }

    @NotNull
    public static Shape readShape(@NotNull InputStream is, @NotNull String mode) throws IOException {
        switch (mode) {
            case SERIALIZED_NORMALLY:
                try (final ObjectInputStream ois = new ObjectInputStream(is)) {
                    return (Shape) ois.readObject();
                } catch (ClassNotFoundException e) {
                    throw new IOException("Cannot deserialize shape!", e);
                }
            case SERIALIZED_WITH_PIT:
                return readPitShape(is);

            default:
                throw new IOException("Unknown serialization type: " + mode);
        }
    }

    /**
     * Takes arguments in pairs of a mode and a file name, for example -Xpit a.bin -Xser b.bin.
     * Each file's shape is appended into one GeneralShape, and all of them are shown together.
     */
    public static void main(@NotNull String[] args) throws IOException, ClassNotFoundException {
        if (args.length == 0) {
            // Without arguments a sample 400 by 300 ellipse is shown.
            display(new Ellipse2D.Double(0, 0, 400, 300));
        }

        if ((args.length % 2) != 0) {
            System.err.println("Need an even number of arguments: [" + SERIALIZED_NORMALLY + "|" + SERIALIZED_WITH_PIT + " <filename>]+");
            System.exit(1);
        }

        Indexable<String> parms = Indexable.viewArray(args);

        final GeneralShape shape = GeometryTool.createGeneralShape();

        while (!parms.isEmpty()) {
            // Each file is opened and closed within its own pass, so only one stream is open at a
            // time.
            try (final InputStream is = Files.newInputStream(Paths.get(parms.get(1)))) {
                switch (parms.get(0)) {
                    case SERIALIZED_NORMALLY: {
                        try (final ObjectInputStream ois = new ObjectInputStream(is)) {
                            shape.append((Shape) ois.readObject(), false);
                        }
                        break;
                    }
                    case SERIALIZED_WITH_PIT: {
                        shape.append(readPitShape(is), false);
                        break;
                    }
                    default:
                        System.err.println("Unknown argument: " + parms.get(0));
                        System.exit(1);
                }
            }
            // Moves on to the next mode and file pair.
            parms = parms.tailSet(2);
        }

        display(shape);
    }
}
