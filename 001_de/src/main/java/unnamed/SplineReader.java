/*
 * Reads a SPLINE entity, where a scenario number picks the storage layout. Scenario 1 stores knots
 * and control points; scenario 2 stores fit points and end tangents. From R2013 an extra flag word
 * and the knot parameterization are read, and the scenario is derived from them. The gathered
 * flags are set on the entity before knots and points are read, because the control point loop
 * reads the Rational flag back. When no control points were read, the curve is fitted from its fit
 * points.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.Spline;
import de.torrino.ac.database.KnotParameterization;
import de.torrino.ac.database.SplineFlag;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Codec for SPLINE
 */
class SplineReader extends AbstractObjectCodec<Spline>
{
    @Override
    public String getDxfName()
    {
        return "SPLINE";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbSpline";
    }

    @Override
    protected Spline create(final DwgFormatReader r)
    {
        return new Spline(r.getDocument());
    }

    @Override
    protected void readFields(final DwgFormatReader r, final ChunkRecord rec, final Spline entity) {
        // Before R2013 this value decides the layout, and any value other than 1 or 2 ends the
        // read with an AcRuntimeException.
        int scenario = r.readSignedInt();

        EnumFlags splineFlags = SplineFlag.FLAG_SET;
        if (r.isR2013OrLater()) {
            final int flag = r.readSignedInt();

            // Bit 1 or bit 8 sets UseKnotParameter, so flag 9 sets it once; bits 2 and 4 add
            // ControlFrameShow and Closed.
            if ((flag & 1 | flag & 8) != 0)
                splineFlags = splineFlags.with(SplineFlag.UseKnotParameter);

            if ((flag & 2) != 0)
                splineFlags = splineFlags.with(SplineFlag.ControlFrameShow);

            if ((flag & 4) != 0)
                splineFlags = splineFlags.with(SplineFlag.Closed);

            final KnotParameterization knotParameterization =
                    KnotParameterization.fromValue(r.readSignedInt());
            entity.setKnotParameterization(knotParameterization);

            // custom knots are stored with control points, all others with fit points
            scenario = knotParameterization == KnotParameterization.Custom ? 1 : 2;
        }

        entity.setDegree((short) r.readSignedInt());

        // spline data
        int nKnots = 0;
        int nctrl = 0;
        int nfit = 0;
        boolean hasWeight = false;

        switch (scenario) {
            case 1:
                if (r.readBit())
                    splineFlags = splineFlags.with(SplineFlag.Rational);
                if (r.readBit())
                    splineFlags = splineFlags.with(SplineFlag.Closed);
                if (r.readBit())
                    splineFlags = splineFlags.with(SplineFlag.Periodic);

                entity.setKnotTolerance(r.readDouble());
                entity.setControlPointTolerance(r.readDouble());

                nKnots = r.readSignedInt();
                nctrl = r.readSignedInt();

                // This bit says whether each control point is followed by a weight in the stream.
                hasWeight = r.readBit();
                break;
            case 2:
                entity.setFitPointTolerance(r.readDouble());

                entity.setStartTangentVector(r.readCoordinate());
                entity.setEndTangentVector(r.readCoordinate());

                nfit = r.readSignedInt();
                break;
            default:
                throw new AcRuntimeException(
                "Unknown SPLINE scenario: "
                + scenario
                );
        }

        entity.setFlags(splineFlags);

        // A count of zero or less leaves the entity's knots unset.
        if (nKnots > 0) {
            final List<Double> knotList = new ArrayList<>();
            for (int i = 0; i < nKnots; ++i) {
                knotList.add(r.readDouble());
            }
            final double[] knots = new double[knotList.size()];
            for (int i = 0; i < knots.length; ++i) {
                knots[i] = knotList.get(i);
            }
            entity.setKnots(knots);
        }

        if (nctrl > 0) {
            final boolean rational = entity.getFlags().contains(SplineFlag.Rational);
            final List<HomogeneousPoint3D> pointList = new ArrayList<>();
            for (int i = 0; i < nctrl; ++i) {
                Point2 vector = r.readPoint3d();

                // A present weight is always read to keep the stream aligned. It is applied only
                // when the spline is Rational and the weight is not 1.0, and the point is then
                // stored premultiplied, so (1, 2, 0) with weight 0.5 becomes (0.5, 1, 0, 0.5).
                if (hasWeight) {
                    final double weigh = r.readDouble();

                    if (rational && weigh != 1.0) {
                        pointList.add(new HomogeneousPoint3D
                                (vector.getX() * weigh, vector.getY() * weigh,
                                        vector.getZ() * weigh, weigh));
                        continue;
                    }
                }

                pointList.add(new HomogeneousPoint3D(vector));
            }
            final HomogeneousPoint3D point[] = pointList.toArray(new HomogeneousPoint3D[0]);
            entity.setControlPoints(point);
            // Planarity is recomputed from the control points just set.
            entity.updatePlanarFlag();
        }

        if (nfit > 0) {
            final List<Point2> fitList = new ArrayList<>();
            for (int i = 0; i < nfit; ++i) {
                fitList.add(r.readPoint3d());
            }
            final Point2[] fit = fitList.toArray(new Point2[0]);
            entity.setFitPoints(fit);
        }

        // Scenario 2 leaves the control point count at 0, so this always runs there; in scenario 1
        // it runs only when the stored count is exactly 0.
        if (nctrl == 0) {
            entity.fitFromFitPoints();
        }
    }
}
