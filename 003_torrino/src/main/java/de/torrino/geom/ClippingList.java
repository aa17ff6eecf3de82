package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A {@link ClippingList} is a 3D {@link Clipping}, which combines several
 * other {@link Clipping} instances into one.
 * It actualy is a {@link java.util.List} of other {@link Clipping}s - whereas each
 * of this clippings has to succeed to have the whole clipping succeed.
 */
public class ClippingList extends LinkedList<Clipping> implements de.torrino.geom.Clipping
{
  private static final long serialVersionUID = -4262216172526505794L;

  /**
   * A point counts as inside only if every member accepts it. An empty list accepts every point.
   */
  public boolean isInside(@NotNull IPoint3D p)
  {
    for (Clipping clip : this)
    {
      if (!clip.isInside(p))
      {
        return false;
      }
    }
    return true;
  }

  @NotNull
  public GeometryTool.ClipType getClipType(@NotNull Bounds3D bounds, @NotNull Transformation3D transformation)
  {
    // Any ClippedAway ends the loop at once. Otherwise a single Clipped member makes the whole
    // result Clipped. An empty list yields Unclipped.
    GeometryTool.ClipType result = GeometryTool.ClipType.Unclipped;
    for (Clipping clip : this)
    {
      switch(clip.getClipType(bounds, transformation))
      {
        case Unclipped:
          // skip
          break;
        case Clipped:
          result = GeometryTool.ClipType.Clipped;
          break;
        case ClippedAway:
          return GeometryTool.ClipType.ClippedAway;
      }
    }
    return result;
  }

  @Nullable
  public Collection<Line3D> clipLine(@NotNull IPoint3D p1, @NotNull IPoint3D p2)
  {
    // Null here means that no member has changed the line yet. Members that return LINE_UNCLIPPED
    // are skipped until one really clips.
    Collection<Line3D> result = null;
    for (Clipping clip : this)
    {
      if (result == null)
      {
        Collection<Line3D> res = clip.clipLine(p1, p2);
        // The marker is compared by identity, so members must return the shared LINE_UNCLIPPED
        // instance itself.
        if (res == LINE_UNCLIPPED)
        {
          // do nothing
        }
        else
        if (res == null)
        {
          // All clipped away!
          return null;
        }
        else
        {
          result = res;
        }
      }
      else
      {
        // The new list is only created once some piece is changed. Until then the pieces passed so
        // far are unchanged and are copied in below.
        LinkedList<Line3D> resultList = null;
        int index = 0;
        for (Line3D line3D : result)
        {
          Collection<Line3D> res = clip.clipLine(line3D.getStart(), line3D.getEnd());
          if (res == LINE_UNCLIPPED)
          {
            // if the last line was still unclipped
            // -> only add the unchanged part to the general result - if one has been created
            if (resultList != null)
            {
              resultList.add(line3D);
            }
          }
          else
          {
            if (resultList == null)
            {
              resultList = new LinkedList<Line3D>();
              // we have to transfer all the accumulated result par to the list
              if (index > 0)
              {
                // Copies exactly the first index pieces, which are the unchanged ones already
                // passed.
                int ix = 0;
                for (Line3D line : result)
                {
                  if(ix++ == index)
                  {
                    break;
                  }
                  resultList.add(line);
                }
              }
            }
            // A null piece vanished completely and is simply left out.
            if (res != null)
            {
              resultList.addAll(res);
            }
          }
          ++index;
        }
        if (resultList != null)
        {
          // Every remaining piece was clipped away, so the line is gone.
          if (resultList.isEmpty())
          {
            return null;
          }
          result = resultList;
        }
      }
    }
    // No member clipped anything, so callers get the shared marker instead of a copy of the input.
    if (result == null)
    {
      result = Clipping.LINE_UNCLIPPED;
    }
    return result;
  }

