/*
 * Checks that a MeasurementInfo built with a mask of PointCenter and Curve keeps only the added
 * elements whose flag is in that mask. It also checks that the masked getters return only the
 * elements that share a flag with the query mask.
 */
package de.torrino.ac.measure;

import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.util.EnumBitMask;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MeasurementInfoTest {

  @Test
  void onlyElementsSharingAFlagWithTheMaskAreKeptAndFound() {
    final MeasurementInfo info = new MeasurementInfo(EnumBitMask.combine(MeasureFlags.PointCenter, MeasureFlags.Curve));
    info.addMeasurementPoint(MeasureFlags.PointCenter, new ImmutablePoint3D(1, 2, 3));
    // Point is outside the construction mask, so this point is dropped and the point count stays
    // at one.
    info.addMeasurementPoint(MeasureFlags.Point, new ImmutablePoint3D(4, 5, 6));
    info.addMeasurementCurve(new MeasurementLineCurve(MeasureFlags.Curve, new ImmutablePoint3D(0, 0, 0), new ImmutablePoint3D(1, 0, 0)));

    assertEquals(1, info.getMeasurementPoints().size());
    assertEquals(1, info.getMeasurementCurves().size());
    assertEquals(1, info.getMeasurementPoints(EnumBitMask.toMask(MeasureFlags.PointCenter)).size());
    // The kept point carries PointCenter, not Curve, so this query finds nothing.
    assertTrue(info.getMeasurementPoints(EnumBitMask.toMask(MeasureFlags.Curve)).isEmpty());
    assertTrue(info.getMeasurementCurves(EnumBitMask.toMask(MeasureFlags.PointCenter)).isEmpty());
  }
}
