/*
 * Renders a spatial model into a cached back-buffer image and serves that image as a view.
 * renderImage rebuilds the buffer when the requested size changes, after revalidate marks it
 * dirty, or when forced. It relies on the controller set through setController for the window
 * size, target wrapping, transforms and fill mode. When reduction is enabled and its mode and
 * limit allow it, only a reduced or stepped part of the model is painted; otherwise a timed full
 * draw runs, and its accepted-object count feeds the next dynamic reduction. The same model also
 * backs printing, drawing into other renderers, hit tests and text collection. Option listeners
 * keep the reduction settings current, and change listeners are notified after each buffer
 * repaint.
 */
package de.torrino.ac.view.standard.spatial;

import de.torrino.autocad.Document;
import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.model.standard.spatial.Camera;
import de.torrino.ac.model.standard.spatial.Graphics2DRenderer;
import de.torrino.ac.model.standard.spatial.LayoutSpatialModel;
import de.torrino.ac.model.standard.spatial.Node;
import de.torrino.ac.model.standard.spatial.RectangleHitFilter;
import de.torrino.ac.model.standard.spatial.SpatialNode;
import de.torrino.ac.model.standard.spatial.SpatialPainter;
import de.torrino.ac.model.standard.spatial.StatefulDrawTarget;
import de.torrino.ac.model.standard.spatial.StrokingDrawer;
import de.torrino.ac.model.standard.spatial.TextAwareDrawer;
import de.torrino.ac.model.standard.spatial.TransformNode;
import de.torrino.ac.view.standard.print.StyledPrintView;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import unnamed.BlockScope;
import unnamed.Clip;
import unnamed.Collections2;
import unnamed.ColorTransform;
import unnamed.Converter;
import unnamed.DocumentNode;
import unnamed.DrawElement;
import unnamed.LayerSource;
import unnamed.GeometryRenderer;
import unnamed.ItemListener2;
import unnamed.NodeKey;
import unnamed.NodeFilter;
import unnamed.ProgressListener;
import unnamed.RenderHintsState;
import unnamed.ReduceMode;
import unnamed.RenderableView;
import unnamed.ResolvedAttributes;
import unnamed.Settings;
import unnamed.SortPair;
import unnamed.TextSource;
import unnamed.Transform3D;
import unnamed.TreeNode2;
import unnamed.ViewFactory;
import unnamed.ViewHost;

/**
 * Abstract view which renders a spatial model into a cached image.
 */
public abstract class SpatialView extends RenderableView implements ChangeSource {

  /**
   * Read once when the class loads; when true, createRenderContext uses a RectangleHitFilter over
   * the clip bounds instead of a Graphics2DRenderer.
   */
  static final boolean noDrawing = Settings.getBoolean("3d.no.drawing", false);

  public static final Map<RenderingHints.Key, Object> RENDERING_HINTS;

  static {
    // These hints favour speed: antialiasing, dithering and fractional metrics are off, and
    // interpolation is nearest-neighbour. The map is wrapped as unmodifiable, so the shared
    // constant cannot be altered.
    Map map = new HashMap();
    map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    map.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
    map.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
    map.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
    map.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    map.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    map.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
    map.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    map.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

    RENDERING_HINTS = Collections.unmodifiableMap(map);
  }

  protected abstract Component createComponent();

  /**
   * renderImage logs and returns null while this is unset; printing, drawInto, hit tests and
   * getResource call it directly, so setController must run first.
   */
  private SpatialViewState controller;

  private final SpatialView2 context;

  private SpatialNode spatialModel;
  /**
   * Compared by identity with the model's style, so change handlers are notified only when the
   * style object itself differs.
   */
  private LayerSource currentLayer;

  /**
   * Replaced whenever the requested size differs from bufferSize; the old image is flushed first.
   */
  private Image backBuffer = null;
  private Dimension bufferSize = new Dimension();
  /**
   * Starts true so the first renderImage call paints; revalidate sets it again.
   */
  private boolean dirty = true;

