/*
 * Base class for draw targets that keep a stack of composite transforms and count their draw
 * calls. Each draw method first checks the reduce factor against one shared call counter. It then
 * hands the call to an abstract accept hook and counts the result as accepted or rejected.
 * pushTransform and popTransform compose and restore the top of the stack, which
 * getCurrentTransform reads. The base entry, set by a constructor or by resetTransform, can never
 * be popped. Nested children are forwarded to the optional delegate, whose device transform and
 * measure this class also exposes.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.debug.Debug;
import de.torrino.util.measure.Measure;

import java.awt.Color;
import java.util.List;
import java.util.Stack;

import unnamed.Clip;
import unnamed.ClipResult;
import unnamed.DrawableShape;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * A utility base-class for those {@link StatefulDrawTarget} impls
 * which keep a transformation stack and count the drawn elements.
 */
public abstract class AbstractTransformDrawer implements StatefulDrawTarget {
  /**
   * Each entry is the product of all pushes below it, so popping restores the previous composite
   * exactly. The stack always holds at least one entry.
   */
  private Stack<Transform3D> transformStack = new Stack<Transform3D>();
  private int acceptedCount;
  private int rejectedCount;
  private int skippedCount;
  /**
   * One counter is shared by lines, polylines, rays, shapes and images, so the reduce factor thins
   * all kinds of calls together.
   */
  private int callCount;
  private int reduceFactor = 1;
  private boolean passthrough = false;
  /** The delegating drawer, if exists. */
  protected SpatialPainter delegate;
  /**
   * getWeight returns this value, and the copying constructor copies it. It stays 0 until setScale
   * or that constructor sets it.
   */
  private double scale;

  protected AbstractTransformDrawer() {
    this(Transform3D.IDENTITY);
  }

  protected AbstractTransformDrawer(Transform3D startMatrix) {
    this.transformStack.push(startMatrix);
  }

  protected AbstractTransformDrawer(SpatialPainter out) {
    this();
    delegate = out;
  }

  protected AbstractTransformDrawer(SpatialPainter out,
                                    Transform3D startMatrix) {
    this(startMatrix);
    delegate = out;
  }

  /**
   * Starts from the other drawer's current top transform only, not its whole stack, and takes over
   * its scale. The counters start at zero.
   */
  protected AbstractTransformDrawer(AbstractTransformDrawer sdxtx, SpatialPainter out) {
    this(sdxtx.getCurrentTransform());
    delegate = out;
    this.scale = sdxtx.scale;
  }


  /**
   * Drops every pushed entry and leaves newTF as the single base entry.
   */
  protected void resetTransform(Transform3D newTF) {
    this.transformStack.clear();
    this.transformStack.push(newTF);
  }

  public Transform3D getCurrentTransform() {
    return this.transformStack.peek();
  }

  @Override
  public void pushTransform(Transform3D subTF) {
    // Composing with the current top means that pushing A and then B leaves
    // start.multiply(A).multiply(B) on top.
    final Transform3D newTF = getCurrentTransform().multiply(subTF);
    this.transformStack.push(newTF);
  }

  @Override
  public void popTransform() {
    // Refusing to pop the base entry keeps peek in getCurrentTransform from meeting an empty
    // stack.
    if (this.transformStack.size()<=1) {
      throw new UnsupportedOperationException ("called popModelTransformation more often than pushModelTransformation()");
    }
    this.transformStack.pop();
  }

  @Override
  public double getWeight() { return this.scale; }

  public void setScale(double scale) { this.scale = scale; }

  /** Only every n-th drawing call is processed, the others are skipped. */
  @Override
  public void setReduceFactor (int trmDepth) {
    // A factor of 0 would make the modulo in the draw methods throw ArithmeticException, so it is
    // refused here along with negative values.
    if (trmDepth < 1) {
      throw new IllegalArgumentException ("reduceFactor has to be greater than 0!");
    }
    this.reduceFactor = trmDepth;
  }

  @Override
  public int getAcceptedCount () { return this.acceptedCount; }

  protected abstract boolean acceptLine(final Point2 lp1,
                                        final Point2 lp2,
                                        final Color col, double weight);

