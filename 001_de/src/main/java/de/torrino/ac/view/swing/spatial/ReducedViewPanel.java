/*
 * Draws a side view, left or top, of a perspective projection and lets the user edit it with the
 * mouse. An eye symbol sits at the right end, and the model, rendered by the controller, lies to
 * its left, scaled so the back clip distance spans 85% of the plot width. Four handles, among them
 * reference distance, model center and front clip, sit over the view; a press picks one, drags
 * pass pixel deltas to it and it updates the controller. Controller property events come back
 * through updateScale and then each handle's propertyChange, followed by a repaint.
 */
package de.torrino.ac.view.swing.spatial;

import de.torrino.ac.model.standard.spatial.Graphics2DRenderer;
import de.torrino.ac.view.standard.spatial.SpatialViewChangeListener;
import de.torrino.ac.view.standard.spatial.SpatialController;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import unnamed.AffineTransform3D;
import unnamed.ShapePainter;
import unnamed.Transform3D;
import unnamed.Transforms;

public class ReducedViewPanel extends JComponent implements SpatialViewChangeListener, MouseListener, MouseMotionListener, PropertyChangeListener {
  static final BasicStroke plainStroke;
  static final BasicStroke dashedStroke;
  static final BasicStroke dottedStroke;

  private static final Shape leftArrowShape;
  private static final Shape rightArrowShape;
  private static final Shape diamondShape;
  private static final Shape circleShape;