  /**
   * These defaults stay in effect only without an options object; the positive dynamic limit then
   * makes the constructor choose DYNAMICALLY_REDUCED.
   */
  private int maxStaticReducedLines = 20000;
  private int maxDynamicReducedObjects = 2000;
  private ReduceMode reduceMode = ReduceMode.NO_REDUCE;
  /**
   * Reduction stays off until setReduceEnabled(true); the mode alone does not reduce the drawing.
   */
  private boolean reduceEnabled = false;
  /**
   * Accepted-object count of the last full draw, used to derive the dynamic reduce factor; it is 0
   * until a full draw has run.
   */
  private int lastObjectCount;

  private final List<PaintListener> paintListeners = new LinkedList<PaintListener>();
  private Component component;

  /**
   * Set only after a full draw, so reduced redraws keep the previous time.
   */
  private long lastDrawTime = -1;  // Negative means no valid data
  /**
   * Never changed in this class, so reduced redraws always paint the transformer node first when
   * the model has one.
   */
  private boolean reduceOverlay = true;

  private final ChangeListenerSet changeListeners = new ChangeListenerSet();

  /**
   * Holds the three option listeners in the order reduce mode, dynamic limit, static limit; the
   * slots stay null without an options object.
   */
  private final PropertyChangeListener[] settingListeners = new PropertyChangeListener[3];

  private final RenderingHints hints = new RenderingHints(RENDERING_HINTS);

  /**
   * Applied to every node key that renderImage paints with; it starts as IDENTITY and is not
   * changed in this class.
   */
  private ColorTransform clipStrategy = ColorTransform.IDENTITY;

  public SpatialView(SpatialView2 context) {
    this.context = context;

    final ViewFactory factory = context.getOptions();
    if (factory != null) {
      reduceMode = factory.getReduceMode();
      maxDynamicReducedObjects = factory.getMaxDynamicReducedObjects();
      maxStaticReducedLines = factory.getMaxStaticReducedLines();
      // Each listener is stored in settingListeners as it is registered, so the array holds the
      // same instances the options object calls.
      factory.addListener("View_ReducedDrawMode", settingListeners[0] = new ReduceModeListener(this), true);
      factory.addListener("View_MaxDynamicReducedObjects", settingListeners[1] = new MaxDynamicObjectsListener(this), true);
      factory.addListener("View_MaxStaticReducedLines", settingListeners[2] = new MaxStaticLinesListener(this), true);
    } else {
      // guess the best reduce mode
      if (maxDynamicReducedObjects > 0) {
        // Without options, the mode follows the defaults: dynamic if its limit is positive,
        // otherwise static if that limit is positive, otherwise none. With 2000 and 20000, this
        // yields DYNAMICALLY_REDUCED.
        reduceMode = ReduceMode.DYNAMICALLY_REDUCED;
      } else if (maxStaticReducedLines > 0) {
        reduceMode = ReduceMode.STATICALLY_REDUCED;
      } else {
        reduceMode = ReduceMode.NO_REDUCE;
      }
    }
  }

  protected Component getComponent() {
    // The component is created lazily by the subclass; size, canvas and repaint queries all go
    // through here, so it exists once any of them runs.
    if (component == null) component = createComponent();
    return component;
  }

  void setController(SpatialViewState controller) {
    this.controller = controller;
  }

  /**
   * Only a different model triggers work. A changed settings source is announced to the change
   * handlers, and listeners are then told about the new model.
   */
  public void setModel(SpatialNode model) {
    if (model != spatialModel) {
      spatialModel = model;

      // A null model counts as a null style source, so clearing a model that had a style also
      // notifies the change handlers.
      final LayerSource source = model != null ? model.getStyle() : null;
      if (source != currentLayer) {
        currentLayer = source;
        notifyChangeHandlers();
      }

      // The model is cast to DrawElement; null passes the cast, and any non-null model must be a
      // DrawElement.
      fireStateChanged((DrawElement) model);
    }
  }

  public SpatialNode getModel() {
    return spatialModel;
  }

  @Override
  public void revalidate() {
    // Marks the buffer stale and requests a repaint; the actual redraw happens in the next
    // renderImage call.
    dirty = true;
    pack();
  }

  @Override
  public Clip getClip() {
    return spatialModel != null ? spatialModel.getShape() : null;
  }

  @Override
  public Clip asDocument() {
    return applyTransforms(spatialModel != null ? spatialModel.getBounds() : null);
  }

