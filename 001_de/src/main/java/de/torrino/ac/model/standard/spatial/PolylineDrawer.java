/*
 * Turns drawing calls into straight segments added to a single PolylineBuilder, which the caller
 * reads back through getPolyline. Lines are added as given and polylines as consecutive point
 * pairs. Shapes and images are added as chords of their path segments, after the shape's own
 * transform is applied. Rays and nested children are dropped. Clipping and device answers are
 * neutral: nothing is reported as clipped, the device transform is the identity, and there is no
 * measure.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Measure;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.List;

import unnamed.ClipResult;
import unnamed.ClipUtils;
import unnamed.Clip;
import unnamed.DrawableShape;
import unnamed.Vector3;
import unnamed.PointData;
import unnamed.PolylineBuilder;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * A SpatialPainter which collects all drawn lines into a {@link PolylineBuilder}.
 */
public class PolylineDrawer implements SpatialPainter {
  private final PolylineBuilder polyline;
  /**
   * Reused buffer for PathIterator.currentSegment, which writes up to six values for a cubic
   * segment.
   */
  private final double[] segmentCoords = new double[6];

  public PolylineDrawer(double startX, double startY, int closed) {
    polyline=new PolylineBuilder(startX, startY, closed);
  }

  public PolylineBuilder getPolyline() { return this.polyline; }

  @Override
  public void drawLine(Point2 lp1, Point2 lp2,
                       Color col, double weight) {
    this.polyline.addLine(lp1,lp2);
  }

  @Override
  public void drawPolyline(List<? extends Point2> pnts, Color col,
                           double weight,
                           PolylineDrawType drawType) {
    if (pnts.isEmpty()) return;

    // Every draw type other than DrawOpen closes the outline.
    final boolean close = (drawType != PolylineDrawType.DrawOpen);

    final int cnt = pnts.size();

    // A closed run starts at index 0 with the last point as predecessor, so points A, B, C give
    // C-A, A-B and B-C. An open run starts at index 1 from A and gives A-B and B-C. A single
    // closed point adds one zero-length segment; a single open point adds none.
    Point2 last = (close)?pnts.get(cnt-1):pnts.get(0);
    final int startOfs = (close)?0:1;
    for (int i=startOfs; i<cnt; i++) {
      final Point2 cur = pnts.get(i);
      this.polyline.addLine(last, cur);
      last = cur;
    }
  }

  @Override
  public void drawRay(Point2 p1, Vec3 refVec,
      boolean ignoreSlope,
      Color col, double weight) {
    // we don't support text, sorry...
  }

  @Override
  public void drawShape(DrawableShape<?> droShape, Color col, double weight) {
    final Transform3D mat = droShape.getTransform();
    final Shape shape = droShape.getShape();
    final Vector3 lp1 = new Vector3();
    final Vector3 p1 = new Vector3();
    final Vector3 p2 = new Vector3();
    // The raw path is iterated with no extra transform; the shape's own transform is applied to
    // each point below.
    final PathIterator it = shape.getPathIterator(null);
    while (!it.isDone()) {
      switch (it.currentSegment(segmentCoords)) {
        case PathIterator.SEG_MOVETO:
          lp1.set(segmentCoords[0], segmentCoords[1], 0d);
          mat.transform(lp1);
          // The transformed move-to point stays in lp1 as the target for a later close segment.
          p1.set((PointData) lp1);
          break;
        case PathIterator.SEG_CUBICTO:
          // Curves are not subdivided. Only the end point is used, so each cubic or quadratic
          // segment becomes one chord from the current point.
          p2.set(segmentCoords[4], segmentCoords[5], 0d);
          mat.transform(p2);
          this.polyline.addLine(p1, p2);
          p1.set((PointData) p2);
          break;
        case PathIterator.SEG_QUADTO:
          p2.set(segmentCoords[2], segmentCoords[3], 0d);
          mat.transform(p2);
          this.polyline.addLine(p1, p2);
          p1.set((PointData) p2);
          break;
        case PathIterator.SEG_LINETO:
          p2.set(segmentCoords[0], segmentCoords[1], 0d);
          mat.transform(p2);
          this.polyline.addLine(p1,p2);
          p1.set((PointData) p2);
          break;
        case PathIterator.SEG_CLOSE:
          // Closes back to the last move-to point, not to the first point of the whole path.
          this.polyline.addLine(p1, lp1);
          break;
        default:
          break;
      }
      it.next();
    }
  }

  @Override
  public void drawImage(final TransformedImage droText) {
    // drawShape here ignores colour and weight, so only the outline of the image's renderable
    // matters.
    drawShape(droText.createRenderable(), Color.black, Double.NEGATIVE_INFINITY);
  }

  @Override
  public boolean isSelectable() { return false; }

  @Override
  public void accept(String childNodeName, Transform3D xform, Clip maxDiag) {
  }

  @Override
  public void beginGroup() {}

  @Override
  public void endGroup() {}

  @Override
  public ClipResult computeLayout(Clip maxDiag, Transform3D matrix) {
    // Never reports clipping, so callers draw everything into the polyline.
    return ClipUtils.NOT_CLIPPED;
  }

  @Override
  public Transform3D getDeviceTransform() { return Transform3D.IDENTITY; }

  @Override
  public Measure getMeasure() { return null; }
}
