/*
 * Clips a closed polygon to the perspective frustum in three passes: the planes x = ±z, then y =
 * ±z, then the near plane and, optionally, the far plane. Each pass walks every edge once and
 * writes entry points, exit points and kept end points into a fresh list, which the next pass
 * reads. clipToBounds returns this so that the caller can chain getVertices.
 */
package de.torrino.ac.model.standard.spatial;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.Vector3;
import unnamed.Point2;
import unnamed.Point3;

class PolylineClipper extends ListClipBase
{
  /**
   * Read only in the depth pass, for startParam and clipEnabled.
   */
  final PerspectiveModel owner;
  public PolylineClipper(PerspectiveModel owner, List<? extends Point2> pts)
  {
    super(owner, pts);
    this.owner = owner;
  }

  public PolylineClipper clipToBounds()
  {
    ClipInterval clipInterval = new ClipInterval();
    List<Vector3> list = vertices;
    double ax, az, by;
    boolean isChanged = false;
    // clip against the planes x = z and x = -z
    List<Vector3> work = new LinkedList<Vector3>();
    // Starting p0 at the last vertex makes the first edge run from the last vertex to the first,
    // so the vertices form a closed ring; the list must be non-empty here.
    Vector3 p0 = vertices.get(vertices.size() - 1), p1;
    for (Iterator<Vector3> pit = list.iterator(); pit.hasNext(); p0 = p1)
    {
      p1 = pit.next();

      ax = p1.x - p0.x;
      az = p1.z - p0.z;
      clipInterval.reset();
      // Both side planes narrow one shared interval, so after the second test minParam and
      // maxParam bound the part of the edge that lies inside both planes.
      if (Camera.clipParameter(-ax - az, p0.x + p0.z, clipInterval))
      {
        if (Camera.clipParameter(ax - az, -p0.x + p0.z, clipInterval))
        {
          if (clipInterval.minParam > 0.)
          {
            // mark that the list content has been changed
            isChanged = true;
            // Entry point: with minParam 0.25 on an edge from (0,0,-2) to (4,0,-2), this adds
            // (1,0,-2).
            work.add(new Vector3(p0.x + clipInterval.minParam * ax, p0.y + clipInterval.minParam * (p1.y - p0.y),
              p0.z + clipInterval.minParam * az));
          }
          if (clipInterval.maxParam < 1.)
          {
            // mark that the list content has been changed
            isChanged = true;
            work.add(new Vector3(p0.x + clipInterval.maxParam * ax, p0.y + clipInterval.maxParam * (p1.y - p0.y),
              p0.z + clipInterval.maxParam * az));
          }
          else
          {
            // An edge that ends inside contributes its end point, the same object as in the input,
            // so each kept vertex is added once, as the end of the edge that reaches it.
            work.add(p1);
          }
        }
        else
        {
          isChanged = true;
        }
      }
      else
      {
        isChanged = true;
      }
    }
    // If every edge was dropped, the later passes are skipped and work stays empty.
    if (!work.isEmpty())
    {
      list = work;
      // clip against the planes y = z and y = -z
      work = new LinkedList<Vector3>();
      p0 = list.get(list.size() - 1);
      for (Iterator<Vector3> pit = list.iterator(); pit.hasNext(); p0 = p1)
      {
        p1 = pit.next();
        by = p1.y - p0.y;
        az = p1.z - p0.z;
        clipInterval.reset();

        if (Camera.clipParameter(by - az, -p0.y + p0.z, clipInterval))
        {
          if (Camera.clipParameter(-by - az, p0.y + p0.z, clipInterval))
          {
            if (clipInterval.minParam > 0.)
            {
              // mark that the list content has been changed
              isChanged = true;
              work.add(new Vector3(p0.x + clipInterval.minParam * (p1.x - p0.x), p0.y + clipInterval.minParam * by,
                p0.z + clipInterval.minParam * az));
            }
            if (clipInterval.maxParam < 1.)
            {
              // mark that the list content has been changed
              isChanged = true;
              work.add(new Vector3(p0.x + clipInterval.maxParam * (p1.x - p0.x), p0.y + clipInterval.maxParam * by,
                p0.z + clipInterval.maxParam * az));
            }
            else
            {
              work.add(p1);
            }
          }
          else
          {
            isChanged = true;
          }
        }
        else
        {
          isChanged = true;
        }
      }
    }
    if (!work.isEmpty())
    {
      list = work;
      // clip against the near plane and, if the depth is limited, the far plane
      work = new LinkedList<Vector3>();
      p0 = list.get(list.size() - 1);
      for (Iterator<Vector3> pit = list.iterator(); pit.hasNext(); p0 = p1)
      {
        p1 = pit.next();
        az = p1.z - p0.z;
        clipInterval.reset();

        // The near plane at owner.startParam is always tested; the far plane at z = -1 is tested
        // only when clipEnabled is set.
        if (Camera.clipParameter(-az, p0.z - owner.startParam, clipInterval) &&
          (!owner.clipEnabled || Camera.clipParameter(az, -p0.z - 1., clipInterval)))
        {
          if (clipInterval.minParam > 0.)
          {
            // mark that the list content has been changed
            isChanged = true;
            work.add(new Vector3(p0.x + clipInterval.minParam * (p1.x - p0.x), p0.y + clipInterval.minParam *
              (p1.y - p0.y), p0.z + clipInterval.minParam * az));
          }
          if (clipInterval.maxParam < 1.)
          {
            // mark that the list content has been changed
            isChanged = true;
            work.add(new Vector3(p0.x + clipInterval.maxParam * (p1.x - p0.x), p0.y + clipInterval.maxParam * (p1.y - p0.y),
              p0.z + clipInterval.maxParam * az));
          }
          else
          {
            work.add(p1);
          }
        }
        else
        {
          isChanged = true;
        }
      }
    }
    // Without any cut or drop, work holds the same vertex objects in the same order, so the
    // original list is kept; otherwise vertices becomes the clipped list, which may be empty.
    if (isChanged)
    {
      vertices = work;
    }
    return this;
  }
}