  boolean isDrawable() {
    // No model counts as drawable; with a model, it is drawable only if its shape is non-empty.
    return spatialModel == null || !spatialModel.getShape().isEmpty();
  }

  /**
   * Returns an image which represents the contents of this viewer.
   * The image is cached, so it may be outdated.
   *
   * @param g         graphics to paint the background on if there is no model
   * @param imageSize size of an image if recalculation is necessary
   * @param overlays  include overlays, if <code>true</code>
   * @param force     forces recalculation
   * @return a cached image of this spatial view
   */
  @Override
  protected Image renderImage(Graphics g, Dimension imageSize, boolean overlays, boolean force) {
    if (spatialModel != null) {
      // A size change forces a new buffer and a repaint; an equal size reuses the existing buffer.
      if (!imageSize.equals(bufferSize)) {
        // A zero or negative size cannot back an image, so the component is invalidated and
        // repainted and no image is returned this time.
        if (imageSize.width <= 0 || imageSize.height <= 0) {
          getComponent().invalidate();
          getComponent().repaint();
          return null;
        }
        if (controller == null) {
          Debug.d("controller is null");
          return null;
        }
        // The controller is given the new size before any target is wrapped for this buffer.
        controller.attachWindow(this, imageSize);

        dirty = true;
        bufferSize = imageSize;
        if (backBuffer != null) {
          backBuffer.flush();
        }
        if (imageSize.width > 0 && imageSize.height > 0) {
          // An accelerated image is tried first; a plain image is the fallback when that returns
          // null.
          backBuffer = Settings.createAcceleratedImage(imageSize.width, imageSize.height);
          if (backBuffer == null)
            backBuffer = Settings.createImage(imageSize.width, imageSize.height);
        } else {
          backBuffer = null;
        }
      }
      // Repaints when marked dirty, when forced, or when no buffer exists; otherwise the cached
      // image is returned unchanged.
      if (dirty || force || backBuffer == null) {
        dirty = false;
        if (controller == null) {
          Debug.d("controller is null");
          return null;
        }
        final ViewFactory factory = context.getOptions();
        // With line weights on, the reference value is the options factor times 0.01 (for example,
        // 50 becomes 0.5); otherwise negative infinity is passed.
        if (controller.isLineWeightOn() && factory != null) {
          context.setReferenceValue(factory.getModelLineWeightFactor() * 0.01);
        } else {
          context.setReferenceValue(Double.NEGATIVE_INFINITY);
        }
        // When invisible objects are shown, Draw.Invisible is set to TRUE; otherwise
        // lookupProperty is called for that key instead.
        if (controller.isShowInvisible()) {
          context.setProperty("Draw.Invisible", Boolean.TRUE);
        } else {
          context.lookupProperty("Draw.Invisible");
        }
        if (backBuffer != null) {
          final Graphics2D backGraphics = (Graphics2D) backBuffer.getGraphics();
          backGraphics.setRenderingHints(RENDERING_HINTS);
          backGraphics.setColor(context.getResource());
          // The whole buffer is filled with the context's background first, so nothing from the
          // previous frame remains.
          backGraphics.fillRect(0, 0, bufferSize.width, bufferSize.height);
          backGraphics.setClip(new Rectangle(0, 0, bufferSize.width, bufferSize.height));
          // The render context is built on the buffer's graphics, and the controller wraps its
          // primary target; the second element, null by default, filters the full draw.
          final SortPair<SpatialPainter, ItemListener2> pair = createRenderContext(backGraphics);
          StatefulDrawTarget target = controller.wrapTarget(pair.first);
          // Reduced painting needs reduction enabled, a mode other than NO_REDUCE, and a positive
          // limit for that mode; for example, STATICALLY_REDUCED with a limit of 0 leads to a full
          // draw.
          if (reduceEnabled &&
            reduceMode != ReduceMode.NO_REDUCE &&
            (maxStaticReducedLines > 0 && reduceMode == ReduceMode.STATICALLY_REDUCED
              || maxDynamicReducedObjects > 0 && reduceMode == ReduceMode.DYNAMICALLY_REDUCED)
            ) {
            if (reduceOverlay) {
              // When the model has a transformer node, it is painted in full before the reduced
              // geometry.
              final Node transformer = spatialModel.getTransformer();
              if (transformer != null) {
                transformer.paint(clipStrategy.apply(context), target,
                  new ResolvedAttributes(spatialModel.getStyle().getDefaultLayer()));
              }
            }
            if (reduceMode == ReduceMode.DYNAMICALLY_REDUCED) {
              // The factor is the last full draw's accepted count divided by the limit in integer
              // arithmetic, plus one: 4500 objects with a limit of 2000 gives 4500/2000+1 = 3.
              // Before any full draw, the count is 0 and the factor is 1.
              target.setReduceFactor(lastObjectCount / maxDynamicReducedObjects + 1);
              spatialModel.getSpatial().paintAt(clipStrategy.apply(context), target,
                new ResolvedAttributes(spatialModel.getStyle().getDefaultLayer()),
                0, 0);
            } else {
              // The step is the model index divided by the static limit in integer arithmetic: an
              // index of 50000 with a limit of 20000 gives 2, and any index below 20000 gives 0.
              spatialModel.getSpatial().paintAt(clipStrategy.apply(context), target,
                new ResolvedAttributes(spatialModel.getStyle().getDefaultLayer()),
                0, spatialModel.getIndex() / maxStaticReducedLines);
            }
            if (overlays) {
              paintOverlays(backGraphics, bufferSize, true);
            }
          } else {
            // In a full draw, beginPaint and paintFrame bracket the timed work, and the time
            // includes painting the overlays.
            context.beginPaint(this);
            final long timestamp = System.currentTimeMillis();
            // The fill mode is applied to the context first, and clipStrategy is applied to that
            // result.
            drawModelFiltered(target, spatialModel, clipStrategy.apply(controller.getFillMode().apply(context)), pair.second);
            if (overlays) {
              paintOverlays(backGraphics, bufferSize, false);
            }
            lastDrawTime = System.currentTimeMillis() - timestamp;
            Debug.b("Full redraw time: %0", lastDrawTime);
            context.paintFrame(this, lastDrawTime);
            // Stored for the next dynamic reduce factor.
            lastObjectCount = target.getAcceptedCount();
          }
          // Listeners receive reduceEnabled, which is passed as is even when the mode or limits
          // led to a full draw.
          changeListeners.fireChanged(reduceEnabled);
          return backBuffer;
        }
      } else {
        // Size unchanged and not dirty: the cached image, possibly outdated, is returned as it is.
        return backBuffer;
      }
    } else {
      // Without a model, the background is painted directly onto g and null is returned.
      g.setColor(context.getResource());
      g.fillRect(0, 0, imageSize.width, imageSize.height);
      if (overlays) {
        paintOverlays(g, bufferSize, false);
      }
    }
    return null;
  }

