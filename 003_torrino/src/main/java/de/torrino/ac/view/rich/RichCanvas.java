/*
 * Displays a RichShape in a Swing component by fitting the shape's bounding box to the component
 * size and then applying a user view transform, initialTransform, on top of that fit. Mouse input
 * changes that view transform: a middle-button drag pans, a drag with any other button draws a
 * rubber-band rectangle that becomes a zoom on release, the wheel zooms about the cursor, and a
 * right click resets the view. Painting, pickAt and getModelCoordinatesUnder all derive their
 * mapping from calculateModelToScreenTransformation, so they agree with one another. The static
 * helpers render a shape into an image and write a loaded DXF/DWG drawing to an image file, and
 * main shows a drawing in a frame with a live coordinate readout.
 */
package de.torrino.ac.view.rich;

import de.torrino.ac.BasicAcDrawingLoader;
import de.torrino.ac.DefaultAcSettings;
import de.torrino.ac.db.AcColorModel;
import de.torrino.ac.model.java2d.LayerCheckShapeCreatorWrapper;
import de.torrino.ac.model.java2d.ShapeConverter;
import de.torrino.ac.model.java2d.rich.LineStyleMapper;
import de.torrino.ac.model.java2d.rich.LineStyleMappingGraphicsShapeDrawer;
import de.torrino.ac.model.java2d.rich.PickShapeDrawer;
import de.torrino.ac.model.java2d.rich.RichShape;
import de.torrino.ac.model.java2d.rich.RichShapeCreator;
import de.torrino.ac.model.java2d.rich.RichShapeGroup;
import de.torrino.ac.model.java2d.rich.SimpleGraphicsShapeDrawer;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.event.MouseInputAdapter;

/**
 * A Swing component to draw a Shape Model.
 *
 */
public class RichCanvas extends JComponent {
    private static final long serialVersionUID = 7721512877129820744L;

    /**
     * Each wheel notch multiplies the scale by this factor raised to the rotation; for example, a
     * rotation of 2 gives 1.05² = 1.1025, and a rotation of -1 gives about 0.952.
     */
    private static final double MOUSE_WHEEL_SCALING_STEP = 1.05;

    /**
     * This is half the edge of the square pick area in pixels, so a shift-click tests an 8×8 pixel
     * square centred on the click.
     */
    private static final int PICK_RADIUS = 4;

    private RichShape shape;
    /**
     * The box is cached by setShape and is null when there is no shape, which makes
     * calculateModelToScreenTransformation return null so that painting and picking do nothing.
     */
    private Rectangle2D boundingBox;
    /**
     * This transform is applied in screen space after the fit-to-window mapping. Panning and
     * zooming pre-concatenate onto it, and setShape and a right click replace it with the
     * identity.
     */
    private AffineTransform initialTransform = new AffineTransform(); // Identity
    /**
     * The mapper is created lazily at the first mapped paint from the scale at that time, and it
     * is kept until setShape clears it, so later zooming does not rebuild it.
     */
    private LineStyleMapper lineStyleMapper;

    private boolean mapLineStyles = false;
    /**
     * This holds the pointer position from the previous pan event, or the anchor corner of the
     * rubber band. It is null between drags.
     */
    private Point startDrag = null;
    private Rectangle mouseRect = null; // Coordinates in view space
    /**
     * This flag is set on every press; a middle-button press makes the following drag pan instead
     * of drawing a rectangle.
     */
    private boolean panning;

