/*
 * Builds a Swing viewer that loads a DXF/DWG drawing, turns it into a tree of rich shapes and
 * paints it on a RichCanvas beside a layer list. Layer visibility changes from that list trigger a
 * repaint. setFile loads the drawing, hands its model to the shared visibility manager, converts
 * the drawing and pushes inherited layer and line-style settings down the shape tree before giving
 * the root to the canvas. main wraps the panel in a frame with an Open/Exit menu that reuses
 * setFile and remembers the last folder in a static field. A nested wrapper hides a shape while
 * its layer is not rendered, and an enum selects where line styles are applied.
 */
package de.torrino.ac.view.rich;

import de.torrino.ac.AcException;
import de.torrino.ac.BasicAcDrawingLoader;
import de.torrino.ac.DefaultAcSettings;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.Layer;
import de.torrino.ac.db.LineStyle;
import de.torrino.ac.db.SegmentWalker;
import de.torrino.ac.model.MinimalisticModel;
import de.torrino.ac.model.Model;
import de.torrino.ac.model.java2d.ShapeConverter;
import de.torrino.ac.model.java2d.rich.AbstractBasicRichShape;
import de.torrino.ac.model.java2d.rich.InheritanceAdvancementCollector;
import de.torrino.ac.model.java2d.rich.PickShapeDrawer;
import de.torrino.ac.model.java2d.rich.RichShape;
import de.torrino.ac.model.java2d.rich.RichShapeCollector;
import de.torrino.ac.model.java2d.rich.RichShapeCreator;
import de.torrino.ac.model.java2d.rich.RichShapeGroup;
import de.torrino.ac.model.java2d.rich.RichShapeWrapper;
import de.torrino.ac.model.java2d.rich.ShapeDrawer;
import de.torrino.ac.view.LayerVisibilityChangeListener;
import de.torrino.ac.view.LayerVisibilityManager;
import de.torrino.ac.view.SimpleLayerVisibilityManager;
import de.torrino.ac.view.swing.LayerPanelSwing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.gimmicks.swing.ExtensionFileFilter;
import de.torrino.i18n.ResourcedException;
import de.torrino.util.Utility;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Collection;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

public class RichCanvasWithLayers extends JPanel {

    private static final long serialVersionUID = 7634388542452814790L;

    /**
     * Read once when the class loads, defaulting to false; it decides in the constructor whether
     * hover tooltips are installed on the canvas.
     */
    private static final boolean DISPLAY_TOOLTIP = Utility.getBooleanParameter("rich.tooltip", false);

    private static final String TITLE = "Rich Canvas w/ Layers";
    /**
     * Used by the Open menu action, where the chosen file is formatted into the frame title.
     */
    private static final String TITLE_FORMAT = TITLE + " | %s";

    /**
     * Handling of LineStyles (line types + scale information).
     */
    static final LineStyleMappingBehavior LINE_STYLE_MAPPING_BEHAVIOR = LineStyleMappingBehavior.MapWhileDrawing;

    /**
     * Starts without a model because setFile supplies one later. The layer panel and the repaint
     * listener both use this same manager.
     */
    private final SimpleLayerVisibilityManager mgr = new SimpleLayerVisibilityManager(null);
    private final RichCanvas canvas = new RichCanvas(null);

    /**
     * Static, so every instance and the Open action share it. While it is null, JFileChooser opens
     * in its default directory.
     */
    private static File lastLoadDir = null;

    public RichCanvasWithLayers(String filename) {
        super(new BorderLayout());

        // With MapWhileDrawing the canvas applies line types while painting. MapDuringConversion
        // is handled in setFile instead, and NoMapping sets neither.
        if (LINE_STYLE_MAPPING_BEHAVIOR == LineStyleMappingBehavior.MapWhileDrawing) {
            canvas.setMapLineStyles(true);
        }

        add(canvas, BorderLayout.CENTER);

        add(new LayerPanelSwing(mgr, true, false), BorderLayout.EAST);

        // Repaints on a single layer change and on a reset, so toggles made in the layer panel
        // show at once.
        mgr.addLayerVisibilityChangeListener(new LayerVisibilityChangeListener() {
            @Override
            public void layerVisibilityChanged(@NotNull LayerVisibilityManager source, @NotNull Layer layer, @NotNull Layer.Visibility visibility) {
                canvas.repaint();
            }

            @Override
            public void resetLayers(@NotNull LayerVisibilityManager source) {
                canvas.repaint();
            }
        });

        // The folder is remembered even when setFile fails and shows its error dialog. For a bare
        // file name getParentFile is null, so the chooser keeps its default directory.
        if (filename != null) {
            setFile(filename);
            lastLoadDir = new File(filename).getParentFile();
        }

        if (DISPLAY_TOOLTIP) {
            ToolTipManager.sharedInstance().registerComponent(canvas);
            canvas.addMouseMotionListener(new MouseAdapter() {
                @Override
                public void mouseMoved(MouseEvent event) {
                    // Collects every shape the canvas finds within a tolerance of 5 around the
                    // mouse position.
                    Collection<PickShapeDrawer.Hit> hits = canvas.pickAt(event.getPoint(), 5);
                    if (hits.isEmpty()) {
                        canvas.setToolTipText(null);
                        System.out.println("<>");
                    } else {
                        // Builds an HTML list with one item per hit, the entity path joined by an
                        // escaped '>'; two hits give two list items. The same text is also printed
                        // to standard output.
                        StringBuilder sb = new StringBuilder("<html><ul>");
                        for (PickShapeDrawer.Hit hit: hits) {
                            sb.append("<li>").
                                    append(Types.join(" &gt; ", Types.map(hit.getEntityPath(), Types.TO_STRING))).
                                    append("</li>");
                        }
                        sb.append("</ul>");
                        canvas.setToolTipText(sb.toString());
                        System.out.println(sb.toString());
                    }
                }
            });
        }
    }