  /**
   * Hook for creating the render context.
   *
   * @param g the rendering device
   * @return the primary render target is <code>first</code>, the optional filter is <code>second</code>
   */
  protected SortPair<SpatialPainter, ItemListener2> createRenderContext(Graphics2D g) {
    // A child graphics is created, so the renderer's state changes do not touch the buffer's own
    // graphics object. No filter is returned.
    g = (Graphics2D) g.create();
    return SortPair.of(
      noDrawing
        ? new RectangleHitFilter(g.getClipBounds())
        : new Graphics2DRenderer(g, RenderHintsState.capture(g)),
      null
    );
  }

  @Override
  protected long getModelDrawTime() {
    // Milliseconds taken by the last full draw, or -1 before one has run.
    return lastDrawTime;
  }

  protected static void drawModel(StatefulDrawTarget target, SpatialNode model, NodeKey key, ProgressListener listener) {
    // Paints the whole model with its default layer's attributes and reports progress to the
    // listener; printing and drawInto use it.
    model.getSpatial().paintWith(key, target,
      new ResolvedAttributes(model.getStyle().getDefaultLayer()), listener);
  }

  protected static void drawModelFiltered(StatefulDrawTarget target, SpatialNode model, NodeKey mapper, ItemListener2 filter) {
    final Node geometry = model.getSpatial();
    // With a filter, the style-aware paint path is used; without one, the plain paint is used.
    if (filter != null) {
      geometry.paintWithStyle(mapper, target, new ResolvedAttributes(model.getStyle().getDefaultLayer()), filter);
    } else {
      geometry.paint(mapper, target, new ResolvedAttributes(model.getStyle().getDefaultLayer()));
    }
  }

