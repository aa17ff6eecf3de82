/*
 * Decodes the spline data shared by spline entities from a DWG bit stream into the data object. A
 * scenario value picks the layout: 1 carries knots and optionally weighted control points, 2
 * carries fit points with a fit tolerance and end tangents. From R2013 on, the scenario is instead
 * derived from the knot parametrization. Flags, degree and counts come first, and each count is
 * checked against the bits left in the object. Then knots, control points and fit points are read,
 * in that order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcSplineBase;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.EnumBitMask;

import java.io.IOException;

/**
 * An abstract base class for reading an {@link AcSplineBase}.
 *
 * @param <T> the spline data type
 */
abstract class DwgSplineBaseReader<T extends AcSplineBase<T>> extends DwgEntityReader<T> {

  @Override
  public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull T data) throws IOException {
    // Read for every version, but from R2013 on it is overwritten below from the knot
    // parametrization.
    int scenario = reader.readBitLong();
    EnumBitMask<AcSplineBase.SplineFlags> flags = AcSplineBase.SplineFlags.NONE;
    if (reader.isR2013AndNewer()) {
      // bit 2 => Closed; bit 1 => ControlFrameShow
      int splineFlags1 = reader.readBitLong();
      // Any bit of mask 9 marks knot parameters as used; for example, a value of 6 sets
      // ControlFrameShow and Closed but not UseKnotParameter.
      if ((splineFlags1 & 9) != 0) {
        flags = flags.set(AcSplineBase.SplineFlags.UseKnotParameter);
      }
      if ((splineFlags1 & 2) != 0) {
        flags = flags.set(AcSplineBase.SplineFlags.ControlFrameShow);
      }
      if ((splineFlags1 & 4) != 0) {
        flags = flags.set(AcSplineBase.SplineFlags.Closed);
      }
      AcSplineBase.KnotParametrization knotParametrization = AcSplineBase.KnotParametrization.fromInternal(reader.readBitLong());
      data.setKnotParametrization(knotParametrization);
      // A Custom parametrization means knots and control points follow, and any other value means
      // fit points follow.
      scenario = knotParametrization == AcSplineBase.KnotParametrization.Custom ? 1 : 2;
    }
    // The degree is stored as a bit long but kept as a short.
    data.setDegree((short) reader.readBitLong());
    int nrFitPoints = 0;
    int nrKnots = 0;
    int nrControlPoints = 0;
    boolean weighted = false;
    switch (scenario) {
      case 1: {
        if (reader.readBool()) {
          flags = flags.set(AcSplineBase.SplineFlags.Rational);
        }
        if (reader.readBool()) {
          flags = flags.set(AcSplineBase.SplineFlags.Closed);
        }
        if (reader.readBool()) {
          flags = flags.set(AcSplineBase.SplineFlags.Periodic);
        }
        data.setKnotTolerance(reader.readBitDouble());
        data.setControlPointTolerance(reader.readBitDouble());
        nrKnots = reader.readBitLong();
        nrControlPoints = reader.readBitLong();
        weighted = reader.readBool();
        break;
      }
      case 2: {
        data.setFitTolerance(reader.readBitDouble());
        data.setStartTangent(reader.readBitVector3D());
        data.setEndTangent(reader.readBitVector3D());
        nrFitPoints = reader.readBitLong();
        break;
      }
      // Only a value read before R2013 can reach this branch, since newer files always yield 1 or
      // 2.
      default: {
        throw new AcInternalException("Unknown SPLINE scenario: " + scenario);
      }
    }
    // Flags must be stored before the control points are read, because the loop below takes the
    // Rational bit from data.getFlags().
    data.setFlags(flags);
    // a knot needs at least 2 bits, a point at least 6 bits
    checkCount(reader, info, nrKnots, 2);
    checkCount(reader, info, nrControlPoints, 6);
    checkCount(reader, info, nrFitPoints, 6);
    if (nrKnots > 0) {
      double[] tmpKnots = new double[nrKnots];
      for (int i = 0; i < nrKnots; ++i) {
        tmpKnots[i] = reader.readBitDouble();
      }
      data.setKnots(tmpKnots);
    }
    if (nrControlPoints > 0) {
      final boolean rational = data.getFlags().isSet(AcSplineBase.SplineFlags.Rational);
      IHomCoords3D[] controlPoints = new IHomCoords3D[nrControlPoints];
      for (int i = 0; i < nrControlPoints; ++i) {
        final IPoint3D controlPoint1 = reader.readBitPoint3D();
        IHomCoords3D homCoords;
        if (!weighted) {
          homCoords = new HomCoords3D(controlPoint1);
        } else {
          // The weight is read whenever weighted is set, which keeps the stream in step, but it is
          // applied only for rational splines with a weight other than 1.
          double w = reader.readBitDouble();
          // The weight is multiplied into the coordinates, so point (1, 2, 3) with weight 2
          // becomes (2, 4, 6, 2).
          homCoords = !rational || w == 1.0 ? new HomCoords3D(controlPoint1) : new HomCoords3D(controlPoint1.getX() * w, controlPoint1.getY() * w, controlPoint1.getZ() * w, w);
        }
        controlPoints[i] = homCoords;
      }
      data.setControlPoints(controlPoints);
      // Planarity is recomputed once the full control point array is set.
      data.updatePlanar();
    }
    if (nrFitPoints > 0) {
      IPoint3D[] fitPoints = new IPoint3D[nrFitPoints];
      for (int i = 0; i < nrFitPoints; ++i) {
        fitPoints[i] = reader.readBitPoint3D();
      }
      data.setFitPoints(fitPoints);
    }
    // Scenario 2 never reads control points, so such splines, like scenario 1 splines with zero
    // control points, are updated from their fit points.
    if (nrControlPoints == 0) {
      data.updateFromFitPoints();
    }
  }

  /**
   * Check that a count read from the file fits into the remaining object data.
   *
   * @param reader          the reader
   * @param info            the object read info
   * @param count           the count to check
   * @param minBitsPerItem  minimal number of bits used by one item
   * @throws IOException if the count cannot be valid
   */
  private static void checkCount(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, long count, int minBitsPerItem) throws IOException {
    // Counts the bits left in this object; for example, with 100 bits left, 60 knots need at least
    // 120 bits and are rejected.
    final long available = info.getEndDataPosition().getBitPosition() - reader.getPosition().getBitPosition();
    // Because count is a long, the product cannot overflow for any int count passed in.
    if (count < 0 || count * minBitsPerItem > available) {
      throw new IOException("Invalid SPLINE item count: " + count);
    }
  }

}