  @Nullable
  public Collection<Ray3D> clipRay(@NotNull IPoint3D p0, @NotNull IVector3D d, boolean extrapolate)
  {
    // Same scheme as clipLine: null means untouched so far, and the new list is created lazily.
    Collection<Ray3D> result = null;

    for (Clipping clip : this)
    {
      if (result == null)
      {
        Collection<Ray3D> res = clip.clipRay(p0, d, extrapolate);
        if (res == RAY_UNCLIPPED)
        {
          // do nothing
        }
        else
        if (res == null)
        {
          // All clipped away!
          return null;
        }
        else
        {
          result = res;
        }
      }
      else
      {
        LinkedList<Ray3D> resultList = null;
        int index = 0;
        for (Ray3D ray : result)
        {
          Collection<Ray3D> res;
          // A finite ray is clipped as a line segment. Each resulting segment is turned back into
          // a ray.
          if (ray.isLine())
          {
            Collection<Line3D> line_res = clip.clipLine(ray.getStart().toPoint3D(), ray.getEnd().toPoint3D());
            if (line_res == null)
            {
              res = null;
            }
            else
            if (line_res == LINE_UNCLIPPED)
            {
              res = RAY_UNCLIPPED;
            }
            else
            {
              // convert the list of lines to a list of rays
              res = Types.map(line_res, Ray3D::new);
            }
          }
          else
          {
            // An infinite ray passes its own direction setting as the extrapolate flag.
            res = clip.clipRay(ray.getStart().toPoint3D(), ray.getEnd().toVector3D(), ray.isBothDirections());
          }

          if (res != RAY_UNCLIPPED)
          {
            if (resultList == null)
            {
              resultList = new LinkedList<Ray3D>();
              // we have to transfer all the accumulated result par to the list
              if (index > 0)
              {
                int ix = 0;
                for (Ray3D r : result)
                {
                  if(ix++ == index)
                  {
                    break;
                  }
                  resultList.add(r);
                }
              }
            }
            if (res == null)
            {
              // ray was clipped completely - just leave it out
            }
            else
            {
              resultList.addAll(res);
            }
          }
          else
          {
            // Ray was not clipped -> add it to the result list - if one has been created
            if (resultList != null)
            {
              resultList.add(ray);
            }
          }
          ++index;
        }
        if (resultList != null)
        {
          if (resultList.isEmpty())
          {
            return null;
          }
          result = resultList;
        }
      }
    }

    if (result == null)
    {
      // Nothing clipped, so return the shared RAY_UNCLIPPED marker, which callers compare by
      // identity.
      result = Clipping.RAY_UNCLIPPED;
    }
    return result;
  }

  @Nullable
  public Collection<Polyline3D<?>> clipPolyline(@NotNull Polyline3D<?> polyline)
  {
    // Same lazy scheme as clipLine, applied to polylines.
    Collection<Polyline3D<?>> result = null;
    for (Clipping clip : this)
    {
      if (result == null)
      {
        Collection<Polyline3D<?>> res = clip.clipPolyline(polyline);
        if (res == POLYLINE_UNCLIPPED)
        {
          // do nothing
        }
        else
        if (res == null)
        {
          return null;
        }
        else
        {
          result = res;
        }
      }
      else
      {
        LinkedList<Polyline3D<?>> resultList = null;
        int index = 0;
        for (Polyline3D<?> currentPolyline : result)
        {
          Collection<Polyline3D<?>> res = clip.clipPolyline(currentPolyline);
          if (res == POLYLINE_UNCLIPPED)
          {
            // keep the unchanged polyline - if a result list has been created
            if (resultList != null)
            {
              resultList.add(currentPolyline);
            }
          }
          else
          {
            if (resultList == null)
            {
              resultList = new LinkedList<Polyline3D<?>>();
              // we have to transfer all the accumulated result par to the list
              if (index > 0)
              {
                int ix = 0;
                for (Polyline3D<?> line : result)
                {
                  if(ix++ == index)
                  {
                    break;
                  }
                  resultList.add(line);
                }
              }
            }
            if (res == null)
            {
              // do nothing
            }
            else
            {
              resultList.addAll(res);
            }
          }
          ++index;
        }
        if (resultList != null)
        {
          if (resultList.isEmpty())
          {
            return null;
          }
          result = resultList;
        }
      }
    }
    if (result == null)
    {
      result = Clipping.POLYLINE_UNCLIPPED;
    }
    return result;
  }

  @Nullable
  public FlatShape3D<?> clipShape(@NotNull FlatShape3D<?> shape)
  {
    // Each member clips the output of the one before it. A null from any member ends the chain.
    FlatShape3D<?> result = shape;
    for (Clipping clip : this)
    {
      result = clip.clipShape(result);
      if (result == null)
      {
        return null;
      }
    }
    return result;
  }

  @NotNull
  public Clipping getTransformed(@NotNull Transformation3D transformation)
  {
    // Fills a new list with each member transformed; this list itself is not changed.
    return Types.map(new ClippingList(), this, o -> o.getTransformed(transformation));
  }
}