  public void drawOverlay(StatefulDrawTarget target, int overlayLevel) {
    if (spatialModel != null) {
      // A white BlockScope styles the overlay.
      final BlockScope overlayStyle = new BlockScope(Color.white);
      // Above level 1, the geometry is painted stepped by the level and then the transformer node
      // is painted; levels 1 and below paint all geometry and skip the transformer.
      if (overlayLevel > 1) {
        spatialModel.getSpatial().paintAt(overlayStyle, target,
          new ResolvedAttributes(spatialModel.getStyle().getDefaultLayer()),
          0, overlayLevel);
        final Node transformer = spatialModel.getTransformer();
        if (transformer != null) {
          transformer.paint(overlayStyle, target,
            new ResolvedAttributes(spatialModel.getStyle().getDefaultLayer()));
        }
      } else {
        spatialModel.getSpatial().paint(overlayStyle, target,
          new ResolvedAttributes(spatialModel.getStyle().getDefaultLayer()));
      }
    }
  }

  public SpatialPrintable createPrinter(Rectangle2D bounds, boolean monochrome) {
    if (spatialModel == null) {
      return null;
    }
    // Layer records are copied into an array for the print host; the capacity of 1024 only sizes
    // the initial list.
    final Collection<LayerRecord> layers = new ArrayList<LayerRecord>(1024);
    layers.addAll(Collections2.toList(spatialModel.getStyle().getLayers()));
    final StyledPrintView host = new StyledPrintView(context, monochrome, layers.toArray(new LayerRecord[layers.size()]));
    final double originalWidth = getComponent().getWidth();
    final double originalHeight = getComponent().getHeight();
    // A uniform scale fits the on-screen component into the bounds: an 800x600 view into 400x400
    // gives min(0.5, 0.667) = 0.5.
    final double scale = Math.min(bounds.getWidth()/originalWidth, bounds.getHeight()/originalHeight);
    // The scaled rectangle is centred in the bounds; in that example, it is 400x300 and starts 50
    // below the top of the area.
    final Rectangle2D drawBounds = new Rectangle2D.Double(
      bounds.getCenterX() - 0.5*scale*originalWidth, bounds.getCenterY() - 0.5*scale*originalHeight,
      scale*originalWidth, scale*originalHeight
    );
    final StatefulDrawTarget target = controller.wrapTargetBounded(null, drawBounds);

    final double dpi;
    // Auto-scaled views pass 0.0 as the scale; otherwise the scale is the drawn width divided by
    // the camera size of an unbounded wrapped target, which must be a Camera.
    if (controller.isAutoScaled()) {
      dpi = 0.0;
    } else {
      final StatefulDrawTarget scaleQuery = controller.wrapTarget(null);
      dpi = drawBounds.getWidth() / ((Camera) scaleQuery).getSize();
    }
    return new SpatialPrintable(host, target, spatialModel, bounds, drawBounds, dpi);
  }

  /**
   * Creates a printable which will respect the specified transformation.
   *
   * @param bounds the bounds of the drawing
   * @param scale the scale factor
   * @param monochrome if <code>true</code>, print monochrome
   * @return a new printable
   */
  public SpatialPrintable createScaledPrinter(
    Rectangle2D bounds,
    double scale,
    boolean monochrome)
  {
    if (spatialModel == null) {
      return null;
    }
    // A null transform or a null controller model yields no printable.
    final Transform3D transform = controller.computeTransform(bounds, scale);
    if (transform == null) {
      return null;
    }
    // Layout runs on the controller's model, and its extent becomes the page bounds.
    final SpatialNode model = controller.getSpatialModel();
    if (model == null) {
      return null;
    }

    final Collection<LayerRecord> layers = new ArrayList<LayerRecord>(1024);
    layers.addAll(Collections2.toList(spatialModel.getStyle().getLayers()));
    final StyledPrintView host = new StyledPrintView(context, monochrome, layers.toArray(new LayerRecord[layers.size()]));
    final Clip outputBounds = LayoutSpatialModel.layout(model.getSpatial(), host, transform,
      model.getStyle().getDefaultLayer(), ImportOption.allOptions);
    // The clip's min and max become x, y, width and height: min (10,20) and max (110,70) give a
    // 100x50 rectangle at (10,20).
    final Rectangle2D.Double drawBounds = new Rectangle2D.Double(
      outputBounds.getMin().getX(), outputBounds.getMin().getY(),
      outputBounds.getMax().getX() - outputBounds.getMin().getX(), outputBounds.getMax().getY() - outputBounds.getMin().getY()
    );
    final TextAwareDrawer target = new TextAwareDrawer(null, transform);
    // The given scale is set on the drawer and also reported as the printable's scale.
    target.setScale(scale);
    return new SpatialPrintable(host, target, spatialModel, bounds, drawBounds, scale);
  }

