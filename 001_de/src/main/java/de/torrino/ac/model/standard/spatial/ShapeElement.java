package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.Shape;
import java.util.Stack;

import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.ClipResult;
import unnamed.ClipUtils;
import unnamed.DrawableShape;
import unnamed.Point32;
import unnamed.Quaternion;
import unnamed.TextRange;
import unnamed.Transform3D;

/**
 * A text element placed with a transform, able to draw
 * and measure ranges of its text.
 */
public class ShapeElement implements RangeRenderer
{
  /**
   * Shared by all elements without children, so no empty array is allocated for each one.
   */
  private static final Node[] EMPTY_CHILDREN = new Node[0];

  private Transform3D transform; // transform for the parent node
  private final Node[] children;
  private final TextElement element;

  public ShapeElement(Transform3D transform, Stack<Node> children, TextElement element)
  {
    this.transform = transform;
    // Copies the stack bottom first, so later changes to the stack do not reach this element.
    this.children = children.isEmpty() ? EMPTY_CHILDREN : children.toArray(new Node[children.size()]);
    this.element = element;
  }

  /** {@inheritDoc} */
  @Override
  public String getText()
  {
    return element.getText();
  }

  /** {@inheritDoc} */
  @Override
  public void drawRange(StatefulDrawTarget target, TextRange range, Color color, Color interior)
  {
    // A range without a shape draws nothing.
    Shape shape = element.getShape(range.getStart(), range.getLength());
    if (shape != null)
    {
      // position
      target.pushTransform(
          transform
      );
      // The parent transform is pushed first (the range's shape and its characters carry the
      // element transform). It is popped in finally, so an exception never leaves the target's
      // stack unbalanced.
      try
      {
        // The shape is drawn once with each DrawableShape flag value, both at weight negative
        // infinity.
        target.drawShape(new DrawableShape(shape, false), color, Double.NEGATIVE_INFINITY);
        target.drawShape(new DrawableShape(shape, true), color, Double.NEGATIVE_INFINITY);
        // The target is invalidated before the text is drawn. Its cache is cleared afterwards even
        // if drawing fails.
        target.beginGroup();
        try
        {
          element.fillRegion(target, interior, range.getStart(), range.getLength()); // text
        }
        finally
        {
          target.endGroup();
        }

      }
      finally
      {
        target.popTransform();
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public Clip getRangeBounds(StatefulDrawTarget target, TextRange range)
  {
    Shape shape = element.getShape(range.getStart(), range.getLength());
    if (shape != null)
    {
      Transform3D transform = this.transform;
      // A rejected layout gives Clip.EMPTY. Otherwise the bounds are taken after the target's unit
      // transform is applied on top of the parent transform (the shape carries the element one).
      if (target.computeLayout(ClipUtils.toClip(shape), transform) != ClipResult.ClippedAway)
      {
        shape = ClipUtils.transform(shape, target.getDeviceTransform().multiply(transform));
        return new BoundingBoxImpl(shape.getBounds2D());
      }
    }
    return Clip.EMPTY;
  }

  /**
   * @return the current transform
   */
  public Transform3D currentTransform()
  {
    return element.transformedBy(transform);
  }

  /**
   * @return the z axis of the transformation
   */
  public Point32 zAxis()
  {
    // local z axis
    Point32 zAxis = new Point32(0, 0, 1.0);
    currentTransform().transformDirectionInPlace(zAxis);
    zAxis.normalizeInPlace();
    return zAxis;
  }

  /**
   * @return the x axis of the transformation
   */
  public Point32 xAxis()
  {
    // local x axis
    Point32 xAxis = new Point32(1.0, 0, 0);
    currentTransform().transformDirectionInPlace(xAxis);
    xAxis.normalizeInPlace();
    return xAxis;
  }

  /** {@inheritDoc} */
  @Override
  public Quaternion getMetrics()
  {
    Point32 xAxis = xAxis();
    Point32 zAxis = zAxis();

    // calculate y axis as product
    Point32 yAxis = zAxis.cross(xAxis);
    yAxis.normalizeInPlace();

    // got the base vectors,
    // now create the quaternion

    double qw = 0.5 * Math.sqrt(Math.max(0, 1 + xAxis.x + yAxis.y + zAxis.z));
    double qx = 0.5 * Math.sqrt(Math.max(0, 1 + xAxis.x - yAxis.y - zAxis.z));
    double qy = 0.5 * Math.sqrt(Math.max(0, 1 - xAxis.x + yAxis.y - zAxis.z));
    double qz = 0.5 * Math.sqrt(Math.max(0, 1 - xAxis.x - yAxis.y + zAxis.z));

    // The signs of x, y and z come from the off-diagonal differences. Identity gives 0, so the
    // sign is positive.
    qx = copySign(qx, zAxis.y - yAxis.z);
    qy = copySign(qy, xAxis.z - zAxis.x);
    qz = copySign(qz, yAxis.x - xAxis.y);

    return new Quaternion(qx, qy, qz, qw);
  }

  /** {@inheritDoc} */
  @Override
  public void transform(Transform3D transform)
  {
    // The new transform is concatenated in front of the stored one, so repeated calls stack up.
    this.transform = transform.multiply(this.transform);
  }

  /**
   * @return a double with the magnitude of <code>magnitude</code>
   * and the sign of <code>sign</code>
   */
  public static double copySign(double magnitude, double sign)
  {
    // Reads the sign bit, so -0.0 counts as negative: copySign(0.5, -0.0) = -0.5. doubleToLongBits
    // folds every NaN to one positive pattern, so a NaN sign gives a positive result.
    boolean negative = (Double.doubleToLongBits(sign) & 0x8000000000000000L) != 0;
    final long bits = Double.doubleToRawLongBits(magnitude);
    return Double.longBitsToDouble(negative ? bits | 0x8000000000000000L : bits & 0x7fffffffffffffffL);
  }

}
