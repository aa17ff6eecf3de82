package de.torrino.ac.database;

import java.util.Collections;
import java.util.List;

import unnamed.Point3;

/**
 * Data describing a spline.
 */
@SuppressWarnings("unused")
public final class SplineData
{
   /**
    * The counts are stored as given; nothing checks them against the list size or the degree.
    */
   private final byte degree;
   private final int knotCount;
   private final short flags;
   private final int controlCount;
   private final List<Point3> controlPoints;
   private final KnotParameterization parameters;

   /**
    * Creates a new spline data instance.
    *
    * @param degree the degree
    * @param knotCount the knotCount
    * @param flags the flags
    * @param controlCount the count of control points
    * @param controlPoints the control points. Will become unmodifiable.
    * @param parameters the parameters
    */
   public SplineData(byte degree,
                     int knotCount,
                     short flags,
                     int controlCount,
                     List<Point3> controlPoints,
                     KnotParameterization parameters)
   {
      this.degree = degree;
      this.knotCount = knotCount;
      this.flags = flags;
      this.controlCount = controlCount;
      // The list is wrapped, not copied, so later changes made through the caller's own reference
      // still show up here.
      this.controlPoints = Collections.unmodifiableList(controlPoints);
      this.parameters = parameters;
   }
}