  public void setReduceMode(ReduceMode mode) {
    // Only the three known modes are accepted; anything else throws IllegalArgumentException. A
    // different mode triggers a redraw only while reduction is enabled.
    switch (mode) {
      case NO_REDUCE:
        // fall-through
      case STATICALLY_REDUCED:
        // fall-through
      case DYNAMICALLY_REDUCED:
        if (mode != reduceMode) {
          reduceMode = mode;
          if (reduceEnabled) revalidate();
        }
        break;
      default:
        throw new IllegalArgumentException("Wrong argument: mode=" + mode);
    }
  }

  public ReduceMode getReduceMode() {
    return reduceMode;
  }

  public void setReduceEnabled(boolean enabled) {
    // A real toggle always revalidates, because the next frame switches between reduced and full
    // painting.
    if (enabled != reduceEnabled) {
      reduceEnabled = enabled;
      revalidate();
    }
  }

  /**
   * Limits are stored without a redraw and take effect at the next repaint. A limit of 0 or less
   * leads to a full draw whenever its mode is chosen.
   */
  public void setMaxStaticReducedLines(int count) {
    this.maxStaticReducedLines = count;
  }

  public void setMaxDynamicReducedObjects(int count) {
    this.maxDynamicReducedObjects = count;
  }

  public void addPaintListener(PaintListener l) {
    // Adding a listener that is already present has no effect.
    if (!paintListeners.contains(l)) {
      paintListeners.add(l);
    }
  }

  /**
   * The view has no tool panel of its own; its canvas is placed as it is.
   */
  @Override
  public java.awt.Component getToolPanel() {
    return getComponent();
  }

  @Override
  public java.awt.Component getCanvas() {
    return getComponent();
  }

  @Override
  public void pack() {
    getComponent().repaint();
  }

  @Override
  public Dimension getSize() {
    return getComponent().getSize();
  }

  @Override
  public Transform3D getResource() {
    return controller.getResource();
  }

  @Override
  public NodeKey getNavigator() {
    return context;
  }


  @Override
  public boolean test(GeometryRenderer target, double w, double h, boolean monochrome, int quality, ProgressListener listener) {
    // Returns false without a model; otherwise it builds a print host over all layers and
    // delegates to drawInto.
    if (spatialModel == null) {
      return false;
    }
    final Collection<LayerRecord> layers = new ArrayList<LayerRecord>(Collections2.toList(spatialModel.getStyle().getLayers()));
    return drawInto(new StyledPrintView(context, monochrome, layers.toArray(new LayerRecord[layers.size()])), target, w, h, quality, listener);
  }

  public boolean drawInto(ViewHost host, GeometryRenderer target, double w, double h, int quality, ProgressListener listener) {
    if (spatialModel != null) {
      if (w <= 0 || h <= 0) {
        return false;
      }
      final Rectangle2D.Double dst = new Rectangle2D.Double(0, 0, w, h);
      // This scale fits the current view size into w by h and is used for stroking: a 1000x500
      // view drawn into 500x500 gives 0.5.
      final double relScale = Math.min(w/getSize().getWidth(), h/getSize().getHeight());
      final StrokingDrawer drawer = new StrokingDrawer(target, relScale);
      final StatefulDrawTarget current = controller.wrapTargetBounded(drawer, dst);
      // The renderer is clipped to the destination before any painting.
      target.clipTo(dst, host.getResource(), true);
      // Quality gives a step of index divided by quality, and steps below 2 mean a full draw. An
      // index of 10000 with quality 2000 gives 5; quality 8000 gives 1, so everything is drawn; a
      // quality of 0 or less always draws fully.
      int step = quality > 0 ? spatialModel.getIndex() / quality : 0;
      if (step < 2) step = 0;
      final NodeKey mapper = controller.getFillMode().apply(host);
      if (step == 0) {
        drawModel(current, spatialModel, mapper, listener);
      } else {
        spatialModel.getSpatial().paintAt(mapper, current,
          new ResolvedAttributes(spatialModel.getStyle().getDefaultLayer()), 0, step);
      }
      return true;
    } else {
      return false;
    }
  }

