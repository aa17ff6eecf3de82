/*
 * Clips a polygon's vertex list in up to three passes: x against -1..1, then y against -1..1, then
 * the z limits the owning projection enables. Each pass walks every edge, including the closing
 * one, and writes the visible part of each edge into a new list that the next pass takes as input.
 * A pass that leaves the list empty causes the later passes to be skipped. The vertex list is
 * replaced only if some edge was cut or dropped.
 */
package de.torrino.ac.model.standard.spatial;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.Vector3;
import unnamed.Point2;
import unnamed.Point3;

/**
 * Polygon clipper
 *
 */
class PolygonClipper extends ListClipBase
{
  /**
   * Read in the z pass for closed, startParam and clipEnabled.
   */
  final ClippedProjection owner;
  public PolygonClipper(ClippedProjection owner, List<? extends Point2> points)
  {
    super(owner, points);
    this.owner = owner;
  }

  /**
   * Clips a list of points using the x, y and zMin and zMax planes.
   *
   * @return polygon clipped to the above limits.
   */
  public PolygonClipper clipPolygon()
  {
    ClipInterval interval = new ClipInterval();
    boolean modified = false;
    List<Vector3> points = this.vertices;  // input list
    List<Vector3> pts2 = new LinkedList<>();    // result!
    // At least one vertex is needed, because the walk starts from the last one.
    Vector3 p2, p1 = points.get(points.size() - 1);
    // check x
    for (Iterator<Vector3> it = points.iterator(); it.hasNext(); p1 = p2)
    {
      p2 = it.next();
      final double dx = p2.x - p1.x;
      final double dz = p2.z - p1.z;
      interval.reset();
      // For each edge p1 to p2 that keeps any part, an entry point is added if the edge starts
      // outside, then the exit point if it leaves early, otherwise p2 itself. Example: (0,0) to
      // (2,0) adds (1,0); the next edge, (2,0) to (0,1), adds (1,0.5) and then (0,1).
      if (Camera.clipParameter(-dx, p1.x - 1, interval))
      {
        if (Camera.clipParameter(dx, -p1.x - 1, interval))
        {
          if (interval.minParam > 0)
          {
            pts2.add(new Vector3(p1.x + interval.minParam * dx, p1.y + interval.minParam * (p2.y - p1.y), p1.z + interval.minParam * dz));
            modified = true;
          }
          if (interval.maxParam < 1)
          {
            pts2.add(new Vector3(p1.x + interval.maxParam * dx, p1.y + interval.maxParam * (p2.y - p1.y), p1.z + interval.maxParam * dz));
            modified = true;
          }
          else
            pts2.add(p2);
        }
        else
          modified = true;
      }
      else
        modified = true;
    }

    points = pts2;

    if (!points.isEmpty())
    {
      // check y
      pts2 = new LinkedList<>();
      p1 = points.get(points.size() - 1);
      for (Iterator<Vector3> it = points.iterator(); it.hasNext(); p1 = p2)
      {
        p2 = it.next();
        final double dy = p2.y - p1.y;
        final double dz = p2.z - p1.z;
        interval.reset();
        if (Camera.clipParameter(dy, -p1.y - 1, interval))
        {
          if (Camera.clipParameter(-dy, p1.y - 1, interval))
          {
            if (interval.minParam > 0)
            {
              pts2.add(new Vector3(p1.x + interval.minParam * (p2.x - p1.x), p1.y + interval.minParam * dy, p1.z + interval.minParam * dz));
              modified = true;
            }
            if (interval.maxParam < 1)
            {
              pts2.add(new Vector3(p1.x + interval.maxParam * (p2.x - p1.x), p1.y + interval.maxParam * dy, p1.z + interval.maxParam * dz));
              modified = true;
            }
            else
              pts2.add(p2);
          }
          else
            modified = true;
        }
        else
          modified = true;
      }

      points = pts2;
    }

    if (clipsDepth() && !points.isEmpty())
    {
      // check z
      pts2 = new LinkedList<>();
      p1 = points.get(points.size() - 1);
      for (Iterator<Vector3> it = points.iterator(); it.hasNext(); p1 = p2)
      {
        p2 = it.next();
        final double dz = p2.z - p1.z;
        interval.reset();
        // Both enabled z limits narrow one shared interval, so an edge is dropped as soon as
        // either leaves nothing, and a kept edge is cut by both.
        if (
          (owner.closed && !Camera.clipParameter(-dz, p1.z - owner.startParam, interval)) ||
            (owner.clipEnabled && !Camera.clipParameter(dz, -p1.z - 1, interval)))
        {
          modified = true;
          continue;
        }
        if (interval.minParam > 0)
        {
          pts2.add(new Vector3(p1.x + interval.minParam * (p2.x - p1.x), p1.y + interval.minParam * (p2.y - p1.y), p1.z + interval.minParam * dz));
          modified = true;
        }
        if (interval.maxParam < 1)
        {
          pts2.add(new Vector3(p1.x + interval.maxParam * (p2.x - p1.x), p1.y + interval.maxParam * (p2.y - p1.y), p1.z + interval.maxParam * dz));
          modified = true;
        }
        else
          pts2.add(p2);
      }

      points = pts2;
    }

    // An unchanged polygon keeps its original vertex list.
    if (modified)
      this.vertices = points;

    return this;
  }

  /**
   * Tells whether the polygon is clipped against the z limits as well.
   *
   * @return {@code true} here
   */
  protected boolean clipsDepth()
  {
    // A subclass returning false skips the z pass.
    return true;
  }
}
