/*
 * Represents a blend intersection curve, adding to the base sub-curve data a flag that picks
 * either the first or the second surface. The flag is read and written after the base data, only
 * for formats at or above PARCUR_VERSION. toParamCurve tries an existing approximation first, then
 * the parametric curve on the chosen surface. If both fail and that surface is a spline whose
 * sub-surface is a blend spline, the blend's centre line is mapped onto one support surface at
 * that support's offset.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisBlendSupport;
import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.surfaces.AcisBlendSplineSubSurfacePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSplineSurfacePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSubSurfacePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.Objects;

/**
 * <p>Blend intersection curve.</p>
 */
public class AcisBlendSubCurvePrimitive extends AcisSubCurvePrimitive {
    public static final String TAG_NAME = "blend_int_cur";
    public static final String OLD_TAG_NAME = "bldcur";

    /**
     * Selects surface1 and parametricCurve1 when true, otherwise surface2 and parametricCurve2;
     * for older formats it is not read and keeps its current value, false for a new instance.
     */
    private boolean firstSurface;

    @Override
    @NotNull
    public String getTag(int fileFormatVersion) {
        // The tag is the same for every format version.
        return TAG_NAME;
    }

    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        // The base data must come first, matching the order in writeDataTo.
        super.readDataFrom(reader);
        if (reader.getFileFormatVersion() >= PARCUR_VERSION) {
            firstSurface = reader.readBool(AcisBooleanEnum.FIRST_SURFACE);
        }
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeDataTo(writer);
        if (writer.getFileFormatVersion() >= PARCUR_VERSION) {
            writer.writeBool(AcisBooleanEnum.FIRST_SURFACE, firstSurface);
        }
    }

    @Override
    @Nullable
    public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull Interval interval, boolean reversed) {
        // If we have an approximation, use it
        ParametricCurve<?, ?, ?, IPoint3D, IVector3D> res = fromApproximation(interval, reversed);
        // An existing approximation takes precedence over any surface-based construction.
        if (res != null) {
            return res;
        }

        // Try the parametric curve on the selected surface
        final AcisSurfacePrimitive surface;
        if (firstSurface) {
            res = spaceCurveFromSurfaceCurve(surface1, parametricCurve1, interval, reversed);
            // The chosen surface is kept for the centre-line fallback below.
            surface = surface1;
        } else {
            res = spaceCurveFromSurfaceCurve(surface2, parametricCurve2, interval, reversed);
            surface = surface2;
        }

        if (res == null) {
            // Fall back to mapping the centre line of a blend spline surface
            if ((surface instanceof AcisSplineSurfacePrimitive)) {
                final AcisSplineSurfacePrimitive splineSurface = (AcisSplineSurfacePrimitive) surface;
                final AcisSubSurfacePrimitive subSurface = splineSurface.getSubSurfacePrimitive();

                if (subSurface instanceof AcisBlendSplineSubSurfacePrimitive) {
                    final AcisBlendSplineSubSurfacePrimitive blendSurface = (AcisBlendSplineSubSurfacePrimitive) subSurface;

                    // Map curve
                    final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> centreLine = blendSurface.getCurvePrimitive().toParamCurve3D(interval, reversed);
                    res = mapCurve(blendSurface, centreLine);
                    // Only a bound interval restricts the mapped curve; with an unbound interval
                    // the mapped result is returned as is.
                    if ((res != null) && interval.isBound()) {
                        res = res.subCurve(interval);
                    }
                }
            }
        }
        return res;
    }

    @Nullable
    private ParametricCurve<?, ?, ?, IPoint3D, IVector3D> mapCurve(@NotNull AcisBlendSplineSubSurfacePrimitive blendSurface, @Nullable ParametricCurve<?, ?, ?, IPoint3D, IVector3D> centreLine) {
        // A failed centre-line conversion propagates as null, so toParamCurve also returns null.
        if (centreLine == null) {
            return null;
        }

        final AcisBlendSupport support;
        final double offset;
        // A negative left value selects the left support and offset; zero or positive selects the
        // right ones.
        if (blendSurface.getLeft() < 0) {
            support = blendSurface.getLeftSupport();
            offset = blendSurface.getLeftOffset();
        } else {
            support = blendSurface.getRightSupport();
            offset = blendSurface.getRightOffset();
        }
        // Map curve onto unbound surface...
        final NurbsSurface unboundSurface = support.getSurface().toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND);

        if (unboundSurface == null) {
            return null;
        }

        // The centre line is mapped at the support's offset, using this curve's fit tolerance as
        // an absolute accuracy.
        final NurbsCurve mappedCurve = unboundSurface.toBasicSurface().mapCurve(centreLine, offset, Accuracy.absolute(getFitTolerance()));
        if (mappedCurve == null) {
            Debug.error("Blend spline rail curve mapping failed!");
            return null;
        }

        // The mapped curve is combined with the same unbound support surface to form the returned
        // curve.
        return unboundSurface.paramCurve(mappedCurve);
    }

    @Override
    @NotNull
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        return NO_OWNED_SUB_OBJECTS;
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int fileFormatVersion) {
        NamedPropertyList theList = super.dumpProperties(fileFormatVersion);

        // The flag is listed only for format versions in which it is read and written.
        return theList.addIf(fileFormatVersion >= PARCUR_VERSION, "First surface", firstSurface);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof and then the superclass comparison before checking the flag, so both the
        // base data and the surface choice must match.
        if (!(o instanceof AcisBlendSubCurvePrimitive)) return false;
        if (!super.equals(o)) return false;
        AcisBlendSubCurvePrimitive that = (AcisBlendSubCurvePrimitive) o;
        return firstSurface == that.firstSurface;
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with the flag, consistent with equals.
        return Objects.hash(super.hashCode(), firstSurface);
    }
}