  public DocumentNode[] hitTest(Rectangle2D area) {
    return hitTestWithMapper(area, IDENTITY_MAPPER);
  }

  /**
   * A shared mapper; hitTest uses it to pass the context through unchanged.
   */
  public static final Converter<NodeKey, NodeKey> IDENTITY_MAPPER = new IdentityMapper();

  public DocumentNode[] hitTestWithMapper(Rectangle2D area, Converter<NodeKey, NodeKey> mapper) {
    final Collection<DocumentNode> result = new LinkedList<DocumentNode>();
    if (spatialModel != null) {
      // Only the node returned by select is wrapped, so the result holds at most one DocumentNode
      // and is empty without a model or a hit.
      final TransformNode node = spatialModel.getSpatial().select(area, mapper.apply(context), controller, spatialModel.getStyle().getDefaultLayer());
      if (node != null) {
        final Document spec = spatialModel.getStyle().getDocument();
        assert spec != null;
        result.add(new DocumentNode(spec, Collections2.toList(new TreeNode2[]{node})));
      }
    }
    return result.toArray(new DocumentNode[result.size()]);
  }

  /**
   * Returns a tree node which matches the tester.
   *
   * @param tester tests against specific node and branch properties
   * @return a tree node with matched subnodes, or <code>null</code> if no node matches
   */
  public DocumentNode hitTestByMatcher(NodeFilter<Node> tester) {
    if (spatialModel != null) {
      final TransformNode node = hitTestNode(tester, spatialModel.getSpatial());
      if (node != null) {
        final Document spec = spatialModel.getStyle().getDocument();
        assert spec != null;
        return new DocumentNode(spec, node);
      }
    }
    return null;
  }

  /**
   * Recursive search: FailPrune drops the branch, MatchPrune keeps the node without visiting its
   * children, and MatchContinue keeps the node and still descends. Any other verdict keeps the
   * node only if a descendant matches.
   */
  private static TransformNode hitTestNode(NodeFilter<Node> tester, Node source) {
    Collection<TransformNode> candidates = null;
    switch (tester.evaluate(source)) {
      case FailPrune:
        return null;
      case MatchPrune:
        return new TransformNode(source);
      case MatchContinue:
        candidates = new LinkedList<TransformNode>();
        break;
      default:
    }
    // Children are visited only when isEmpty is true; the finally block keeps the tester's enter
    // and exit calls paired even if a child throws.
    if (source.isEmpty()) {
      tester.enter(source);
      try {
        final Iterable<Node> children = source.getChildren();
        assert children != null;
        for (Node child : children) {
          final TransformNode r = hitTestNode(tester, child);
          if (r != null) {
            if (candidates == null) {
              candidates = new LinkedList<TransformNode>();
            }
            candidates.add(r);
          }
        }
      } finally {
        tester.exit();
      }
    }
    // The node is returned with its matching children; MatchContinue with no matching children
    // still yields the node, with an empty list.
    return candidates != null ? new TransformNode(source, candidates) : null;
  }

  @Override
  public void addChangeListener(SpatialViewChangeListener listener) {
    this.changeListeners.addChangeListener(listener);
  }

  @Override
  public void removeChangeListener(SpatialViewChangeListener listener) {
    this.changeListeners.removeChangeListener(listener);
  }

  public void collectHits(Collection<TextSource> target) {
    if (spatialModel != null) {
      // Collection starts at the identity transform with an empty node stack; nothing is added
      // without a model.
      spatialModel.getSpatial().collectInto(Transform3D.IDENTITY, new Stack<Node>(), target);
    }
  }
}
