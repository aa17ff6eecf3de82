package de.torrino.ac.db;

import de.torrino.annotation.Nullable;
import de.torrino.geom.FlatShape3D;
import de.torrino.util.Utility;

/**
 * A {@code SegmentWalker} describes the segments of a line type.
 */
public interface SegmentWalker
{
  /**
   * Limit used when the "ltype.maxrepetitions" parameter is not set.
   */
  int DEFAULT_MAX_NUMBER_REPETITIONS = 2000;

  /**
   * The maximum number of repetitions allowed (the repetitions are the number of times the pattern
   * repeats to reach to end point of the line (which then is truncated to the segment's end).
   */
  int MAX_NUMBER_REPETITIONS = Utility.getIntParameter("ltype.maxrepetitions", DEFAULT_MAX_NUMBER_REPETITIONS);

  /**
   * Checks if there are more segments.
   * <p/>
   * If this method returns <strong>false</strong>, then the line is finished.
   *
   * @return <strong>true</strong> when more segments follow
   */
  boolean hasMoreSegments();

  /**
   * Returns the information for the next segment.
   *
   * @return the information for the next segment
   */
  SegmentInfo nextSegment();

  /**
   * This class describes the length of a segment
   */
  class SegmentInfo
  {
    /**
     * Creates a standard segment.
     *
     * @param length the length of the segment
     */
    public SegmentInfo(double length)
    {
      // A plain segment with no attached shape.
      this(length, null);
    }

    /**
     * Creates a segment with an optional shape.
     *
     * @param length the length of the segment
     * @param shape  the shape of the segment
     */
    public SegmentInfo(double length, @Nullable FlatShape3D<?> shape)
    {
      this.length = length;
      this.shape = shape;
    }

    /**
     * Returns {@code true} when this segment info has a shape.
     *
     * @return {@code true} when this segment info has a shape
     */
    public boolean isExtended()
    {return shape != null;}


    /**
     * Gets the length of this segment
     *
     * @return the length of the segment
     */
    public double getLength()
    {return this.length;}

    /**
     * Gets the shape of this segment.
     * <p/>
     * <strong>Use only if present</strong>
     *
     * @return the shape of the segment (or null)
     */
    @Nullable
    public FlatShape3D<?> getShape()
    {return this.shape;}

    /**
     * The length of the segment.
     */
    private final double length;

    /**
     * The shape of the segment
     */
    private final FlatShape3D<?> shape;
  }
}
