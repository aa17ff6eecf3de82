package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.IntIndexable;
import de.torrino.math.MathUtil;
import de.torrino.trafo.IPoint2D;

import java.awt.Shape;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.PathIterator;

/**
 * Auxiliary methods for {@link Shape} objects
 *
 */
public class ShapeTool
{
  /**
   * {@link IntIndexable} that returns the number of coordinates for a given {@link PathIterator} type
   */
  @NotNull
  public static final IntIndexable NUM_COORDS_BY_PIT_TYPE =
      IntIndexable.viewArray(2, 2, 4, 6, 0);

  /**
   * Default constructor to prevent instantiation
   */
  private ShapeTool()
  {
    // prevent instantiation
  }

  /**
   * Get number of coordinates for a given {@link PathIterator segment type}
   *
   * @param segmentType the segment type
   * @return the number of coordinates associated with this type
   * @see #NUM_COORDS_BY_PIT_TYPE
   */
  public static int numCoords(int segmentType)
  {
    // Valid types are 0 to 4, the PathIterator constants from SEG_MOVETO to SEG_CLOSE; anything
    // else is rejected here, so callers never index past the table.
    if (segmentType < 0 || segmentType >= NUM_COORDS_BY_PIT_TYPE.size())
      throw new IllegalArgumentException("Unknown segment type: " + segmentType);
    else
      return NUM_COORDS_BY_PIT_TYPE.get(segmentType);
  }

  /**
   * Check if a shape is sane
   *
   * @param shape the shape to be checked
   * @return {@code true} when all coordinates of all points are {@link de.torrino.math.MathUtil#isSane(double) sane}
   */
  public static boolean isSane(@NotNull Shape shape)
  {
    // Six doubles is the largest count any segment fills (a cubic's two control points plus its
    // end point).
    final int maxCoordsLen = 6;
    double[] coords = new double[maxCoordsLen];
    for (PathIterator pi = shape.getPathIterator(null); ! pi.isDone(); pi.next())
    {
      // Only the coordinates the segment type actually writes are checked; stale values left in
      // the array from an earlier segment are ignored.
      int numCoords = numCoords(pi.currentSegment(coords));
      for (int i = numCoords - 1; i >= 0; i--)
        if (! MathUtil.isSane(coords[i]))
          return false;
    }
    return true;
  }

  /**
   * Shared scratch buffer whose contents are never read; concurrent calls may write into it at the
   * same time, which is harmless only because nothing reads it.
   */
  private static final double[] EMPTY_COORDS = new double[6];

  /**
   * Check if a shape is empty, i.e. does not describe an area
   *
   * @param shape the shape ti check
   * @return {@code true} when neither a line segment nor an area is described
   */
  public static boolean isEmpty(@NotNull final Shape shape)
  {
    PathIterator iterator = shape.getPathIterator(null);
    while (! iterator.isDone())
    {
      // A moveTo or close never encloses area or draws a line, so only these two are skipped; any
      // line, quad or cubic segment makes the shape non-empty.
      switch (iterator.currentSegment(EMPTY_COORDS))
      {
        case PathIterator.SEG_MOVETO:
        case PathIterator.SEG_CLOSE:
          iterator.next();
          break;
        default:
          return false; // if we reach this point, the shape is not empty
      }
    }
    return true; // if we reach this point, the above loop must have finished, so the shape must be empty
  }


  /**
   * Quickly check if a shape describes a single point
   *
   * @param shape the shape to be checked
   * @return {@code true} when the shape possibly contains a single point
   * @see #toPossibleDot(Shape)
   */
  public static boolean isDot(@NotNull final Shape shape)
  {
    return toPossibleDot(shape) != null;
  }

  /**
   * Try to convert a shape into as single point
   *
   * @param shape the shape to be converted
   * @return the single point or {@code null} when no single point was found
   */
  @Nullable
  public static IPoint2D toPossibleDot(@NotNull final Shape shape)
  {
    // The state of the algorithm
    double[] startPT = null;
    // Stays false when the path holds only moveTo segments, so a bare moveTo is not reported as a
    // dot.
    boolean onlyIdentityLines = false;
    final int maxCoordsLen = 6;
    double[] coords = new double[maxCoordsLen];

    for (PathIterator iterator = shape.getPathIterator(null); ! iterator.isDone(); iterator.next())
    {
      final int segmentType = iterator.currentSegment(coords);
      switch (segmentType)
      {
        case PathIterator.SEG_MOVETO:
          // Each moveTo resets the reference point, so every later drawing segment is compared
          // with the latest start.
          startPT = new double[] {coords[0], coords[1]};
          break;

        default:
          if (startPT == null)
            throw new IllegalPathStateException("Missing moveTo!");
          onlyIdentityLines = true;
          // Even indices are x and odd ones are y, hence startPT[i % 2]; e.g. for a quad,
          // coords[2] is compared with the start x and coords[3] with the start y.
          for (int i = numCoords(segmentType) - 1; i >= 0; i--)
            if (coords[i] != startPT[i % 2]) // TODO better criterion than equality
            {
              onlyIdentityLines = false;
              break;
            }
          if (! onlyIdentityLines)
            return null;
          break;
      }
    }

    // After an accepted drawing segment, coords[0..1] hold the start point, since every coordinate
    // equalled it. If a later moveTo elsewhere came last, coords hold that moveTo's point.
    if (onlyIdentityLines)
      return IPoint2D.view(coords[0], coords[1]);

    return null;
  }
}
