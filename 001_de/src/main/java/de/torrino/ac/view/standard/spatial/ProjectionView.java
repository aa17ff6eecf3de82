/*
 * Turns mouse, wheel and key input on a spatial view container into a camera state and builds the
 * projection objects that draw the container's model with it. The state is a rotation quaternion,
 * a model translation, a reference distance, a view angle and front and back clip distances. A
 * mouse press picks a mode from its modifiers (pan, scale or arcball rotation), drags update the
 * state, and a release records a history entry. Setters fire property changes and call refresh,
 * which revalidates or packs the container. History snapshots serve undo, redo and stream save and
 * load. setModel chooses or combines models from NodeSpec items, then resets the view from a
 * Binding or a standard axis view.
 */
package de.torrino.ac.view.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.autocad.Document;
import de.torrino.autocad.Messages;
import de.torrino.ac.database.Binding;
import de.torrino.ac.database.ViewFlag;
import de.torrino.ac.model.standard.spatial.PathRecorder;
import de.torrino.ac.model.standard.spatial.LayoutSpatialModel;
import de.torrino.ac.model.standard.spatial.Node;
import de.torrino.ac.model.standard.spatial.SpatialGroup;
import de.torrino.ac.model.standard.spatial.RectCamera;
import de.torrino.ac.model.standard.spatial.PerspectiveModel;
import de.torrino.ac.model.standard.spatial.FlatPerspectiveModel;
import de.torrino.ac.model.standard.spatial.StatefulDrawTarget;
import de.torrino.ac.model.standard.spatial.BufferingDrawer;
import de.torrino.ac.model.standard.spatial.NodeSpec;
import de.torrino.ac.model.standard.spatial.SpatialNode;
import de.torrino.ac.model.standard.spatial.SpatialPainter;
import de.torrino.ac.model.standard.spatial.Camera;
import de.torrino.ac.model.standard.spatial.ClippedProjection;
import de.torrino.ac.model.standard.spatial.FlatClippedProjection;
import de.torrino.ac.model.standard.spatial.PolylineDrawer;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import unnamed.BlockScope;
import unnamed.History;
import unnamed.HistoryListener;
import unnamed.DocumentNode;
import unnamed.DocumentWindow;
import unnamed.DrawingView;
import unnamed.ItemManager;
import unnamed.MouseHandler;
import unnamed.ReduceMode;
import unnamed.CompositeVisitor;
import unnamed.OrientationAxes;
import unnamed.MouseWheelZoom;
import unnamed.RenderSettings;
import unnamed.Point3;
import unnamed.PolylineBuilder;
import unnamed.TextSource;
import unnamed.ComboSourceAdapter;
import unnamed.ModelSink;
import unnamed.PickNotifier;
import unnamed.OverlayPainter;
import unnamed.SortPair;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.ViewAngleSolution;
import unnamed.AffineTransform3D;
import unnamed.AwtPoint2D;
import unnamed.Vector3;
import unnamed.Quaternion;
import unnamed.Point2;
import unnamed.Point22;
import unnamed.EnumFlags;
import unnamed.Transforms;
import unnamed.Transform2D;
import unnamed.Transform3D;
import unnamed.Point32;

/**
 * This class enables a {@link de.torrino.ac.model.standard.spatial.SpatialPainter} to be interactively manipulated
 * via mouse. It's especially dedicated to the representation of 3-dimensional
 * scenes on a 2-dimensional medium, like a screen.
 *
 */