    /**
     * The model is given to the manager before conversion so the layer list matches the new
     * drawing. Any Throwable is caught and shown in a dialog, and the canvas then keeps its
     * previous shape.
     */
    public void setFile(@NotNull String filename) {
        try {
            RichShapeCreator creator = new RichShapeCreator();
            creator.setCreatingFilledShapes(true);
            ShapeConverter converter = new ShapeConverter(creator);
            // Only in this mode does the converter itself limit line-type repetitions and break
            // lines into dashes.
            if (LINE_STYLE_MAPPING_BEHAVIOR == LineStyleMappingBehavior.MapDuringConversion) {
                converter.setMaximumNumberOfLineTypeRepetitions(SegmentWalker.MAX_NUMBER_REPETITIONS);
            }
            Drawing drawing = BasicAcDrawingLoader.PACKED_DXF_DWG.load(filename, DefaultAcSettings.DEFAULT_SETTINGS, null, null);
            Model model = new MinimalisticModel(drawing);
            mgr.setModel(model);
            converter.convert(drawing);
            // The cast requires the converter root to be a group; if it is not, the
            // ClassCastException is reported by the catch below.
            RichShapeGroup rootShape = (RichShapeGroup) converter.getRoot();
            LineStyle ls = new LineStyle(drawing.getDefaultLineType(), drawing.getGlobalLtScale());
            // Walks the shape tree seeded with the model's default layer and a line style built
            // from the drawing's default line type and global scale, so shapes without their own
            // values inherit these.
            rootShape.collectTo(new InheritanceAdvancementCollector(model.getDefaultLayer(), ls));
            canvas.setShape(rootShape);
        } catch (Throwable t) {
            // DEFAULT_OPTION with an error icon makes this confirm dialog act as a one-button
            // error message.
            JOptionPane.showConfirmDialog(this, "Error occurred:\n" + ResourcedException.getUserMessage(t), "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        }
    }


    public static void main(String[] args) throws AcException {
        String filename = args.length > 0 ? args[0] : null;
        // The initial title is the bare title when no argument is given, otherwise the title
        // followed by the file name.
        final JFrame frame = new JFrame(filename == null ? "Rich Canvas w/ Layers" : String.format("Rich Canvas w/ Layers | %s", filename));
        frame.setSize(1000, 800);

        RichCanvasWithLayers panel = new RichCanvasWithLayers(args.length > 0 ? args[0] : null);
        frame.getContentPane().add(panel);
        // Closing the window ends the whole JVM, just like the Exit item.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        JMenuBar mbar = new JMenuBar();
        JMenu menuFile = new JMenu("File");
        JMenuItem itemFileOpen = new JMenuItem("Open...");
        JMenuItem itemFileExit = new JMenuItem("Exit");
        mbar.add(menuFile);
        menuFile.add(itemFileOpen);
        menuFile.add(itemFileExit);
        frame.setJMenuBar(mbar);
        itemFileOpen.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(lastLoadDir);
            chooser.setFileFilter(new ExtensionFileFilter(".dxf|.dwg", "AutoCAD Files"));
            if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                File file;
                // The assignment inside the condition fetches the selected file only after the
                // directory proved non-null. The folder is saved before loading, so the next
                // chooser opens there even if loading fails.
                if ((chooser.getCurrentDirectory() != null) && ((file = chooser.getSelectedFile()) != null)) {
                    lastLoadDir = chooser.getCurrentDirectory();

                    panel.setFile(file.getPath());
                    // The title is updated after setFile returns, and that happens whether or not
                    // setFile reported an error.
                    frame.setTitle(String.format(TITLE_FORMAT, file));
                }
            }
        });
        itemFileExit.addActionListener(e -> System.exit(0));
        frame.setVisible(true);
    }


    /**
     * Wraps a rich shape so that drawing and hit tests apply only while its layer is rendered.
     * Bounds still come from the wrapped shape, and only getVisibleBounds returns null for a
     * hidden layer. Visibility callbacks turn into shapeChanged notifications.
     */
    private static class LayerToggledRichShape extends AbstractBasicRichShape implements LayerVisibilityChangeListener {
        @NotNull
        private final AbstractBasicRichShape wrapped;
        @NotNull
        private final AcLayer layer;

        public LayerToggledRichShape(@NotNull RichShape wrapped, @NotNull AcLayer layer) {
            super();
            // The wrapped shape is unwrapped through RichShapeWrapper, while the settings are
            // borrowed from the shape exactly as it was passed in.
            this.wrapped = RichShapeWrapper.getRichShape(wrapped);
            borrowSettings(wrapped);
            this.layer = layer;
            // Registers this wrapper as a change listener on the wrapped shape.
            this.wrapped.addShapeChangeListener(this);
        }

        public boolean isVisible() {
            return layer.getVisibility().isRendered();
        }

        @Override
        public boolean isLeaf() {
            return false;
        }

        @Override
        @NotNull
        public RichShape createTransformedCopy(AffineTransform tx) {
            // The copy keeps the same layer, so it follows the same visibility as the original.
            return new LayerToggledRichShape(wrapped.createTransformedCopy(tx), layer);
        }

        @Override
        public void collectTo(@NotNull RichShapeCollector collector) {
            wrapped.collectTo(collector);
        }

        /**
         * Filling is delegated without the visibility check that stroke applies.
         */
        @Override
        protected void fill(@NotNull ShapeDrawer drawer) {
            wrapped.drawFilled(drawer);
        }

        @Override
        protected void stroke(@NotNull ShapeDrawer drawer) {
            if (isVisible()) {
                wrapped.drawStroked(drawer);
            }
        }

        @Override
        public void draw(@NotNull ShapeDrawer drawer) {
            // The entity bracket is opened only for a non-null entity. The finally block makes
            // sure endEntity is still called when the wrapped draw throws.
            if (isVisible()) {
                AcEntity entity = getEntity();
                if (entity != null) {
                    drawer.startEntity(entity);
                }
                try {
                    wrapped.draw(drawer);
                } finally {
                    if (entity != null) {
                        drawer.endEntity(entity);
                    }
                }
            }
        }

        @Override
        public boolean contains(double x, double y) {
            return isVisible() && wrapped.contains(x, y);
        }

        @Override
        public boolean contains(double x, double y, double w, double h) {
            return isVisible() && wrapped.contains(x, y, w, h);
        }

        @Override
        public boolean intersects(double x, double y, double w, double h) {
            return isVisible() && wrapped.intersects(x, y, w, h);
        }

        @Override
        public Rectangle getBounds() {
            // Reports the wrapped bounds even while the layer is hidden.
            return wrapped.getBounds();
        }

        @Override
        public boolean contains(Point2D p) {
            return isVisible() && wrapped.contains(p);
        }

        @Override
        public Rectangle2D getBounds2D() {
            return wrapped.getBounds2D();
        }

        @Override
        public boolean contains(Rectangle2D r) {
            return isVisible() && wrapped.contains(r);
        }

        @Override
        public boolean intersects(Rectangle2D r) {
            return isVisible() && wrapped.intersects(r);
        }

        @Override
        public PathIterator getPathIterator(AffineTransform at) {
            // A hidden layer yields the iterator of a fresh empty GeneralPath, so callers receive
            // no segments.
            if (!isVisible()) {
                return new GeneralPath().getPathIterator(at);
            }
            return wrapped.getPathIterator(at);
        }

        @Override
        public PathIterator getPathIterator(AffineTransform at, double flatness) {
            if (!isVisible()) {
                return new GeneralPath().getPathIterator(at, flatness);
            }
            return wrapped.getPathIterator(at, flatness);
        }

        @NotNull
        @Override
        public AcLayer getLayer() {
            return layer;
        }

        @Override
        public void layerVisibilityChanged(@NotNull LayerVisibilityManager source, @NotNull Layer layer, @NotNull Layer.Visibility visibility) {
            // Only a change to this wrapper's own layer fires shapeChanged, whereas a reset always
            // fires it.
            if (layer.equals(this.layer)) {
                shapeChanged();
            }
        }

        @Override
        public void resetLayers(@NotNull LayerVisibilityManager source) {
            shapeChanged();
        }

        @Override
        public void minimizeMemoryUsage() {
            wrapped.minimizeMemoryUsage();
        }

        @Nullable
        @Override
        public Rectangle2D getVisibleBounds() {
            return layer.getVisibility().isRendered() ? getBounds2D() : null;
        }
    }

    /**
     * Selects where line types are turned into dashes; LINE_STYLE_MAPPING_BEHAVIOR picks one value
     * for the whole class.
     */
    private enum LineStyleMappingBehavior {
        /**
         * Don't map line types = treat all lines as continuous
         */
        NoMapping,
        /**
         * Map line styles during conversion, adding breaks into the shape
         */
        MapDuringConversion,
        /**
         * Map line styles while drawing, adding breaks behind the actual shape (in the drawer)
         */
        MapWhileDrawing
    }

}
