/*
 * Decodes the geometry shared by spline entities. A scenario code selects one of two layouts:
 * control points (flags, tolerances, knots, optionally weighted points) or fit points (tolerance,
 * end tangents, fit points). R2013 and newer files add knot flag bits and a parametrization that
 * overrides the scenario. Flags are collected in an EnumBitMask and set on the spline before the
 * arrays are read, because the control-point loop queries the Rational flag. When no control
 * points were read, the spline is derived from its fit points at the end.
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

abstract class DwgSplineBaseReader<T extends AcSplineBase<T>> extends DwgEntityReader<T> {
    @Override
    protected void readInternalData(@NotNull DwgReader dwgReader, @NotNull ObjectInfo handles, @NotNull T spline) throws IOException {
        // In R2013 and newer files this value is replaced below, so it decides the layout only for
        // older files.
        int scenario = dwgReader.readBitLong();
        EnumBitMask flags = AcSplineBase.SplineFlags.NONE;
        if (dwgReader.isR2013AndNewer()) {
            int knotParameterBits = dwgReader.readBitLong();
            // Bits 1 and 8 both map to UseKnotParameter, bit 2 shows the control frame and bit 4
            // closes the spline. For example, 5 sets UseKnotParameter and Closed.
            if ((knotParameterBits & 1) != 0 || (knotParameterBits & 8) != 0) {
                flags = flags.set(AcSplineBase.SplineFlags.UseKnotParameter);
            }
            if ((knotParameterBits & 2) != 0) {
                flags = flags.set(AcSplineBase.SplineFlags.ControlFrameShow);
            }
            if ((knotParameterBits & 4) != 0) {
                flags = flags.set(AcSplineBase.SplineFlags.Closed);
            }
            AcSplineBase.KnotParametrization parametrization = AcSplineBase.KnotParametrization.fromInternal(dwgReader.readBitLong());
            spline.setKnotParametrization(parametrization);
            // A Custom parametrization selects the control-point layout (1), and every other value
            // selects the fit-point layout (2).
            scenario = parametrization == AcSplineBase.KnotParametrization.Custom ? 1 : 2;
        }
        spline.setDegree((short) dwgReader.readBitLong());
        int nrOfFitpoints = 0;
        int nrOfKnots = 0;
        int nrOfControlPoints = 0;
        boolean hasWeights = false;
        switch (scenario) {
            case 1:
                if (dwgReader.readBool()) {
                    flags = flags.set(AcSplineBase.SplineFlags.Rational);
                }
                if (dwgReader.readBool()) {
                    flags = flags.set(AcSplineBase.SplineFlags.Closed);
                }
                if (dwgReader.readBool()) {
                    flags = flags.set(AcSplineBase.SplineFlags.Periodic);
                }
                spline.setKnotTolerance(dwgReader.readBitDouble());
                spline.setControlPointTolerance(dwgReader.readBitDouble());
                nrOfKnots = dwgReader.readBitLong();
                nrOfControlPoints = dwgReader.readBitLong();
                hasWeights = dwgReader.readBool();
                break;
            case 2:
                spline.setFitTolerance(dwgReader.readBitDouble());
                spline.setStartTangent(dwgReader.readBitVector3D());
                spline.setEndTangent(dwgReader.readBitVector3D());
                nrOfFitpoints = dwgReader.readBitLong();
                break;
            default:
                // The layout of the fields that follow is unknown for any other scenario, so
                // reading cannot continue.
                throw new AcInternalException("Unknown SPLINE scenario: " + scenario);
        }
        spline.setFlags(flags);

        if (nrOfKnots > 0) {
            double[] knots = new double[nrOfKnots];
            for (int i = 0; i < nrOfKnots; i++) {
                knots[i] = dwgReader.readBitDouble();
            }
            spline.setKnots(knots);
        }
        if (nrOfControlPoints > 0) {
            // The flags are read back after setFlags, so Rational reflects the bool read in
            // scenario 1.
            boolean rational = spline.getFlags().isSet(AcSplineBase.SplineFlags.Rational);
            IHomCoords3D[] controlPoints = new IHomCoords3D[nrOfControlPoints];
            for (int i = 0; i < nrOfControlPoints; i++) {
                IPoint3D p = dwgReader.readBitPoint3D();
                if (hasWeights) {
                    // The weight is read whenever hasWeights is set, even for non-rational
                    // splines, which keeps the stream aligned.
                    double w = dwgReader.readBitDouble();
                    // A weight of exactly 1, or any weight on a non-rational spline, falls through
                    // to a plain point. For example, (2, 3, 0) with weight 0.5 becomes (1, 1.5, 0,
                    // 0.5).
                    if (rational && w != 1.0) {
                        // weight != 1 => store as homogeneous coordinates with coordinates multiplied by weight
                        controlPoints[i] = new HomCoords3D(p.getX() * w, p.getY() * w, p.getZ() * w, w);
                        continue;
                    }
                }
                controlPoints[i] = new HomCoords3D(p);
            }
            spline.setControlPoints(controlPoints);
            spline.updatePlanar();
        }
        if (nrOfFitpoints > 0) {
            IPoint3D[] fitPoints = new IPoint3D[nrOfFitpoints];
            for (int i = 0; i < nrOfFitpoints; i++) {
                fitPoints[i] = dwgReader.readBitPoint3D();
            }
            spline.setFitPoints(fitPoints);
        }

        // This covers every scenario 2 spline and any scenario 1 spline whose control point count
        // is zero.
        if (nrOfControlPoints == 0) {
            spline.updateFromFitPoints();
        }
    }
}
