package de.torrino.acis.entities.primitives.curves;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Point3D;

import java.util.LinkedList;
import java.util.List;

/**
 * The point list of an approximated curve.
 */
public class ApproximatedCurve implements Indexable<IPoint3D> {
  /**
   * Points are kept in insertion order. Because this is a LinkedList, get(index) walks the list,
   * so it costs time linear in the index.
   */
  @NotNull
  private final List<Point3D> points = new LinkedList<>();

  /**
   * Add a point to the point list.
   * @param p point to be added
   */
  public void addPoint(@NotNull Coordinates3D p) {
    // Stores a new Point3D built from p, never p itself.
    points.add(new Point3D(p));
  }

  /**
   * Add a bunch of points to the point list
   * @param pts points to be added
   */
  public void addPoints(@NotNull Coordinates3D[] pts) {
    for (Coordinates3D p : pts) {
      addPoint(p);
    }
  }

  /**
   * Add a bunch of points to the point list
   * @param pts points to be added
   */
  public void addPoints(@NotNull Iterable<? extends Coordinates3D> pts) {
    for (Coordinates3D p : pts) {
      addPoint(p);
    }
  }

  /**
   * Add a bunch of points to the point list, in reverse order
   * @param pts points to be added
   */
  public void addPointsReversed(@NotNull Coordinates3D[] pts) {
    // Walks from last to first, so [a, b, c] is appended as c, b, a. An empty array adds nothing.
    for (int i=pts.length-1; i>=0; --i) {
      addPoint(pts[i]);
    }
  }

  /**
   * Add a bunch of points to the point list, in reverse order
   * @param pts points to be added
   */
  public void addPointsReversed(@NotNull Indexable<? extends Coordinates3D> pts) {
    for (int i=pts.size()-1; i>=0; --i) {
      addPoint(pts.get(i));
    }
  }

  /**
   * Add a bunch of points to the point list, in reverse order
   * @param pts points to be added
   */
  public void addPointsReversed(@NotNull List<? extends Coordinates3D> pts) {
    for (int i=pts.size()-1; i>=0; --i) {
      addPoint(pts.get(i));
    }
  }

  /**
   * Add a bunch of points to the point list
   * @param pts points to be added
   * @param reversed flag for reversing the points
   */
  public void addPoints(@NotNull Coordinates3D[] pts, boolean reversed) {
    // Either way the points are appended after those already present.
    if (reversed) {
      addPointsReversed(pts);
    } else {
      addPoints(pts);
    }
  }

  /**
   * Add a bunch of points to the point list
   * @param pts points to be added
   * @param reversed flag for reversing the points
   */
  public void addPoints(@NotNull Indexable<? extends Coordinates3D> pts, boolean reversed) {
    if (reversed) {
      addPointsReversed(pts);
    } else {
      addPoints(pts);
    }
  }

  /**
   * Add a bunch of points to the point list
   * @param pts points to be added
   * @param reversed flag for reversing the points
   */
  public void addPoints(@NotNull List<? extends Coordinates3D> pts, boolean reversed) {
    if (reversed) {
      addPointsReversed(pts);
    } else {
      addPoints(pts);
    }
  }

  /**
   * Returns the live list, so changes made through it change this curve.
   */
  @NotNull
  public List<Point3D> getPoints() {
    return points;
  }

  @Override
  public int size() {
    return points.size();
  }

  @Override
  public IPoint3D get(int index) {
    return points.get(index);
  }
}