  static {
    // Registers this package's strings with I18n before any instance looks up labels or tooltips.
    de.torrino.i18n.I18n.addResourceBundle(ViewSwingSpatialResourceBundle.class.getName());

    plainStroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
    dashedStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 0.2f, new float[]{3, 3}, 0);
    dottedStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 0.2f, new float[]{1, 2}, 0);

    // Each handle shape fits a 16 x 16 box around the origin, from -8 to 8 on both axes.
    float sps = 8;
    float sns = -sps;
    GeneralPath arrowShape = new GeneralPath();
    arrowShape.moveTo(sps, sps);
    arrowShape.lineTo(sps, sns);
    arrowShape.lineTo(sns, 0);
    arrowShape.closePath();
    leftArrowShape = arrowShape;
    arrowShape = new GeneralPath();
    arrowShape.moveTo(sns, sns);
    arrowShape.lineTo(sns, sps);
    arrowShape.lineTo(sps, 0);
    arrowShape.closePath();
    rightArrowShape = arrowShape;
    GeneralPath diamond = new GeneralPath();
    diamond.moveTo(0, sns);
    diamond.lineTo(sns, 0);
    diamond.lineTo(0, sps);
    diamond.lineTo(sps, 0);
    diamond.closePath();
    diamondShape = diamond;
    circleShape = new Ellipse2D.Double(sns, sns, sps * 2, sps * 2);
  }

  SpatialController manipulator;

  /**
   * Pixels per unit of distance; zero means no controller or a zero back clip distance, and that
   * turns editing off.
   */
  double scale;
  /**
   * When non-null, updateScale leaves scale and the handle positions untouched, and this value is
   * used as the unit length.
   */
  Double fixedScale;
  /**
   * Mouse position of the previous drag event, so each drag reports only the movement since then.
   */
  private Point dragStart;

  /**
   * Order matters: hit tests pick the first handle containing the point, and later handles paint
   * over earlier ones.
   */
  private final Manipulator[] handles = {new ReferenceDistanceHandle(this, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR), diamondShape),
                                         new ModelCenterHandle(this, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR), circleShape),
                                         new FrontClipHandle(this, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR), leftArrowShape),
                                         new BackClipManipulator(this, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR), rightArrowShape)
                                        };

  private Manipulator activeHandle;

  /**
   * Offset passed to renderAt; changed sets it to 32 for planar changes and 0 otherwise.
   */
  private int movedOffset = 0;

  /**
   * Chooses the left view, whose vertical extent is scaled by the aspect ratio, or the top view,
   * along with the matching label.
   */
  private final boolean leftAligned;


  public ReducedViewPanel(final boolean leftAligned) {
    super();
    this.leftAligned = leftAligned;
    setMinimumSize(new Dimension(100, 100));
    setOpaque(true);
    addMouseListener(this);
    addMouseMotionListener(this);
    addComponentListener(new ComponentRefreshListener(this));
  }

  final void updateScale() {
    if (fixedScale != null)
      return;
    // Maps the back clip distance to 85% of the plot width: width 380 and distance 100 give scale
    // 3.23.
    if (manipulator != null && manipulator.getBackClipDistance() != 0)
      scale = (getPlotWidth() * .85) / manipulator.getBackClipDistance();
    else
      scale = 0;
    // Handle positions depend on scale, so they are recomputed after every change to it.
    for (Manipulator handle : handles) {
      handle.updatePosition();
    }
  }

  final double getUnitLength() {
    // Needs a controller when no fixed scale is set.
    return fixedScale != null ? fixedScale : manipulator.getBackClipDistance();
  }

  public void setProjectionManipulator(final SpatialController pm) {
    // Both listener kinds are removed from the old controller and added to the new one, so only
    // the current controller feeds this panel.
    if (manipulator != null) {
      manipulator.getChangeSupport().removePropertyChangeListener(this);
      manipulator.removeChangeListener(this);
    }
    if (pm != null) {
      pm.addChangeListener(this);
      pm.getChangeSupport().addPropertyChangeListener(this);
    }
    manipulator = pm;
    updateScale();
    repaint();
  }

  public void propertyChange(final PropertyChangeEvent evt) {
    // Every property event rescales first, since any of them may have changed the back clip
    // distance; each handle then filters by property name.
    updateScale();
    for (Manipulator handle : handles) {
      handle.propertyChange(evt);
    }
    repaint();
  }

  final int getPlotWidth() {
    // The x coordinate of the eye: the width minus a 4 px margin and 16 px for the eye symbol, so
    // 400 gives 380.
    return getWidth() - 4 - 16;
  }

  protected void paintComponent(final Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    g2d.setBackground(getBackground());
    g2d.clearRect(0, 0, getWidth(), getHeight());
    g2d.setStroke(plainStroke);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    final int midy = getHeight() / 2;
    final int startx = getPlotWidth();
    final int maxx = startx + 16;
    // Eye outline: the left quarter of a 32 px circle around (startx + 16, midy), plus a line to
    // its tip.
    g2d.drawArc(startx, midy - 16, 32, 32, 135, 90);
    g2d.drawLine(maxx, midy, startx, midy + 16);
    // A separate graphics copy holds the rotation so it does not affect later drawing.
    Graphics2D g2dv = (Graphics2D) g2d.create();
    g2dv.setFont(new Font("SansSerif", Font.BOLD, 16));
    String s = de.torrino.i18n.I18n.getString(leftAligned ? "pmcLeft" : "pmcTop");
    FontMetrics fmetrics = g2dv.getFontMetrics();
    g2dv.rotate(-Math.PI / 2);
    // After the -90 degree rotation the label runs upward along the left edge and ends 4 px below
    // the top.
    g2dv.drawString(s, -fmetrics.stringWidth(s) - 4, 4 + fmetrics.getMaxAscent());
    g2dv.dispose();
    if (isEditable()) {
      paintProjection(g2d);
      g2d.setColor(Color.white);
      // The eye is redrawn over the rendered projection so the model never covers it.
      g2d.fill(new Arc2D.Double(startx, midy - 16, 32, 32, 135, 90, Arc2D.PIE));
      g2d.setColor(getForeground());
      g2d.drawArc(startx, midy - 16, 32, 32, 135, 90);
      g2d.drawLine(maxx, midy, startx, midy + 16);
      g2d.drawLine(maxx, midy, startx, midy - 16);
      GeneralPath shape = new GeneralPath();
      // This is where two 16 px circles with centers 24 px apart meet: cos = 12 / 16, so sin =
      // sqrt(0.4375), giving 41 degrees; the two arcs between those points form the pupil.
      int angle = (int) Math.toDegrees(Math.asin(Math.sqrt(0.4375)));
      shape.append(new Arc2D.Double(startx, midy - 16, 32, 32, 180 - angle, 2 * angle, Arc2D.OPEN), false);
      shape.append(new Arc2D.Double(startx - 24, midy - 16, 32, 32, 360 - angle, 2 * angle, Arc2D.OPEN), true);
      shape.closePath();
      g2d.fill(shape);

      // In the left view, heights are scaled by the view aspect ratio; the top view uses 1.
      final double actualScale = leftAligned ? manipulator.getViewAspectRatio() : 1.0;
      if (manipulator.isAutoScaled()) {
        // Frustum edges run from the eye to 4 px from the top and bottom. With midy 100, ratio 1
        // and a 90 degree angle, they end 96 px to the left.
        g2d.draw(new Line2D.Double(startx, midy, startx - ((midy - 4) / actualScale) / Math.tan(manipulator.getViewAngle() / 2), 4));
        g2d.draw(new Line2D.Double(startx, midy, startx - ((midy - 4) / actualScale) / Math.tan(manipulator.getViewAngle() / 2), 2 * midy - 4));
        // Once the frustum is drawn, the view-width lines below are dotted.
        g2d.setStroke(dottedStroke);
      }
      // Half the view width at the reference distance, in pixels; the two lines at midy plus and
      // minus this value bound the viewed area.
      final double scalingFactor = scale * actualScale * 0.5 * manipulator.getViewWidthAt(manipulator.getReferenceDistance());
      g2d.draw(new Line2D.Double(startx, midy + scalingFactor, 0, midy + scalingFactor));
      g2d.draw(new Line2D.Double(startx, midy - scalingFactor, 0, midy - scalingFactor));
      for (Manipulator handle : handles) {
        handle.paint(g2d);
      }
    }
    else {
      g2d.setColor(getForeground());
      g2d.drawArc(startx, midy - 16, 32, 32, 135, 90);
      g2d.drawLine(maxx, midy, startx, midy + 16);
    }
  }

  private boolean isEditable() {
    // Editing needs a controller, a non-zero scale and perspective projection; otherwise only the
    // eye is drawn and the handles ignore the mouse.
    return manipulator != null && scale != 0.0 && manipulator.isPerspective();
  }

  private void paintProjection(final Graphics2D g2d) {
    // A throwaway copy keeps the antialiasing and stroke changes away from the handle painting
    // that follows.
    final Graphics2D myg2d = (Graphics2D) g2d.create();
    myg2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    myg2d.setStroke(new BasicStroke(.0f));

    Transform3D fullTransform = buildTransform();
    manipulator.renderAt(new Graphics2DRenderer(myg2d, ShapePainter.NO_OP), fullTransform, movedOffset);

    myg2d.dispose();
  }

  final Transform3D buildTransform() {
    // Model axes, then the projection, then a uniform scaling by the unit length, then a
    // translation that puts the eye at (plot width, half height).
    Transform3D fullTransform = createModelMatrix().multiply(manipulator.getProjectionTransform());
    final double unitLength = getUnitLength();
    fullTransform = Transforms.uniformScale3D(unitLength).multiply(fullTransform);
    return Transforms.translation3D(getPlotWidth(), getHeight() / 2, .0).multiply(fullTransform);
  }

  final AffineTransform3D createModelMatrix() {


    // Without a fixed scale the unit length is the back clip distance, so this equals scale.
    double modelScale = scale * manipulator.getBackClipDistance() / getUnitLength();


    // Both matrices put a model axis on the panel's depth direction; they differ only in which
    // model axis becomes vertical.
    return leftAligned ? new AffineTransform3D(
                                               0, 0, modelScale,
                                               0, -modelScale, 0,
                                               modelScale, 0, 0) :
            new AffineTransform3D(
                                  0, 0, modelScale,
                                  -modelScale, 0, 0,
                                  0, modelScale, 0);
  }

  public void mouseDragged(final MouseEvent e) {
    if (activeHandle != null) {
      // Handles receive the movement since the last event, not since the press.
      activeHandle.dragBy(e.getX() - dragStart.x, e.getY() - dragStart.y);
      dragStart = e.getPoint();
    }
  }

  public void mouseMoved(final MouseEvent e) {
    if (isEditable()) {
      Point pt = e.getPoint();
      for (Manipulator handle : handles) {
        // The first handle under the pointer sets the cursor and tooltip; outside every handle
        // both are reset.
        if (handle.contains(pt)) {
          setCursor(handle.getCursor());
          setToolTipText(handle.getToolTipText());
          return;
        }
      }
    }
    setCursor(Cursor.getDefaultCursor());
    setToolTipText(null);
  }

  public void mouseClicked(final MouseEvent e) {
  }

  public void mouseEntered(final MouseEvent e) {
  }

  public void mouseExited(final MouseEvent e) {
  }

  public void mousePressed(final MouseEvent e) {
    if (isEditable()) {
      Point pt = e.getPoint();
      for (Manipulator handle : handles) {
        // Only the first handle hit becomes active, and the repaint shows it highlighted.
        if (handle.contains(pt)) {
          activeHandle = handle;
          activeHandle.setActive(true);
          dragStart = e.getPoint();
          repaint();
          return;
        }
      }
    }
  }

  public void mouseReleased(final MouseEvent e) {
    if (isEditable()) {
      // Applies the last bit of movement before releasing; with no active handle this does
      // nothing.
      mouseDragged(e);
      dragStart = null;
      if (activeHandle != null) {
        activeHandle.setActive(false);
        activeHandle = null;
      }
      repaint();
    }
  }

  public void changed(final boolean planar) {
    if (isEditable()) {
      // Handles learn of the change through a synthetic "Model.Moved" event, which
      // ModelCenterHandle listens for; the repaint is requested within 500 ms.
      movedOffset = planar ? 32 : 0;
      PropertyChangeEvent evt = new PropertyChangeEvent(this, "Model.Moved", Boolean.FALSE, Boolean.TRUE);
      for (Manipulator handle : handles) {
        handle.propertyChange(evt);
      }
      repaint(500);
    }
  }
}