    public RichCanvas(@Nullable RichShape shape) {
        setShape(shape);
        setBackground(Color.black);
        setOpaque(true);

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                final Point p = e.getPoint();
                // While panning, each drag event shifts the view by the movement since the
                // previous event and then moves the anchor to the current point, so the movement
                // accumulates in small steps.
                if (panning) {
                    if (startDrag != null) {
                        final int dx = p.x - startDrag.x;
                        final int dy = p.y - startDrag.y;
                        if (dx != 0 || dy != 0) {
                            // Pre-concatenating applies the shift in screen pixels after the
                            // existing view, so a 10-pixel drag moves the drawing 10 pixels
                            // whatever the zoom.
                            initialTransform.preConcatenate(AffineTransform.getTranslateInstance(dx, dy));
                            repaint();
                        }
                    }
                    startDrag = p;
                }
                else {
                    // The pointer is clamped to the component bounds so the rubber band never
                    // extends off screen.
                    final Dimension size = getSize();
                    if (p.x < 0) {
                        p.x = 0;
                    }
                    else if (p.x > size.width) {
                        p.x = size.width;
                    }
                    if (p.y < 0) {
                        p.y = 0;
                    }
                    else if (p.y > size.height) {
                        p.y = size.height;
                    }
                    // startDrag is normally set by mousePressed; this branch only covers a drag
                    // that arrives without a preceding press.
                    if (startDrag == null)
                        startDrag = p;
                    else {
                        // The rectangle is normalised for any drag direction; for example, a drag
                        // from (50,40) to (20,90) gives x=20, y=40, w=30, h=50.
                        mouseRect = new Rectangle(Math.min(startDrag.x, p.x), Math.min(startDrag.y, p.y), Math.abs(p.x - startDrag.x), Math.abs(p.y - startDrag.y));
                        repaint();
                    }
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                startDrag = e.getPoint();
                panning = e.getButton() == MouseEvent.BUTTON2;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // The drag ends on any button release, whether it was a pan or a rubber band.
                startDrag = null;
                if (mouseRect != null) {
                    // an empty rectangle would result in an infinite scale
                    if (mouseRect.width > 0 || mouseRect.height > 0) {
                        // Only one side needs to be positive, because a zero side yields an
                        // infinite double ratio and Math.min then picks the finite ratio.
                        final Dimension size = getSize();
                        // Zoom to mouseREct
                        // The center of the mouseRect should map to the center of the screen,
                        // and the mouseRect should fill the screen as much as possible.
                        AffineTransform transform = new AffineTransform();
                        // Example: for a 1000×800 component and a 200×100 rectangle, the scale is
                        // min(5, 8) = 5. The visible area is then 200×160 units, so the padding is
                        // (0, 30), and the rectangle is centred vertically with 150 screen pixels
                        // above and below it.
                        final double scale = Math.min(size.width / (double) mouseRect.width, size.height / (double) mouseRect.height);
                        transform.scale(scale, scale);
                        // Now translate. The given mouseRect might not have the same aspect ratio then the canvas, therefore add some padding as well.
                        transform.translate(
                                  -mouseRect.x + ((size.width / scale) - mouseRect.width) / 2,
                                  -mouseRect.y + ((size.height / scale) - mouseRect.height) / 2);

                        // The zoom is applied in screen space on top of the current view, so
                        // repeated rubber-band zooms compound.
                        initialTransform.preConcatenate(transform);
                    }
                    // The rectangle is cleared even when it is degenerate, so a click without
                    // movement leaves nothing behind.
                    mouseRect = null;
                }
                // Repainting here removes the yellow rubber band from the screen.
                repaint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    if (e.isShiftDown() && shape != null) {
                            final Dimension size = getSize();
                        final Point modelPoint = e.getPoint();
                        // The click point is in component pixels, so the pick square is measured
                        // in pixels and the transform below maps the model into the same space.
                        final Rectangle pickArea = new Rectangle(modelPoint.x - PICK_RADIUS, modelPoint.y - PICK_RADIUS,
                                                                 2 * PICK_RADIUS, 2 * PICK_RADIUS);
                        AffineTransform transform = new AffineTransform(initialTransform);
                        // These steps rebuild the same fit-and-view mapping that painting uses, so
                        // the hits correspond to what is on screen.
                        final double scale = Math.min(size.width / boundingBox.getWidth(), size.height / boundingBox.getHeight());
                        transform.scale(scale, scale);
                        transform.translate(-boundingBox.getX(), -boundingBox.getY());
                        final PickShapeDrawer pickShapeDrawer = new PickShapeDrawer(pickArea, transform);
                        shape.draw(pickShapeDrawer);
                        List<PickShapeDrawer.Hit> hits = pickShapeDrawer.getHitList();
                        // The hits are only printed to standard output, one line per hit, with
                        // each entity path joined by " > ".
                        System.out.printf("Hit: %d results\n", hits.size());
                        for (PickShapeDrawer.Hit hit : hits) {
                            System.out.println("\t" + Types.join(" > ", Types.map(hit.getEntityPath(), Types.TO_STRING)));
                        }
                    }
                }
                else if (e.getButton() == MouseEvent.BUTTON3) {
                    // Right-button -> reset to initial view
                    initialTransform = new AffineTransform();
                    // The right button discards all pans and zooms, returning to the plain
                    // fit-to-window view.
                    repaint();
                }
            }
        });
        // The translate, scale, translate sequence scales about the cursor, so the model point
        // under the pointer stays in place.
        addMouseWheelListener(event -> {
            // Positive rotation zooms in, negative rotation zooms out
            final Point p = event.getPoint();
            // A positive rotation gives a factor above 1, which enlarges the drawing, and a
            // negative rotation gives a factor below 1.
            final double scale = Math.pow(MOUSE_WHEEL_SCALING_STEP, event.getPreciseWheelRotation());
            final AffineTransform transform = new AffineTransform();
            transform.translate(p.getX(), p.getY());
            transform.scale(scale, scale);
            transform.translate(-p.getX(), -p.getY());
            initialTransform.preConcatenate(transform);
            repaint();
        });
    }

    /**
     * <p>Getter for the field <code>shape</code>.</p>
     *
     * @return a {@link de.torrino.ac.model.java2d.rich.RichShape} object
     */
    @Nullable
    public RichShape getShape() {
        return shape;
    }

    /**
     * <p>Setter for the field <code>shape</code>.</p>
     *
     * @param shape a {@link de.torrino.ac.model.java2d.rich.RichShape} object
     */
    public void setShape(@Nullable RichShape shape) {
        this.shape = shape;
        // The bounds are computed once here and are recomputed only on the next setShape call.
        this.boundingBox = (shape == null ? null : shape.getBounds2D());
        // Clearing the mapper makes the next mapped paint recreate it at the new scale, and
        // resetting the view makes the new shape appear fitted.
        this.lineStyleMapper = null;
        this.initialTransform = new AffineTransform(); // identity
    }

    /**
     * <p>isMapLineStyles.</p>
     *
     * @return the mapLineStyles
     */
    public boolean isMapLineStyles() {
        return mapLineStyles;
    }

    /**
     * <p>Setter for the field <code>mapLineStyles</code>.</p>
     *
     * @param mapLineStyles the mapLineStyles to set
     */
    public void setMapLineStyles(boolean mapLineStyles) {
        // This setter does not call repaint, so the change shows at the next paint.
        this.mapLineStyles = mapLineStyles;
    }

    /** {@inheritDoc} */
    @Override
    protected void paintComponent(Graphics g) {
        final Dimension size = getSize();
        // A zero-sized component is skipped, which also avoids division by zero in the fit scale.
        if (size == null || size.width == 0 || size.height == 0)
            return;
        // Drawing on a copy keeps the stroke and transform changes away from the caller's
        // Graphics; the copy is disposed in the finally block, including on the early return.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setBackground(getBackground());
            // The background is cleared before the null check, so an empty canvas still shows the
            // background colour.
            g2.clearRect(0, 0, size.width, size.height);
            final OrderedPair<AffineTransform, Double> transformOrderedPair = calculateModelToScreenTransformation();
            if (transformOrderedPair == null)
                return;
            // Draw model with zero-width stroke, therefore set a BasicStroke with width=0
            g2.setStroke(new BasicStroke(0));
            // The transform is set after clearing, so the clear used pixel coordinates while the
            // shape is drawn in model coordinates.
            g2.transform(transformOrderedPair.first);
            if (mapLineStyles) {
                // The line style mapper works in "model space"
                // A pixel corresponds to "1/scale" model units
                if (lineStyleMapper == null)
                    lineStyleMapper = new LineStyleMapper(32 / transformOrderedPair.second);
                shape.draw(new LineStyleMappingGraphicsShapeDrawer(g2, lineStyleMapper));
            }
            else {
                shape.draw(new SimpleGraphicsShapeDrawer(g2));
            }
            // The rubber band is drawn on the original g, not on g2, so it stays in untransformed
            // pixel coordinates, matching the coordinates of mouseRect.
            if (mouseRect != null) {
                g.setColor(Color.yellow);
                g.drawRect(mouseRect.x, mouseRect.y, mouseRect.width, mouseRect.height);
            }
        }
        finally {
            g2.dispose();
        }
    }

    /**
     * <p>pickAt.</p>
     *
     * @param point a {@link java.awt.geom.Point2D} object
     * @param radius a double
     * @return a {@link java.util.Collection} object
     */
    @NotNull
    public Collection<PickShapeDrawer.Hit> pickAt(@NotNull Point2D point, double radius) {
        // The point and radius are in screen pixels, because the pick rectangle is paired with the
        // model-to-screen transform. The method returns an empty list when no mapping exists.
        final OrderedPair<AffineTransform, Double> transformOrderedPair = calculateModelToScreenTransformation();
        if (transformOrderedPair == null)
            return Collections.emptyList();
        final PickShapeDrawer pickShapeDrawer = new PickShapeDrawer(
                new Rectangle2D.Double(point.getX() - radius, point.getY() - radius, 2 * radius, 2 * radius),
                transformOrderedPair.first
        );
        shape.draw(pickShapeDrawer);
        return pickShapeDrawer.getHitList();
    }

    @Nullable
    protected OrderedPair<AffineTransform, Double> calculateModelToScreenTransformation() {
        final Dimension size = getSize();
        if (size == null || size.width == 0 || size.height == 0 || boundingBox == null || boundingBox.isEmpty())
            return null;
        AffineTransform transform = new AffineTransform(initialTransform);
        final double scale = Math.min(size.width / boundingBox.getWidth(), size.height / boundingBox.getHeight());
        transform.scale(scale, scale);
        transform.translate(-boundingBox.getX(), -boundingBox.getY());
        return OrderedPair.create(transform, scale);
    }

    /**
     * Returns the coordinates of a point within the model,
     * under the given point of the screen.
     * @param point Point in screen coordinates
     * @return point in model coordinates or null if this cannot be calculated.
     */
    protected Point2D getModelCoordinatesUnder(@NotNull Point point) {
        final OrderedPair<AffineTransform, Double> transformOrderedPair = calculateModelToScreenTransformation();
        if (transformOrderedPair == null)
            return null;
        try {
            // flip the Y axis before inverting
            transformOrderedPair.first.scale(1, -1);

            // The scale(1,-1) acts on the fresh transform returned for this call, so the Y value
            // returned is the negation of what inverting the painting mapping alone would give.
            return transformOrderedPair.first.createInverse().transform(point, new Point2D.Double());
        } catch (NoninvertibleTransformException e) {
            e.printStackTrace();
            // The method returns null when the mapping cannot be inverted; the mouse handler in
            // main then shows "???".
            return null;
        }
    }

    @NotNull
    public static BufferedImage createImage(@NotNull RichShape shape, int width, int height, @NotNull Color backgroundColor, boolean mapLineStyles) {
        // Unlike the canvas, this method fits the visible bounds and centres them. It translates
        // to the image centre, scales, and then moves the box centre to the origin, with no user
        // view transform.
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = bufferedImage.createGraphics();
        try {
            g2.setBackground(backgroundColor);
            g2.clearRect(0, 0, width, height);
            g2.setStroke(new BasicStroke(0));
            // Calculate model coordinates transform
            final Rectangle2D boundingBox = shape.getVisibleBounds();
            // When there are no visible bounds, the result is an image filled only with the
            // background colour.
            if (boundingBox == null)
                return bufferedImage; // nothing to draw
            // Example: for a 101×51 image and a 200×50 box, the scale is min(0.5, 1.0) = 0.5 and
            // the box centre lands on pixel (50,25).
            final double scale = Math.min((width-1) / boundingBox.getWidth(), (height-1) / boundingBox.getHeight());
            g2.translate(0.5 * (width-1), 0.5 * (height-1));

            g2.scale(scale, scale);
            g2.translate(-boundingBox.getCenterX(), -boundingBox.getCenterY());
            if (mapLineStyles) {
                // This is a magic number again, see above
                final LineStyleMapper lineStyleMapper = new LineStyleMapper(32 / scale);
                shape.draw(new LineStyleMappingGraphicsShapeDrawer(g2, lineStyleMapper));
            }
            else {
                shape.draw(new SimpleGraphicsShapeDrawer(g2));
            }
        }
        finally {
            g2.dispose();
        }
        return bufferedImage;
    }

    /**
     * The parameter file is the drawing to load, and fileName is the output image path whose
     * extension chooses the image format.
     */
    public static void saveAsImage(@NotNull String file, int maxSize, @NotNull Color backgroundColor, @NotNull String fileName) throws Exception {
        // Load file
        final RichShapeCreator shapeCreatorBackend = new RichShapeCreator();
        // The colour model is derived from the requested background colour before the drawing is
        // converted.
        shapeCreatorBackend.setColorModel(AcColorModel.getAcadColorModel(backgroundColor));
        final ShapeConverter shapeConverter = new ShapeConverter(new LayerCheckShapeCreatorWrapper(shapeCreatorBackend));
        shapeConverter.convert(BasicAcDrawingLoader.PACKED_DXF_DWG.load(file, DefaultAcSettings.DEFAULT_SETTINGS, null, null));
        final RichShapeGroup root = (RichShapeGroup) shapeConverter.getRoot();

        // Find image size
        int outWidth = maxSize, outHeight = maxSize;
        final Rectangle2D bounds = root.getBounds2D();
        // Zero bounds would make the aspect-ratio division below meaningless, so the method
        // rejects them early.
        if (bounds.getWidth() == 0 || bounds.getHeight() == 0)
            throw new IllegalStateException("Model has vanishing bounds!");
        // The longer side gets maxSize and the shorter side keeps the aspect ratio, rounded up;
        // for example, maxSize 1000 and bounds 300×200 give 1000×667.
        if (bounds.getWidth() < bounds.getHeight()) {
            outWidth = (int) Math.ceil(outHeight * bounds.getWidth() / bounds.getHeight());
        }
        else {
            outHeight = (int) Math.ceil(outWidth * bounds.getHeight() / bounds.getWidth());
        }

        // Convert to image
        final BufferedImage bufferedImage = RichCanvas.createImage(root, outWidth, outHeight, backgroundColor, false);
        // The text after the last dot, lower-cased, is used as the ImageIO format name; with no
        // dot, lastIndexOf returns -1 and the whole name is used.
        final String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        ImageIO.write(bufferedImage, extension, new File(fileName));
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Please call with a DXF or DWG file argument!");
            System.exit(1);
        }
        // Setup the frame and the shape which is to be displayed
        final ShapeConverter shapeConverter = new ShapeConverter(new LayerCheckShapeCreatorWrapper(new RichShapeCreator()));
        // Unlike saveAsImage, no colour model is set on the creator here.
        shapeConverter.convert(BasicAcDrawingLoader.PACKED_DXF_DWG.load(args[0], DefaultAcSettings.DEFAULT_SETTINGS, null, null));

        final RichShapeGroup root = (RichShapeGroup) shapeConverter.getRoot();
        // Try to reduce memory usage
        root.minimizeMemoryUsage();

        JFrame jFrame = new JFrame(args[0]);
        jFrame.setSize(1000, 800);
        RichCanvas richCanvas = new RichCanvas(root);
        jFrame.getContentPane().add(richCanvas);
        final JLabel coordsDisplay = new JLabel();
        coordsDisplay.setBorder(BorderFactory.createEtchedBorder());
        // This handler keeps the label showing the model coordinates under the pointer, or "???"
        // when the pointer is outside or no mapping exists.
        MouseInputAdapter mouseHandler = new MouseInputAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Entering the component reuses mouseMoved so the readout updates at once instead
                // of waiting for motion.
                mouseMoved(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                coordsDisplay.setText("???");
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                final Point2D modelCoordinates = richCanvas.getModelCoordinatesUnder(e.getPoint());
                if (modelCoordinates == null)
                    mouseExited(e);
                else
                    coordsDisplay.setText(String.format("%f / %f", modelCoordinates.getX(), modelCoordinates.getY()));
            }
        };
        // The handler is registered for both button and motion events; its drag handler is
        // inherited and does nothing, so the readout is not updated during a drag.
        richCanvas.addMouseListener(mouseHandler);
        richCanvas.addMouseMotionListener(mouseHandler);
        jFrame.getContentPane().add(coordsDisplay, java.awt.BorderLayout.SOUTH);
        jFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window ends the whole JVM.
                System.exit(0);
            }
        });
        jFrame.setVisible(true);
    }
}