  @Override
  public void drawLine(final Point2 lp1,
                       final Point2 lp2,
                       final Color col, double weight) {
    // With reduceFactor 3, calls numbered 0, 3 and 6 pass while 1, 2, 4 and 5 are skipped. With
    // the default of 1, every call passes.
    if ((this.callCount++ % reduceFactor) != 0) {
      this.skippedCount++;
      return;
    }
    if (acceptLine(lp1, lp2, col, weight)) {
      this.acceptedCount++;
    } else {
      this.rejectedCount++;
    }
  }

  protected abstract boolean acceptPolyline(List<? extends Point2> pnts, Color col,
                                            double weight,
                                            PolylineDrawType drawType);

  @Override
  public void drawPolyline(final List<? extends Point2> pnts, final Color col,
                           double weight,
                           final PolylineDrawType drawType) {
    if ((this.callCount++ % reduceFactor) != 0) {
      this.skippedCount++;
      return;
    }
    if (acceptPolyline(pnts, col, weight, drawType)) {
      this.acceptedCount++;
    } else {
      this.rejectedCount++;
    }
  }

  protected abstract boolean acceptCurve(Point2 p1, Vec3 refVec,
                                         boolean ignoreSlope,
                                         Color col, double weight);

  @Override
  public void drawRay(Point2 p1, final Vec3 refVec,
                        final boolean ignoreSlope,
                        final Color col, double weight) {
    if ((this.callCount++ % reduceFactor) != 0) {
      this.skippedCount++;
      return;
    }
    if (acceptCurve(p1, refVec, ignoreSlope, col, weight)) {
      this.acceptedCount++;
    } else {
      this.rejectedCount++;
    }
  }

  protected abstract boolean acceptShape(DrawableShape<?> droShape,
                                         Color col, double weight);

  @Override
  public void drawShape(final DrawableShape<?> droShape,
                        final Color col, double weight) {
    if ((this.callCount++ % reduceFactor) != 0) {
      this.skippedCount++;
      return;
    }
    if (acceptShape(droShape, col, weight)) {
      this.acceptedCount++;
    } else {
      this.rejectedCount++;
    }
  }

  @Override
  public boolean isSelectable() { return this.delegate != null && this.delegate.isSelectable(); }

  @Override
  public void accept (final String name, Transform3D matrix, final Clip accLay) {
    if (this.delegate == null) return;
    // A passthrough drawer forwards without asking computeLayout. Otherwise the child is dropped
    // only when it is clipped away. The forwarded transform is this drawer's transform multiplied
    // by the child's matrix.
    if (isPassthrough() || (computeLayout(accLay,matrix) != ClipResult.ClippedAway)) {
      this.delegate.accept(name, getTransform().multiply(matrix), accLay);
    }
  }

  protected abstract boolean acceptItem(TransformedImage droShape);

  @Override
  public void drawImage(final TransformedImage droShape) {
    if ((this.callCount++ % reduceFactor) != 0) {
      this.skippedCount++;
      return;
    }
    if (acceptItem(droShape)) {
      this.acceptedCount++;
    } else {
      this.rejectedCount++;
    }
  }

  @Override
  public void setPassthrough (boolean val) {
    this.passthrough = val;
  }

  @Override
  public boolean isPassthrough() {
    return this.passthrough;
  }

  @Override
  public void setDelegate (SpatialPainter t) { this.delegate = t; }

  @Override
  public Transform3D getDeviceTransform () {
    // Composes the delegate's device transform with this drawer's transform, so the result maps
    // straight to device space. Without a delegate, only this drawer's own transform is used.
    return (this.delegate != null) ? this.delegate.getDeviceTransform().multiply(getTransform())
      : getTransform();
  }

  @Override
  public Measure getMeasure () {
    // Without a delegate there is no measure, and null is returned.
    return (this.delegate != null) ? this.delegate.getMeasure() : null;
  }

  @Override
  public Object clone () {
    try {
      final AbstractTransformDrawer result = (AbstractTransformDrawer)super.clone();
      // The copy gets its own stack holding the same entries, so pushes and pops on either drawer
      // stay separate. The delegate and the counters are copied as they stand.
      result.transformStack = new Stack<Transform3D>();
      result.transformStack.addAll(transformStack);
      return result;
    } catch (CloneNotSupportedException cnse) {
      Debug.d(cnse);
      return null; // cannot happen
    }
  }
}
