package de.torrino.ac.model.standard.spatial;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.MutablePoint3D;
import unnamed.Point3;

/**
 * Clips a closed point list against the frustum one pair of planes at a time; each pass reads the
 * list the previous pass produced.
 */
class PolylineClipper extends ListClipBase
{
  final PerspectiveModel owner;
  public PolylineClipper(PerspectiveModel owner, List<? extends Point3> pts)
  {
    super(owner, pts);
    this.owner = owner;
  }

  /**
   * The points list must not be empty, because the last point is read to seed the closing edge.
   */
  public PolylineClipper clipToBounds()
  {
    ClipInterval clipInterval = new ClipInterval();
    List<MutablePoint3D> list = points;
    double ax, az, by;
    boolean isChanged = false;
    // clip against the planes x = z and x = -z
    List<MutablePoint3D> work = new LinkedList<MutablePoint3D>();
    MutablePoint3D p0 = points.get(points.size() - 1), p1;
    for (Iterator<MutablePoint3D> pit = list.iterator(); pit.hasNext(); p0 = p1)
    {
      p1 = pit.next();

      ax = p1.x - p0.x;
      az = p1.z - p0.z;
      clipInterval.reset();
      // An edge rejected by either plane adds no points, which removes it.
      if (clipAgainstPlane(-ax - az, p0.x + p0.z, clipInterval))
      {
        if (clipAgainstPlane(ax - az, -p0.x + p0.z, clipInterval))
        {
          if (clipInterval.enter > 0.)
          {
            // mark that the list content has been changed
            isChanged = true;
            // A clipped start is added as a new point, while an unclipped start is left out, since
            // the previous edge already added it as its end.
            work.add(new MutablePoint3D(p0.x + clipInterval.enter * ax, p0.y + clipInterval.enter * (p1.y - p0.y),
              p0.z + clipInterval.enter * az));
          }
          if (clipInterval.exit < 1.)
          {
            // mark that the list content has been changed
            isChanged = true;
            work.add(new MutablePoint3D(p0.x + clipInterval.exit * ax, p0.y + clipInterval.exit * (p1.y - p0.y),
              p0.z + clipInterval.exit * az));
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
    // An empty result skips the later passes, and with isChanged set the points end up as the
    // empty list.
    if (!work.isEmpty())
    {
      list = work;
      // clip against the planes y = z and y = -z
      work = new LinkedList<MutablePoint3D>();
      p0 = list.get(list.size() - 1);
      for (Iterator<MutablePoint3D> pit = list.iterator(); pit.hasNext(); p0 = p1)
      {
        p1 = pit.next();
        by = p1.y - p0.y;
        az = p1.z - p0.z;
        clipInterval.reset();

        if (clipAgainstPlane(by - az, -p0.y + p0.z, clipInterval))
        {
          if (clipAgainstPlane(-by - az, p0.y + p0.z, clipInterval))
          {
            if (clipInterval.enter > 0.)
            {
              // mark that the list content has been changed
              isChanged = true;
              work.add(new MutablePoint3D(p0.x + clipInterval.enter * (p1.x - p0.x), p0.y + clipInterval.enter * by,
                p0.z + clipInterval.enter * az));
            }
            if (clipInterval.exit < 1.)
            {
              // mark that the list content has been changed
              isChanged = true;
              work.add(new MutablePoint3D(p0.x + clipInterval.exit * (p1.x - p0.x), p0.y + clipInterval.exit * by,
                p0.z + clipInterval.exit * az));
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
      work = new LinkedList<MutablePoint3D>();
      p0 = list.get(list.size() - 1);
      for (Iterator<MutablePoint3D> pit = list.iterator(); pit.hasNext(); p0 = p1)
      {
        p1 = pit.next();
        az = p1.z - p0.z;
        clipInterval.reset();

        if (clipAgainstPlane(-az, p0.z - owner.clipBound, clipInterval) &&
          (!owner.limitDepth || clipAgainstPlane(az, -p0.z - 1., clipInterval)))
        {
          if (clipInterval.enter > 0.)
          {
            // mark that the list content has been changed
            isChanged = true;
            work.add(new MutablePoint3D(p0.x + clipInterval.enter * (p1.x - p0.x), p0.y + clipInterval.enter *
              (p1.y - p0.y), p0.z + clipInterval.enter * az));
          }
          if (clipInterval.exit < 1.)
          {
            // mark that the list content has been changed
            isChanged = true;
            work.add(new MutablePoint3D(p0.x + clipInterval.exit * (p1.x - p0.x), p0.y + clipInterval.exit * (p1.y - p0.y),
              p0.z + clipInterval.exit * az));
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
    // When no edge was clipped, the original points are kept unchanged.
    if (isChanged)
    {
      points = work;
    }
    return this;
  }
}