public class ProjectionView extends RenderSettings
        implements SpatialViewState, SpatialViewChangeListener, KeyListener, MouseListener, MouseMotionListener, OverlayPainter {
  /**
   * Bounds enforced by setViewAngle: angles inside them are taken as given, angles within 0.01 rad
   * outside are snapped to the bound, and anything further out is ignored. getMinViewAngle and
   * getMaxViewAngle report them only in perspective mode.
   */
  public static final double MIN_VIEW_ANGLE = Math.toRadians(1e-18);
  public static final double MAX_VIEW_ANGLE = Math.toRadians(179.9999);

  /** Standard view angle of 45 degrees. */
  private static final double DEFAULT_VIEW_ANGLE = Math.toRadians(45.0);

  /**
   * The window whose component delivers the mouse and key events and supplies the view size, the
   * model, the clip bounds and the hit testing; every refresh goes to it.
   */
  public final SpatialView container;

  /**
   * Last mouse position of the current drag. -1 means no press has been seen, so mouseDragged then
   * only records the position instead of applying a delta; mouseReleased sets it back to -1.
   */
  private int lastMouseX = -1;
  private int lastMouseY = -1;

  /**
   * Applied to model coordinates before the rotation in getCameraMatrix, so panning and zooming
   * shift it in model space. setViewRotation and setViewSpec replace it; translateModel, panBy,
   * zoomToFit and setCenterDepth change it in place.
   */
  protected AffineTransform3D translation = new AffineTransform3D();

  /**
   * A drag step does not accumulate small increments: it rebuilds the rotation as the arcball turn
   * from dragStartPoint to the current point, applied on top of dragStartRotation.
   */
  public Quaternion rotation;
  public Quaternion dragStartRotation;
  public Point32 dragStartPoint;

  /** The binding specification for that constant view to be selected. */
  protected Binding viewSpec;
  /**
   * The axis for whose standard view the rotation matrix shall be set.
   * Can be 'x', 'y', or 'z'.
   */
  protected char axis;
  /**
   * The extent of the model, calculated when the rotation is set.
   */
  public double modelRadius;

  /**
   * The distance between viewpoint and view plane.
   */
  private double referenceDistance;

  /**
   * The duration of animation to be performed on viewpoint manipulation.
   */
  private long animationDuration = 500;
  /**
   * Angle of the perspective view in radians. This value is only taken into account in
   * perspective view mode.
   */
  private double viewAngle = DEFAULT_VIEW_ANGLE;
  /**
   * setFrontClipDistance and setBackClipDistance keep 0 <= front <= back; both distances and the
   * flag are copied into every projection built by createProjection.
   */
  private boolean backClippingEnabled = false;
  private double backClipDistance;
  private double frontClipDistance;

  private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

  /** A collection of {@link NodeSpec} instances. */
  private final List<NodeSpec> modelItems = new LinkedList<NodeSpec>();

  /**
   * Contains the current history of reversible operations.
   */
  private final History<ViewInfo> history = new History<ViewInfo>();

  /**
   * A circle of radius markerSize, centred in the view, drawn by paint while rotating and while
   * the mouse is inside; screenToArcball sets markerSize to the arcball radius in pixels.
   */
  private boolean markerVisible = false;
  private int markerSize = -1;
  private Color markerColor = Color.red;

  /**
   * May be null; showStatus and setStatusText then do nothing.
   */
  private final Messages statusListener;
  private final OrientationAxes navigationHandler;
  private boolean perspective;

  /** true, if the mouse pointer is inside the view. */
  private boolean mouseInside = false;
  final MouseWheelZoom wheelZoom;
  private final MouseHandler interactionModel;

  private final ChangeListenerSet observers = new ChangeListenerSet();
  private final Collection<PickNotifier> pickListeners = new LinkedList<PickNotifier>();
  /**
   * Half the side of the square that pickAt hands to pickInRect; with 2.0 a click at (50,50) picks
   * the 4x4 rectangle from (48,48).
   */
  private double pickRadius = 2.0;
  protected ItemManager viewController;

  /**
   * Set from model.isLeaf() in setModel; when true, getInverseTransform skips its check for depth
   * and projective terms.
   */
  private boolean flat = false;
  /**
   * Cached combination of several model items, built once by setModel and dropped by setModelItem.
   */
  private SpatialNode combinedModel;
  /**
   * Stays null until addHoverTarget is called; updateHover does nothing while it is null.
   */
  private ModelSink hoverTarget = null;

  /**
   * Same as the four-argument constructor with perspective mode switched on.
   */
  public ProjectionView(final SpatialView2 app, final SpatialView container, final Messages status) {
    this(app, container, status, true);
  }

  /**
   * The container must be stored before applyAxisView runs, because setViewRotation reads its clip
   * bounds and size. If the container's clip is not yet valid at this point, the initial axis view
   * changes nothing and the rotation stays null.
   */
  public ProjectionView(final SpatialView2 app, final SpatialView container, final Messages status, boolean enablePerspective) {
    this.container = container;
    this.statusListener = status;
    this.perspective = enablePerspective;
    final Component srcComp = this.container.getComponent();
    srcComp.addMouseListener(helper);
    srcComp.addMouseMotionListener(helper);
    srcComp.addMouseWheelListener(helper);
    this.wheelZoom = new MouseWheelZoom(this);
    this.interactionModel = new CanvasMouseForwarder(this);
    srcComp.addKeyListener(this);
    this.navigationHandler = new OrientationAxes(this.container, this, app);

    applyAxisView('z');
    this.container.setController(this);
    this.container.addChangeListener(this);
    this.container.setPanelVisible(navigationHandler, true);
    this.container.setPanelVisible(this, false);
    srcComp.addComponentListener(new ShownOnceListener(this, srcComp));
    this.viewController = new ComboSourceAdapter(this);
  }

  /**
   * When a Binding has been set, it is reapplied and the axis argument is ignored. Otherwise the
   * axis letter, in either case, selects one of three fixed rotations; any other character falls
   * through to the z view.
   */
  protected void applyAxisView(final char axis) {
    if (this.viewSpec != null) {
      setViewSpec(this.viewSpec);
    } else {
      switch (axis) {
        case 'X':
        case 'x':
          this.axis = 'x';
          this.setViewRotation(new Quaternion(-0.5, -0.5, -0.5, 0.5));
          break;
        case 'Y':
        case 'y':
          this.axis = 'y';
          this.setViewRotation(new Quaternion(-0.70710678, 0.0, 0.0, 0.70710678));
          break;
        case 'Z':
        case 'z': // fall through
        default:
          this.axis = 'z';
          this.setViewRotation(new Quaternion(0.0, 0.0, 0.0, 1.0));
          break;
      }
    }
  }

  public boolean isFlat() {
    return this.flat;
  }

  /**
   * Fires BMC3D_FLATNESS only when the value actually changes.
   */
  protected void setFlat(final boolean value) {
    if (this.flat != value) {
      this.flat = value;
      this.propertyChangeSupport.firePropertyChange("BMC3D_FLATNESS", !value, value);
    }
  }

  /**
   * Does nothing unless the container has valid clip bounds. Otherwise it resets the view angle to
   * 45 degrees and takes modelRadius as the length of the bounding box diagonal. It then centres
   * the model, sets the clip range to [0, 2*modelRadius] and restarts the history with this state
   * as its only entry.
   */
  @Override
  public void setViewRotation(final Quaternion spatialRotation) {
    final Clip bbox3 = this.container.getClip();
    if (bbox3 != null && bbox3.isValid()) {
      final Point2 max_value = bbox3.getMax();
      final Point2 min_value = bbox3.getMin();

      this.rotation = new Quaternion(spatialRotation);

      this.viewAngle = DEFAULT_VIEW_ANGLE;
      this.modelRadius = max_value.vectorTo(min_value).length();
      // The reference distance is chosen so that a sphere of diameter modelRadius fits the 45
      // degree frustum; the angle spans the width, so for a view wider than it is high, the
      // width/height ratio scales it up. Example: with radius 10 and a square view,
      // 0.5*1*10/sin(22.5°) ≈ 13.07.
      setReferenceDistance(0.5 * Math.max(1, getViewSize().getWidth() / getViewSize().getHeight()) * this.modelRadius / Math.sin(this.viewAngle / 2));
      // Moves the box centre to the origin; for min (0,0,0) and max (4,2,0) the translation is
      // (-2,-1,0).
      this.translation = AffineTransform3D.translation(
          -(min_value.getX() + max_value.getX()) / 2.0,
          -(min_value.getY() + max_value.getY()) / 2.0,
          -(min_value.getZ() + max_value.getZ()) / 2.0);

      // Front goes to 0 first: setBackClipDistance refuses values below the current front, so this
      // order lets the back distance drop below an older front value.
      setFrontClipDistance(0);
      setBackClipDistance(this.modelRadius * 2);

      // Clearing before pushing makes this state the oldest one, so undo cannot step back past a
      // reset view.
      this.history.clearHistory();
      pushHistory();
      refresh(true);
    }
  }

  @Override
  public Quaternion getViewRotation() {
    return new Quaternion(this.rotation);
  }

  public StatefulDrawTarget getDefaultProjection() {
    return wrapTarget(SpatialPainter.DEFAULT);
  }

  @Override
  public StatefulDrawTarget wrapTarget(SpatialPainter painter) {
    // Covers the whole current view size, starting at (0,0).
    final Rectangle bounds = new Rectangle(getViewSize());
    return this.wrapTargetBounded(painter, bounds);
  }

  @Override
  public void resetView() {
    this.applyAxisView('z');
  }

  /**
   * true revalidates the container, false only packs it; most state changes here use true.
   */
  @Override
  public void refresh(final boolean withModel) {
    if (withModel) {
      this.container.revalidate();
    } else {
      this.container.pack();
    }
  }

  public void showStatus(final String message) {
    if (this.statusListener != null) {
      this.statusListener.print(message);
    }
  }

  @Override
  public void setStatusText(final String message) {
    if (this.statusListener != null) {
      this.statusListener.translate(message);
    }
  }

  /**
   * The cursor set by each start* method doubles as the mode marker: mouseDragged compares the
   * current cursor with it to notice a modifier change in the middle of a drag.
   */
  public void startScaling(boolean requestRepaint) {
    container.getComponent().setCursor(CROSSHAIR_CURSOR);
    this.setMarkerVisible(false);
    if (requestRepaint) container.setReduceEnabled(true);
    this.setStatusText(this.isPerspective() ? "msgScaleInfoPersp" : "msgScaleInfo");
  }

  protected void startMoving(boolean requestRepaint) {
    applyCursor(MOVE_CURSOR);
    this.setMarkerVisible(false);
    if (requestRepaint) container.setReduceEnabled(true);
    this.setStatusText("msgMoveInfo");
  }

  public void startRotating(boolean requestRepaint) {
    applyCursor(HAND_CURSOR);
    this.setMarkerVisible(true);
    if (requestRepaint) container.setReduceEnabled(true);
    this.setStatusText("msgRotateInfo");
  }

  /**
   * Restores the default cursor, hides the marker and clears the status line.
   */
  protected void endDrag(boolean requestRepaint) {
    container.getComponent().setCursor(DEFAULT_CURSOR);
    this.setMarkerVisible(false);
    if (requestRepaint) container.setReduceEnabled(true);
    this.showStatus("");
  }

  /**
   * Modifier precedence: shift or middle button pans, otherwise ctrl or right button scales,
   * otherwise the drag rotates. So shift+ctrl pans. Only rotation captures the arcball start point
   * and the rotation at the press.
   */
  @Override
  public void mousePressed(final MouseEvent e) {
    if (this.container.isDrawable()) {
      final int modifiers = e.getModifiers();

      lastMouseX = e.getX();
      lastMouseY = e.getY();
      if ((modifiers & (InputEvent.SHIFT_MASK | InputEvent.BUTTON2_MASK)) != 0) {
        startMoving(true);
      } else if ((modifiers & (InputEvent.CTRL_MASK | InputEvent.BUTTON3_MASK)) != 0) {
        startScaling(true);
      } else {
        startRotating(true);
        this.dragStartPoint = this.screenToArcball(lastMouseX, lastMouseY);
        this.dragStartRotation = this.rotation;
      }
      this.refresh(true);
    }
  }

  /**
   * The release is first processed as a last drag step so its final motion is applied; in pan mode
   * scrollTo also commits, because the event id is MOUSE_RELEASED. Afterwards the drag state is
   * cleared and the end state is recorded in the history.
   */
  @Override
  public void mouseReleased(final MouseEvent e) {
    mouseDragged(e);
    if (this.container.isDrawable()) {
      endDrag(true);
      lastMouseY = -1;
      lastMouseX = -1;
      this.dragStartPoint = null;
      this.pushHistory();
      this.refresh(true);
    }
  }

  /**
   * Packing redraws the view so paint can show or hide the marker, which is only drawn while the
   * mouse is inside.
   */
  public void mouseEntered(final MouseEvent e) {
    this.mouseInside = true;
    this.container.pack();
  }

  /**
   * Dispatching null to the hover target tells it the pointer has left.
   */
  public void mouseExited(final MouseEvent e) {
    this.mouseInside = false;
    this.container.pack();
    updateHover(null);
  }

  public void mouseClicked(final MouseEvent e) {
  }

  /**
   * Covers the case where no enter event arrived before the first move.
   */
  @Override
  public void mouseMoved(final MouseEvent e) {
    if (!this.mouseInside) {
      this.mouseInside = true;
      this.container.pack();
    }
    updateHover(e.getPoint());
  }

  /**
   * Maps the screen point back into the model plane through the inverse 2D transform and hands it
   * to the hover target as a point with z = 0. A null point, or a transform that cannot be
   * inverted in 2D, sends null instead.
   */
  private void updateHover(final Point p) {
    if (this.hoverTarget == null) return;

    Point22 hv = null;
    if (p != null) {
      final Transform2D i2t = getInverseTransform();
      if (i2t != null) {
        hv = i2t.transform(new Point22(p.x, p.y));
      }
    }
    CompositeVisitor.dispatch(this.hoverTarget, hv != null ? new Point3(hv.getX(), hv.getY(), 0) : null);
  }

  /**
   * Returns null when the container is not drawable, or when the view is not flat and the 3D
   * matrix is not a plain 2D affine map. That is the case if z feeds x or y (m02, m12), x or y
   * feed z (m20, m21), or the last row is not (0,0,0,1).
   */
  private Transform2D getInverseTransform() {
    if (!this.container.isDrawable()) {
      return null;
    } else {
      final Transform3D m = wrapTarget(SpatialPainter.DEFAULT).getTransform();

      if (!this.flat &&
          (
              m.getM02() != 0 || m.getM12() != 0 || m.getM20() != 0 ||
                  m.getM21() != 0 || m.getM30() != 0 || m.getM31() != 0 ||
                  m.getM32() != 0 || m.getM33() != 1
          )
          ) {
        // A transformation mixing in depth or being projective cannot be inverted in 2D.
        return null;
      }

      return Transforms.toAffine2D(m).createInverse();
    }
  }

  /**
   * In scale mode the horizontal motion changes the view width and the vertical motion the
   * reference distance, each by a factor of 1.01 per pixel. For example, dx = 10 multiplies the
   * width by about 1.105 and dy = -10 divides the distance by the same amount.
   */
  @Override
  public void mouseDragged(final MouseEvent e) {
    if (this.container.isDrawable()) {
      final int mouseX = e.getX();
      final int mouseY = e.getY();
      final int modifiers = e.getModifiers();

      // Without a recorded press there is no delta to apply; the position is only stored, and in
      // rotate mode a new arcball start is taken.
      if (lastMouseX != -1 && lastMouseY != -1) {
        if ((modifiers & (InputEvent.SHIFT_MASK | InputEvent.BUTTON2_MASK)) != 0) {
          if (container.getComponent().getCursor() != MOVE_CURSOR) {
            startMoving(true);
          }
          // Commits to the history only for the release event, so intermediate drag steps are not
          // recorded.
          scrollTo(mouseX - lastMouseX, mouseY - lastMouseY, e.getID() == MouseEvent.MOUSE_RELEASED);
        } else if ((modifiers & (InputEvent.CTRL_MASK | InputEvent.BUTTON3_MASK)) != 0) {
          if (container.getComponent().getCursor() != CROSSHAIR_CURSOR) {
            startScaling(true);
          }
          final double scaling_factor_x = Math.pow(1.01, mouseX - lastMouseX);
          final double scaling_factor_y = Math.pow(1.01, mouseY - lastMouseY);

          // setViewWidth turns the width into a view angle at the current reference distance, so
          // this step changes the angle; the next step then changes the distance at that angle.
          setViewWidth(getViewWidth() * scaling_factor_x);
          setReferenceDistance(getReferenceDistance() * scaling_factor_y);
        } else {
          // A cursor other than the hand means the modifiers changed to rotation mid-drag, so the
          // arcball start is reset to the current point.
          if (container.getComponent().getCursor() != HAND_CURSOR) {
            startRotating(true);
            this.dragStartPoint = this.screenToArcball(mouseX, mouseY);
            this.dragStartRotation = this.rotation;
          }
          final Point32 dragPoint = this.screenToArcball(mouseX, mouseY);
          // The quaternion turns the start point into the current point on the arcball, and is
          // applied on top of the rotation captured at the start of the drag.
          final Quaternion q = new Quaternion(this.dragStartPoint, dragPoint);
          this.rotation = q.multiply(this.dragStartRotation);
        }
        refresh(true);
      } else if (isMarkerVisible()) {
        this.dragStartPoint = this.screenToArcball(mouseX, mouseY);
        this.dragStartRotation = this.rotation;
      }

      // Stored in every mode, which also clears the -1 sentinel after a drag that began without a
      // press.
      this.lastMouseX = mouseX;
      this.lastMouseY = mouseY;
    }
    updateHover(e.getPoint());
  }

  /**
   * Translates the current model by certain screen coordinate values.
   */
  protected void translateModel(final double deltaX, final double deltaY) {
    final double pixelsize = getViewWidth() / getViewSize().getWidth();
    final Transform3D cam = getCameraMatrix().inverse();
    if (cam == null) {
      return;
    }
    final Point32 delta = cam.transformDirection(new Point32(deltaX * pixelsize, -deltaY * pixelsize, 0.));
    this.translation.translate(delta);
  }

  @Override
  public void scrollTo(int screenDistX, int screenDistY, boolean commit) {
    this.translateModelAndCommit(screenDistX, screenDistY, commit);
  }

  /**
   * Translates the current model according to a certain deflection onto the
   * screen. This method is similar to {@link #translateModel(double, double)}
   * but may also commit the changed state to the undo/redo buffer.
   *
   * @param screenDistX the distance in x direction to be translated.
   * @param screenDistY the distance in y direction to be translated.
   * @param commit      if <code>true</code>, the new state of the model will be
   *                    committed to the undo/redo buffer.
   */
  public void translateModelAndCommit(double screenDistX, double screenDistY, boolean commit) {
    // The refresh happens whether or not the state is committed.
    this.translateModel(screenDistX, screenDistY);
    if (commit) {
      this.pushHistory();
    }
    this.refresh(true);
  }

  @Override
  public void setWheelZoomEnabled(final boolean onOff) {
    this.wheelZoom.setEnabled(onOff);
  }

  @Override
  public void setInvertWheel(final boolean inverted) {
    this.wheelZoom.setInverted(inverted);
  }

  /**
   * Snapshot of the full camera state; restoreState reads it back field by field.
   */
  protected void pushHistory() {
    this.history.record(new ViewInfo(
        this.referenceDistance, this.viewAngle, this.rotation, this.translation,
        this.frontClipDistance, this.backClipDistance));
  }

  /**
   * A null value, as returned when there is nothing to undo or redo, is ignored. Distance, angle
   * and clips go through their setters and fire events; rotation and translation are assigned
   * directly.
   */
  private void restoreState(ViewInfo value) {
    if (value != null) {
      this.setReferenceDistance(value.getDistance());
      this.setViewAngle(value.getAngle());
      this.rotation = value.getRotation();
      this.translation = value.getTranslation();
      this.setFrontClipDistance(value.getFront());
      this.setBackClipDistance(value.getBack());
      this.refresh(true);
    }
  }

  @Override
  public void undo() {
    this.restoreState(this.history.undo());
  }

  @Override
  public void redo() {
    this.restoreState(this.history.redo());
  }

  @Override
  public void addListener(HistoryListener listener) {
    this.history.addListener(listener);
  }

  /**
   * Converts the screen coordinates of the position of the mouse cursor into
   * a position on the arcball.
   */
  public Point32 screenToArcball(final int x, final int y) {
    final Dimension size = this.getViewSize();
    final double delta = Math.min(0.4 * size.width, 0.4 * size.height);
    this.setMarkerSize((int)delta);
    // size.width / 2 and size.height / 2 are integer divisions, so for odd sizes the centre is
    // rounded down.
    final Point32 p = new Point32((x - size.width / 2) / delta, (size.height / 2 - y) / delta, 0);
    final double r2 = p.x * p.x + p.y * p.y;
    if (r2 > 1) {
      p.scale(1.0 / Math.sqrt(r2));
    } else {
      p.z = Math.sqrt(1 - r2);
    }
    return p;
  }

  /**
   * Looks for specific key codes and, if they are under the list of known
   * codes, switches to the associated axis view.
   *
   * @param e event detailing the key released.
   */
  public void keyReleased(final KeyEvent e) {
    if (this.container.isDrawable()) {
      switch (e.getKeyCode()) {
        case KeyEvent.VK_Z:
        case KeyEvent.VK_HOME:
        case 'z':
          {
            applyAxisView('z');
            e.consume();
            this.refresh(true);
          }
        break;
        case KeyEvent.VK_X:
        case 'x':
        {
          applyAxisView('x');
            e.consume();
            this.refresh(true);
        }
        break;
          case KeyEvent.VK_Y:
          case 'y':
          {
            applyAxisView('y');
                e.consume();
                this.refresh(true);
            }
            break;
      }
    }
  }

  public void keyPressed(final KeyEvent e) {
  }

  public void keyTyped(final KeyEvent e) {
  }

  /**
   * Both arguments are ignored; attaching only triggers a refresh.
   */
  @Override
  public void attachWindow(final DocumentWindow c, final Dimension r) {
    this.refresh(true);
  }

  /**
   * Refreshes before firing, so listeners see the view already redrawn in the new mode.
   */
  @Override
  public void setPerspective(final boolean onOff) {
    if (onOff != this.perspective) {
      this.perspective = onOff;
      this.refresh(true);
      this.propertyChangeSupport.firePropertyChange("ProjectionManipulator.Perspective", !onOff, onOff);
    }
  }

  @Override
  public boolean isPerspective() {
    return this.perspective;
  }

  /**
   * Identity while no rotation has been set yet, which happens when the container had no valid
   * clip at construction.
   */
  @Override
  public Transform3D getResource() {
    return this.rotation != null ? this.rotation.toMatrix() : Transform3D.IDENTITY;
  }

  /**
   * Only lowercase 'x' and 'y' are matched; every other code, including uppercase letters, selects
   * the z view.
   */
  @Override
  public void setAxisView(final int vkCode) {
    switch (vkCode) {
      case 'x':
        applyAxisView('x');
        break;
      case 'y':
        applyAxisView('y');
        break;
      default:
      case 'z':
        applyAxisView('z');
        break;
    }
  }

  @Override
  public boolean canUndo() {
    return this.history.canUndo();
  }

  @Override
  public boolean canRedo() {
    return this.history.canRedo();
  }

  @Override
  public ReduceMode getReduceMode() {
    return this.container.getReduceMode();
  }

  @Override
  public void setReduceMode(final ReduceMode options) {
    this.container.setReduceMode(options);
  }

  @Override
  public void addPaintListener(final PaintListener listener) {
    this.container.addPaintListener(listener);
  }

  /**
   * The mode value is forwarded to the navigation handler as a position.
   */
  @Override
  public void setFlags(final int mode) {
    this.navigationHandler.setPosition(mode);
  }

  @Override
  public void setVisible(boolean value) {
    this.navigationHandler.setVisible(value);
  }

  /**
   * The marker is a circle of diameter 2*markerSize centred in dim; with markerSize 160 and a
   * 500x400 area, the oval is drawn at (90,40) with size 320.
   */
  @Override
  public void paint(final Graphics graphics, final Dimension dim, final boolean debug) {
    if (this.markerVisible && this.mouseInside) {
      final int diameter = 2 * this.markerSize;
      graphics.setColor(this.markerColor);
      graphics.drawOval((dim.width - diameter) / 2, (dim.height - diameter) / 2,
          diameter, diameter);
    }
  }

  public void setMarkerVisible(boolean value) {
    if (this.markerVisible != value) {
      this.markerVisible = value;
      this.container.pack();
    }
  }

  public boolean isMarkerVisible() {
    return this.markerVisible;
  }

  /**
   * Repeating the same size does nothing; a repaint is requested only when the marker is shown and
   * the size is positive.
   */
  public void setMarkerSize(int diameter) {
    if (diameter == this.markerSize) return;

    this.markerSize = diameter;
    if (this.markerVisible && diameter > 0) {
      this.container.pack();
    }
  }

  public Color getMarkerColor() {
    return this.markerColor;
  }

  /**
   * Returns null in the auto-scaled perspective case, where no plain matrix describes the view.
   * Otherwise it combines the rotation, a shift of the rotated model's bounds centre to the
   * origin, a uniform scale with y negated, and a move to the centre of bounds.
   */
  @Override
  public Transform3D computeTransform(Rectangle2D bounds, double scale) {
    if (this.isAutoScaled() && this.isPerspective()) {
      return null;
    }

    final Transform3D rot = this.rotation.toMatrix();
    final Clip viewState = this.getViewStateFor(rot);

    // screen y points downwards, this is why we have to scale Y by -1
    final Transform3D trans = Transforms.translation3D(bounds.getCenterX(), bounds.getCenterY(), 0);
    return trans.multiply(Transforms.scale3D(scale, -scale, scale)).multiply(Transforms.inverseTranslation3D(viewState.getCenter())).multiply(rot);
  }

  @Override
  public StatefulDrawTarget wrapTargetBounded(SpatialPainter painter, Rectangle2D bounds) {
    return createProjection(painter, bounds, false);
  }

  /**
   * Auto-scaled models in perspective mode get a PerspectiveModel, or its flat variant when flat
   * is true. All other cases get a clipped projection using the view width: RectCamera when flat,
   * ClippedProjection for auto-scaled models, FlatClippedProjection otherwise. Every projection
   * receives the same clip and reference distance settings.
   */
  private Camera createProjection(SpatialPainter painter, Rectangle2D bounds, boolean flat) {
    final Camera proj;
    if (this.isAutoScaled() && this.isPerspective()) {
      final PerspectiveModel perspectiveProj;
      if (flat) {
        perspectiveProj = new FlatPerspectiveModel(painter, bounds, getCameraMatrix(), 2 * Math.atan(Math.tan(viewAngle / 2)));
      } else {
        perspectiveProj = new PerspectiveModel(painter, bounds, getCameraMatrix(), 2 * Math.atan(Math.tan(viewAngle / 2)));
      }
      perspectiveProj.setOffset(this.frontClipDistance);
      perspectiveProj.setLength(this.backClipDistance);
      perspectiveProj.setClipEnabled(this.backClippingEnabled);
      perspectiveProj.setReferenceDistance(this.referenceDistance);

      // The transformed model bounds are only computed when tracing is enabled, so this block
      // costs nothing otherwise.
      if (Debug.isTraceEnabled()) {
        final Transform3D t = perspectiveProj.getTransform();
        final Clip bbox3 = container.asDocument();
        if (bbox3 != null && bbox3.isValid()) {
          final Point2 min_v = t.transform(bbox3.getMin());
          final Point2 max_v = t.transform(bbox3.getMax());
          Debug.trace("viewport=%0, min=%1, max=%2", bounds, min_v, max_v);
        }
      }
      proj = perspectiveProj;
    } else {
      final ClippedProjection clipped;
      if (flat) {
        clipped = new RectCamera(painter, bounds, getViewWidth(), getCameraMatrix());
      } else {
        clipped = this.isAutoScaled() ? new ClippedProjection(painter, bounds, getViewWidth(), getCameraMatrix())
            : new FlatClippedProjection(painter, bounds, getViewWidth(), getCameraMatrix());
      }
      clipped.setOffset(this.frontClipDistance);
      clipped.setLength(this.backClipDistance);
      clipped.setClipEnabled(this.backClippingEnabled);
      clipped.setReferenceDistance(this.referenceDistance);
      // getViewportRatio is 0 with no model items or in perspective mode, otherwise pixels per
      // model unit.
      clipped.setScale2(this.getViewportRatio());
      proj = clipped;
    }
    ProjectionView.logTransformation(proj);
    return proj;
  }

  private static void logTransformation(Camera data) {
    Debug.trace(
        "transformation=%0\n" +
            "viewport=%1\n" +
            "viewdistance=%2\n" +
            "viewposition=%3\n" +
            "viewwidth@viewplane=%4\n" +
            "frontclip=%5\n" +
            "backclip=%6",
        data.getTransform(),
        data.getExtent(),
        data.getDistance(),
        data.getOrigin(),
        data.getSize(),
        data.getOffset(),
        data.getLength()
    );
  }

  /**
   * Combines the rotation and translation of the model for use with
   * a view projection into the final matrix.
   */
  protected Transform3D getCameraMatrix() {
    return this.rotation == null ? null
        : Transforms.translation3D(0, 0, -this.referenceDistance).multiply(this.rotation.toMatrix().multiply(this.translation));
  }

  @Override
  public void addPickListener(PickNotifier renderer) {
    this.pickListeners.add(renderer);
  }

  /**
   * Listeners are called in the order they were added.
   */
  protected void firePicked(Rectangle2D bounds, DocumentNode[] documents) {
    for (PickNotifier renderer : this.pickListeners) {
      renderer.itemsPicked(bounds, documents);
    }
  }

  @Override
  public void pickAt(Point where) {
    pickInRect(new Rectangle2D.Double(where.x - this.pickRadius, where.y - this.pickRadius,
        2 * this.pickRadius, 2 * this.pickRadius));
  }

  @Override
  public void setPickRadius(double radius) {
    this.pickRadius = radius;
  }

  @Override
  public double getPickRadius() {
    return this.pickRadius;
  }

  /**
   * When the container cannot draw, listeners still get a call, with NO_ITEMS and the requested
   * bounds.
   */
  @Override
  public void pickInRect(Rectangle2D bounds) {
    if (!this.container.isDrawable()) {
      firePicked(bounds, NO_ITEMS);
    } else {
      DocumentNode[] documents = this.container.hitTest(bounds);
      firePicked(bounds, documents);
    }
  }

  @Override
  public void applyCursor(Cursor cursor) {
    this.container.getComponent().setCursor(cursor);
  }

  @Override
  public Cursor currentCursor() {
    return this.container.getComponent().getCursor();
  }

  @Override
  public Color getOverlayColor() {
    return getMarkerColor();
  }

  @Override
  public void setBusy(boolean enabled) {
    this.container.setReduceEnabled(enabled);
  }

  /**
   * Sets the duration of animation to be performed on viewpoint manipulation.
   * Negative values are treated as 0.
   */
  public void setAnimationDuration(long duration) {
    if (duration < 0) {
      duration = 0;
    }
    this.animationDuration = duration;
  }

  /**
   * The scale is the larger of the width and height ratios, so the whole rectangle fits. A 200x100
   * rectangle in a 400x400 view gives 0.5 and halves the view width. A zero-sized rectangle falls
   * back to a tiny scale derived from the model diagonal and MIN_VIEW_ANGLE; if the model bounds
   * are invalid, nothing changes.
   */
  @Override
  public void zoomToBounds(Rectangle2D value, boolean discrete, boolean commit) {
    final Dimension dim = this.getViewSize();
    double scale = Math.max(value.getWidth() / dim.width, value.getHeight() / dim.height);
    if (scale == 0.0) {
      final Clip clipBounds = getClipBounds();
      if (!clipBounds.isValid()) {
        return;
      }
      scale = clipBounds.getSize().length() * Math.tan(MIN_VIEW_ANGLE / 2) / dim.width;
    }
    if (discrete) {
      scale = 1 / scale;
    }
    new AffineTransform3D(rotation.toMatrix()).transposed();
    // The rectangle centre is moved to the view centre at the old pixel size, before the width
    // changes.
    this.translateModel(0.5 * dim.width - value.getCenterX(), 0.5 * dim.height - value.getCenterY());

    this.setViewWidth(this.getViewWidth() * scale);
    this.refresh(true);

    if (commit) {
      pushHistory();
    }
  }

  @Override
  public DocumentWindow getWindow() {
    return this.container;
  }

  /**
   * A zero width or height is replaced by 10, so the ratios computed from it never divide by zero.
   */
  @Override
  public Dimension getViewSize() {
    final Dimension c = this.container.getSize();
    if (c.width == 0) {
      c.width = 10;
    } // to prevent DIVISION by ZERO
    if (c.height == 0) {
      c.height = 10;
    }
    return c;
  }

  /**
   * The point under the cursor keeps its screen position. Moving it to the centre uses the old
   * pixel size and moving back uses the new one, so a model point d pixels off centre is still d
   * pixels off centre afterwards. A factor of 2 halves the view width.
   */
  @Override
  public void zoomAt(double factor, Point where, boolean commit) {
    new AffineTransform3D(rotation.toMatrix()).transposed();

    final Dimension size = this.getViewSize();

    final double translateByX = 0.5 * size.width - where.x;
    final double translateByY = 0.5 * size.height - where.y;
    this.translateModel(translateByX, translateByY);
    this.setViewWidth(this.getViewWidth() / factor);
    this.translateModel(-translateByX, -translateByY);
    if (commit) {
      pushHistory();
    }

    this.refresh(true);
  }

  @Override
  public void finishZoom() {
    this.pushHistory();
  }

  /**
   * Moves the fixpoint to the view centre without committing, applies a rotation built from two
   * unit vectors in the screen plane separated by angle/2, then moves back; only the second move
   * commits to the history when commit is true.
   */
  @Override
  public void rotateAt(final double angle, final AwtPoint2D fixpoint, final boolean commit) {
    final Dimension size = this.getViewSize();
    final AwtPoint2D target_fixpoint = new AwtPoint2D(0.5 * size.width, 0.5 * size.height);

    /* Translate model to intended origin. */
    this.translateModelAndCommit(target_fixpoint.x - fixpoint.x, target_fixpoint.y - fixpoint.y, false);
    /* Perform the rotation around new origin. */
    this.rotation = new Quaternion(new Point32(1, 0, 0), new Point32(Math.cos(angle / 2.0), Math.sin(angle / 2.0), 0.0)).multiply(this.rotation);
    /* Translate back to final position. */
    this.translateModelAndCommit(fixpoint.x - target_fixpoint.x, fixpoint.y - target_fixpoint.y, commit);
    this.refresh(true);
  }

  @Override
  public long getMinFrameDelay() {
    return this.container.getRenderTime();
  }

  @Override
  public long getAnimationDuration() {
    return this.animationDuration;
  }

  /**
   * Bounds of the model laid out under the current camera matrix.
   */
  private Clip getClipBounds() {
    return getViewStateFor(getCameraMatrix());
  }

  /**
   * Returns Clip.EMPTY when the container has no model.
   */
  private Clip getViewStateFor(Transform3D camera) {
    final SpatialNode node = container.getModel();
    if (node == null) {
      return Clip.EMPTY;
    }
    return LayoutSpatialModel.layout(node.getSpatial(), BlockScope.BLACK, camera, node.getStyle().getDefaultLayer(), ImportOption.allOptions);
  }

  /**
   * Shows a wait cursor and restores the previous one in finally, on every exit path. In
   * perspective mode it solves for a view angle and an offset that fit the model between near and
   * far. When that is impossible, the model straddles the eye, or no positive angle is found, it
   * falls back to an orthogonal bounding-box fit.
   */
  @Override
  public void zoomToFit() {
    final Cursor recover = this.currentCursor();
    try {
      this.applyCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      if (isPerspective()) {
        final Clip clip_bounds = getClipBounds();
        if (clip_bounds.isValid()) {
          // Camera-space z decreases away from the eye, so near is the larger value; the fit needs
          // near > far and near < 0, that is the clipped model lies entirely in front of the eye.
          final double z_near = Math.min(clip_bounds.getMax().getZ(), -this.frontClipDistance);
          final double z_far = this.isBackClippingEnabled() ? Math.max(clip_bounds.getMin().getZ(), -this.backClipDistance)
              : clip_bounds.getMin().getZ();
          if (z_near > z_far && z_near < 0) {
            final PolylineDrawer clipOptimizer = new PolylineDrawer(z_far, z_near, 1024);
            this.renderAt(clipOptimizer, this.getCameraMatrix(), 0);
            final PolylineBuilder shapes = clipOptimizer.getPolyline();
            if (shapes.isSolvable()) {
              final ViewAngleSolution optimalViewDirection = shapes.solve(0, false);
              if (optimalViewDirection != null) {
                // The angle of view frustum in both directions, x ("a") and y ("b")
                double a = optimalViewDirection.getAngleX();
                double b = optimalViewDirection.getAngleY();
                if (a > 0 || b > 0) {
                  final double ratio = getViewSize().getWidth() / getViewSize().getHeight();
                  boolean isYAngleRelevant;
                  // The vertical angle decides when, converted to a horizontal angle at this
                  // aspect ratio, it needs more width than a. Then a = 2*atan(tan(b/2)*ratio); for
                  // b = 60° and ratio 1.5 that gives 2*atan(0.866) ≈ 81.8°.
                  if (a > 0 && b > 0) {
                    isYAngleRelevant = ratio > Math.tan(0.5 * a) / Math.tan(0.5 * b);
                  } else {
                    isYAngleRelevant = b > 0;
                  }
                  if (isYAngleRelevant) {
                    a = 2 * Math.atan(Math.tan(0.5 * b) * ratio);
                  }

                  this.setViewAngle(a);
                  // And move the model where it fits into the view frustum.
                  final Transform3D full_trans = new AffineTransform3D(rotation.toMatrix()).inverse();

                  final Point32 delta = new Point32(
                      -optimalViewDirection.getOffsetX(), -optimalViewDirection.getOffsetY(), 0
                  );
                  full_trans.transform(delta);
                  this.translation.translate(delta);
                  this.refresh(true);
                  this.pushHistory();
                  return;
                }
              } else {
                Debug.warn("Cannot determine an optimal viewpoint for perspective view, fallback to orthogonal mapping!");
              }
            }
          }
        } else {
          Debug.warn("Cannot determine an optimal viewpoint for perspective view because viewpoint is inside model, fallback to orthogonal mapping!");
        }
      }
      final Clip bbox = this.computeOrthogonalFit();
      if (bbox.isValid()) {
        this.zoomToBounds(bbox);
      }
    } finally {
      this.applyCursor(recover);
    }
  }

  /**
   * Adds 1% of the box size on each side; a box 200 units wide becomes 204 wide, starting 2 units
   * further left. The zoom is committed to the history.
   */
  private void zoomToBounds(Clip bbox3) {
    final Point2 min_value = bbox3.getMin();
    final Point2 max_value = bbox3.getMax();
    // add a margin of 1 percent on each side
    final double dx = 0.01 * (max_value.getX() - min_value.getX());
    final double dy = 0.01 * (max_value.getY() - min_value.getY());
    this.zoomToBounds(
        new Rectangle2D.Double(
            min_value.getX() - dx, min_value.getY() - dy,
            (max_value.getX() - min_value.getX() + 2 * dx), (max_value.getY() - min_value.getY() + 2 * dy)
        ),
        false, true);
  }

  /**
   * Draws the model through a flat projection into a path recorder and lets the container turn the
   * recorded path into bounds.
   */
  private Clip computeOrthogonalFit() {
    final PathRecorder bboxOptimizer = new PathRecorder();
    final Camera projection = createProjection(bboxOptimizer, new Rectangle(this.getViewSize()), true);
    this.container.drawOverlay(projection, 0);
    return this.container.applyTransforms(bboxOptimizer.getPath());
  }

  /**
   * Returns the minimum angle permitted for the perspective projection. The value is given in radians.
   *
   * @return the minimum angle.
   */
  public double getMinViewAngle() {
    return this.isPerspective() ? MIN_VIEW_ANGLE : 0;
  }

  /**
   * Returns the maximum angle possible for the perspective projection. The value is given in radians.
   *
   * @return the maximum angle.
   */
  public double getMaxViewAngle() {
    return this.isPerspective() ? MAX_VIEW_ANGLE : 0;
  }

  /**
   * Returns the current view angle in perspective mode, otherwise 0.
   */
  public double getViewAngle() {
    // In orthographic mode this reports 0, although the stored angle is still used to compute the
    // view width.
    return this.isPerspective() ? this.viewAngle : 0;
  }

  /**
   * An angle set by an orthographic caller is kept even though getViewAngle then reports 0. Events
   * fire and the view refreshes only when the stored angle actually changes.
   */
  @Override
  public void setViewAngle(final double angle) {
    final double val_old = this.viewAngle;

    // Check the input parameter, but allow for setting the view angle to an extreme.
    if (angle >= MIN_VIEW_ANGLE && angle <= MAX_VIEW_ANGLE) {
      this.viewAngle = angle;
    } else if (Math.abs(angle - MIN_VIEW_ANGLE) < 0.01) {
      this.viewAngle = MIN_VIEW_ANGLE;
    } else if (Math.abs(angle - MAX_VIEW_ANGLE) < 0.01) {
      this.viewAngle = MAX_VIEW_ANGLE;
    }
    if (val_old != this.viewAngle) {
      this.propertyChangeSupport.firePropertyChange("ProjectionManipulator.ViewAngle", val_old, this.viewAngle);
      this.refresh(true);
    }
  }

  /**
   * Inverts width = 2*d*tan(angle/2): with d = 10 and width 20 the angle becomes 2*atan(1) = 90°.
   * getViewWidth below computes the width back from the angle.
   */
  public void setViewWidth(final double width) {
    this.setViewAngle(2 * Math.atan(0.5 * width / this.referenceDistance));
  }

  public double getViewWidth() {
    return 2 * Math.tan(0.5 * this.viewAngle) * this.referenceDistance;
  }

  @Override
  public boolean isBackClippingEnabled() {
    return this.backClippingEnabled;
  }

  @Override
  public void setBackClippingEnabled(boolean clippingEnabled) {
    if (clippingEnabled != this.backClippingEnabled) {
      this.backClippingEnabled = clippingEnabled;
      this.propertyChangeSupport.firePropertyChange("ProjectionManipulator.BackClippingEnabled", !clippingEnabled, clippingEnabled);
      this.refresh(true);
    }
  }

  @Override
  public double getFrontClipDistance() {
    return this.frontClipDistance;
  }

  /**
   * Rejects negative values, values beyond the back distance and unchanged values without notice.
   */
  @Override
  public void setFrontClipDistance(double distance) {
    if (distance >= 0 && distance <= this.backClipDistance && distance != this.frontClipDistance) {
      final double tmpClip = this.frontClipDistance;
      this.frontClipDistance = distance;
      this.propertyChangeSupport.firePropertyChange("ProjectionManipulator.FrontClipDistance", tmpClip, distance);
      this.refresh(true);
    }
  }

  @Override
  public double getBackClipDistance() {
    return this.backClipDistance;
  }

  @Override
  public void setBackClipDistance(double distance) {
    // Rejects values below the front distance and unchanged values without notice.
    if (distance >= this.frontClipDistance && distance != this.backClipDistance) {
      final double tmpClip = this.backClipDistance;
      this.backClipDistance = distance;
      this.propertyChangeSupport.firePropertyChange("ProjectionManipulator.BackClipDistance", tmpClip, distance);
      this.refresh(true);
    }
  }

  /**
   * The z of the model box centre in camera space; 0 when the model bounds are missing or invalid.
   */
  @Override
  public double getCenterDepth() {
    final Clip centerPoint = this.container.asDocument();
    if (centerPoint == null || !centerPoint.isValid()) {
      return 0.0;
    }
    final Point2 center2 = centerPoint.getCenter();
    final Point2 rotated = getCameraMatrix().transform(center2);
    return rotated.getZ();
  }

  /**
   * The argument is used as the camera-space z the model box centre should have. The centre is
   * mapped into camera space, its z replaced, and the point mapped back. The translation then
   * moves by the offset between that point and the centre, so the centre's screen x and y stay the
   * same.
   */
  public void setCenterDepth(final double rotationAngle) {
    final Clip bbox3 = this.container.asDocument();
    if (bbox3 != null && bbox3.isValid()) {
      final Transform3D screen = this.getCameraMatrix();
      final Transform3D eye = screen.inverse();
      if (eye != null) {
        final Point2 center = bbox3.getCenter();
        final Vector3 c_screen = new Vector3(screen.transform(center));
        c_screen.z = rotationAngle;
        Vector3 c_eye = eye.transform(c_screen);
        translation.translate(c_eye.vectorTo(center));
        this.refresh(true);
      }
    }
  }

  @Override
  public double getReferenceDistance() {
    return this.referenceDistance;
  }

  /**
   * Fires and refreshes only when the distance changes.
   */
  @Override
  public void setReferenceDistance(double referenceDistance) {
    if (this.referenceDistance != referenceDistance) {
      final double tmp = this.referenceDistance;
      this.referenceDistance = referenceDistance;
      this.propertyChangeSupport.firePropertyChange("ProjectionManipulator.ReferenceDistance", tmp, referenceDistance);
      this.refresh(true);
    }
  }

  /**
   * In orthographic mode the argument is replaced by the current reference distance, so the width
   * does not vary with depth.
   */
  @Override
  public double getViewWidthAt(double referenceDistance) {
    if (!this.perspective) {
      referenceDistance = this.referenceDistance;
    }
    return 2 * Math.tan(this.viewAngle / 2) * referenceDistance;
  }

  /**
   * Height over width, the inverse of the ratio used in setViewRotation and zoomToFit.
   */
  @Override
  public double getViewAspectRatio() {
    return this.getViewSize().getHeight() / this.getViewSize().getWidth();
  }

  @Override
  public void reset() {
    this.finishZoom();
  }

  /**
   * A projection with no painter is built only to read its full transform.
   */
  @Override
  public Transform3D getProjectionTransform() {
    return createProjection(null, new Rectangle(this.getViewSize()), false).getFullTransform();
  }

  /**
   * The container draws its overlay through a drawer that applies localToScreen before passing
   * geometry on to the painter.
   */
  @Override
  public void renderAt(SpatialPainter painter, Transform3D localToScreen, int rank) {
    final BufferingDrawer transformer = new BufferingDrawer(painter, localToScreen);
    this.container.drawOverlay(transformer, rank);
  }

  @Override
  public Point2 getModelCenter() {
    final Clip bbox = this.container.asDocument();
    if (bbox != null && bbox.isValid()) {
      return bbox.getCenter();
    } else {
      return null;
    }
  }

  /**
   * The delta is given in camera space and turned into a model-space direction, so the pan follows
   * the current rotation. Nothing happens if the camera matrix cannot be inverted.
   */
  @Override
  public void panBy(Point32 delta) {
    final Transform3D eye = getCameraMatrix().inverse();
    if (eye != null) {
      final Point32 c_eye = eye.transformDirection(delta);
      this.translation.translate(c_eye);
      this.refresh(true);
    }
  }

  @Override
  public PropertyChangeSupport getChangeSupport() {
    return this.propertyChangeSupport;
  }

  @Override
  public void addChangeListener(SpatialViewChangeListener observer) {
    this.observers.addChangeListener(observer);
  }

  @Override
  public void removeChangeListener(SpatialViewChangeListener observer) {
    if (observer != null) {
      this.observers.removeChangeListener(observer);
    }
  }

  @Override
  public void changed(boolean enabled) {
    this.observers.fireChanged(enabled);
  }

  @Override
  public void collectTexts(Collection<TextSource> models) {
    this.container.collectHits(models);
  }

  /**
   * Only the current history entry is written, not the undo stack.
   */
  @Override
  public void saveTo(OutputStream out) throws IOException {
    final ObjectOutputStream o = new ObjectOutputStream(out);
    o.writeObject(this.history.current());
    o.flush();
  }

  /**
   * Only classes reachable from ViewInfo through its serializable fields and superclasses may
   * appear in the stream; any other class is refused in resolveClass before it is loaded. Arrays
   * are checked by their element class, and primitive arrays pass. A missing class is reported as
   * an IOException.
   */
  @Override
  public void loadFrom(InputStream in) throws IOException {
    final Set<String> stateClasses = new HashSet<String>();
    collectStateClasses(ViewInfo.class, stateClasses);
    final ObjectInputStream stream = new ObjectInputStream(in) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        final String element = elementClassName(desc.getName());
        if (element != null && !stateClasses.contains(element)) {
          throw new InvalidClassException(desc.getName(), "Unexpected class in view info stream");
        }
        return super.resolveClass(desc);
      }
    };
    try {
      ViewInfo st = (ViewInfo)stream.readObject();
      this.restoreState(st);
    } catch (ClassNotFoundException cnfex) {
      throw new IOException("Cannot view info from stream: " + cnfex.getMessage());
    }
  }

  /**
   * Array types are reduced to their element type and primitives are skipped. Recursion stops at
   * types that are not serializable, where lookup returns null, and at names already collected,
   * which also ends reference cycles.
   */
  private static void collectStateClasses(Class<?> type, Set<String> names) {
    while (type != null && type.isArray()) {
      type = type.getComponentType();
    }
    if (type == null || type.isPrimitive()) {
      return;
    }
    final ObjectStreamClass desc = ObjectStreamClass.lookup(type);
    if (desc == null || !names.add(type.getName())) {
      return;
    }
    for (ObjectStreamField field : desc.getFields()) {
      collectStateClasses(field.getType(), names);
    }
    collectStateClasses(type.getSuperclass(), names);
  }

  /**
   * "[[Ljava.lang.String;" yields "java.lang.String", and a plain name is returned unchanged. "[I"
   * yields null, which resolveClass lets through as a primitive array; any other array form
   * returns the full name, which is then checked as is.
   */
  private static String elementClassName(String name) {
    int dims = 0;
    while (dims < name.length() && name.charAt(dims) == '[') {
      dims++;
    }
    if (dims == 0) {
      return name;
    }
    final String element = name.substring(dims);
    if (element.length() > 2 && element.startsWith("L") && element.endsWith(";")) {
      return element.substring(1, element.length() - 1);
    }
    return element.length() == 1 ? null : name;
  }

  @Override
  public ItemManager getLayerManager() {
    return this.viewController;
  }

  /**
   * Sets the model to be rendered. If no model is given, it is taken
   * from the model items.
   *
   * @param model the <code>SpatialNode</code> object containing the geometries.
   */
  public void setModel(SpatialNode model) {
    final boolean projectionEnabled = isAutoScaled();
    if (model == null) {
      if (this.modelItems.size() == 1) {
        model = this.modelItems.get(0).getModelSpace();
        if (model == null || !model.getBounds().isValid()) {
          model = this.modelItems.get(0).getPaperSpace();
        }
      } else if (!this.modelItems.isEmpty()) {
        // more than one model. Create cached model combination.
        if (this.combinedModel == null) {
          final SpatialGroup g = new SpatialGroup(this.modelItems.size());
          final BoundingBoxImpl bbox = new BoundingBoxImpl();
          int numCoords = 0;
          for (NodeSpec each : this.modelItems) {
            SpatialNode e_model = each.getModelSpace();
            if (e_model != null) {
              g.addChild(e_model.getSpatial());
              bbox.add(e_model.getBounds());
              numCoords += e_model.getIndex();
            }
          }
          final SpatialNode combinedModel = new SpatialViewItem(this, "Combined Models", this.modelItems.get(0), g, unnamed.ViewKind.Model, null, null, numCoords, bbox);
          model = this.combinedModel = combinedModel;
        } else {
          model = this.combinedModel;
        }
      }
    }
    if (model != null) {
      this.setFlat(model.isLeaf());
      this.setViewSpec(model.getBinding());
    }
    this.container.setModel(model);
    // Fires when the auto-scaled state, which depends on whether the model is a leaf, differs
    // before and after the change.
    if (this.isAutoScaled() != projectionEnabled) {
      this.propertyChangeSupport.firePropertyChange("ProjectionManipulator.ProjectionEnabled",
          projectionEnabled, !projectionEnabled);
    }
    resetView();
  }

  @Override
  public SpatialNode getSpatialModel() {
    return this.container.getModel();
  }

  /**
   * Sets one model item for this view. The contained model is selected for display.
   *
   * @param item the item to be set.
   */
  @Override
  public void setModelItem(NodeSpec item) {
    // The cache is cleared first so the next setModel call cannot reuse a combination of the old
    // items.
    this.combinedModel = null;
    this.modelItems.clear();
    this.modelItems.add(item);
    this.setModel((SpatialNode)null);
  }

  public Collection<NodeSpec> getModelItems() {
    return Collections.unmodifiableCollection(this.modelItems);
  }

  /**
   * True only for exactly one item whose model space exists and is a leaf.
   */
  public boolean hasSingleModel() {
    if (this.modelItems.size() == 1) {
      final SpatialNode singleModel = this.modelItems.get(0).getModelSpace();
      return singleModel != null && singleModel.isLeaf();
    }
    return false;
  }

  /**
   * True only for a non-null model that is not a leaf; this selects the perspective and clipped
   * projection paths.
   */
  @Override
  public boolean isAutoScaled() {
    final SpatialNode model = this.container.getModel();
    return model != null && !model.isLeaf();
  }

  /**
   * Pixels per model unit: a 400 px wide view showing 20 units gives 20. It is 0 when there are no
   * model items or in perspective mode.
   */
  public double getViewportRatio() {
    if (this.getModelItems().isEmpty() || this.isPerspective()) {
      return 0;
    }
    final double width = this.getViewSize().width;
    return width / this.getViewWidth();
  }

  @Override
  public Iterable<SortPair<Document, Node>> getVisibleElements() {
    // Holds at most one pair: the current model's document and its spatial node.
    final Collection<SortPair<Document, Node>> result = new ArrayList<SortPair<Document, Node>>(1);
    final SpatialNode sg = this.container.getModel();
    if (sg != null) {
      SortPair<Document, Node> pair = SortPair.of(sg.getStyle().getDocument(), sg.getSpatial());
      result.add(pair);
    }
    return result;
  }

  @Override
  public Iterable<Object> getObjects() {
    return Collections.emptyList();
  }

  /**
   * Each call adds the target to those already registered instead of replacing them.
   */
  @Override public void addHoverTarget(final ModelSink hoverTarget) {
    this.hoverTarget = CompositeVisitor.combine(this.hoverTarget, hoverTarget);
  }

  /**
   * A null binding falls back to the z axis view. Otherwise, with valid model bounds, rotation,
   * angle, perspective mode, distance, translation and clips are all taken from the binding, and
   * the history restarts. The angle is 2*atan(18/focalLength); focal length 36 gives about 53.1°.
   */
  public void setViewSpec(Binding binding) {
    this.viewSpec = binding;
    if (binding == null) {
      this.applyAxisView('z');
    } else {
      final Clip bbox3 = this.container.asDocument();
      if (bbox3 != null && bbox3.isValid()) {
        final Transform3D rot_trans = Transforms.axisRotation(binding.getViewDirection());
        final Transform3D trans = Transforms.translation3DOf(binding.getViewDirection());
        final Transform3D cam = rot_trans.multiply(trans);
        this.rotation = Quaternion.fromMatrix(cam);
        final double centerDistance;
        this.setViewAngle(2 * Math.atan(18.0 / binding.getFocalLength()));
        final EnumFlags flags = binding.getViewMode();
        this.setPerspective(flags.contains(ViewFlag.Perspective));
        centerDistance = binding.getViewDirection().length();
        // Perspective uses the length of the view direction as the distance. Orthographic uses
        // viewHeight/36*focalLength, so height 10 with focal length 36 gives 10.
        if (this.isPerspective()) {
          this.setReferenceDistance(centerDistance);
        } else {
          this.setReferenceDistance(binding.getViewHeight() / 36 * binding.getFocalLength());
        }
        Transform3D camera_t = cam.inverse();
        if (camera_t == null) {
          Debug.error("This should never happen!");
          camera_t = Transform3D.IDENTITY;
        }
        // The view target is mapped through the inverse camera, then the vector from the binding
        // centre to the origin is added.
        final Point32 translation = new Point32(binding.getViewTarget());
        camera_t.transform(translation);
        translation.add(binding.getCenter().vectorTo(Point2.ORIGIN));
        this.translation = AffineTransform3D.translation(translation);
        // set the clipping distances properly so that the model shall be visible
        double frontClip = centerDistance - binding.getFrontClipDistance();
        if (!flags.contains(ViewFlag.FrontClipNotAtEye)) frontClip = 0;
        double backClip = centerDistance - binding.getBackClipDistance();
        if (backClip <= frontClip) backClip = frontClip + 2 * bbox3.getSize().length() + 1;
        final boolean backClipping = flags.contains(ViewFlag.BackClipping);
        if ((backClip < this.getReferenceDistance()) && (!backClipping)) backClip += getReferenceDistance() - frontClip;
        this.setFrontClipDistance(frontClip);
        this.setBackClipDistance(backClip);
        this.setBackClippingEnabled(backClipping);
        this.history.clearHistory();
        this.pushHistory();
        this.refresh(true);
      }
    }
  }

  @Override
  public MouseHandler getMouseHandler() {
    return this.interactionModel;
  }

}
