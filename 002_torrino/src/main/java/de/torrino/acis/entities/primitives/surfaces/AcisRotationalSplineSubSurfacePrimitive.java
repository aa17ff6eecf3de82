/*
 * Reads, writes, compares and converts a surface made by revolving a profile curve about an axis
 * given by a point and a direction. Reading and writing use the same field order: the curve, the
 * axis position, the axis direction, then either inline U and V intervals (with discontinuities in
 * the middle range of versions) or, from APPROX_SUMMARY_VERSION on, the parent's own sub-surface
 * data. toNurbsSurface first tries the parent's conversion. Only when that returns null does it
 * build a surface of revolution, with the profile's parameter range as U and a clipped rotation
 * angle as V.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisDiscontinuity;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.enums.SurfaceSingularityType;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Angle;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.ConcreteNurbsSurface;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.Singularity;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

/**
 * A spline surface which is constructed by rotating a (spline) curve.
 * <p><b><i>Tag name: <code>rot_spl_sur</code></i></b></p>
 * (old tag name was <code>rotsur</code>)
 * <table border='1'><tr><td><code>
 * <ol style='border-bottom: 2px solid; border-top: 2px solid; margin-bottom: 0; margin-top: 0'>
 * <li>spline reference (LP entity: tag name: spline)</li>
 * <li>Center of Rotation (location vector)</li>
 * <li>Axis of Rotation (direction vector)</li>
 * <li><i>if version&nbsp;&lt; {@value APPROX_SUMMARY_VERSION}:</i></li>
 * <ol>
 * <li>interval U</li>
 * <li>interval V</li>
 * <li><i>if version&nbsp;&gt;= {@value DISCONTINUITY_VERSION}:</i></li>
 * <ol>
 * <li>discontinuity U</li>
 * <li>discontinuity V</li>
 * </ol></ol>
 * <li><i>else:</i></li>
 * <ol>
 * <li>regular NURBS spline</li>
 * </ol>
 * </ol>
 * </code></td></tr></table>
 * <p><sub><b>Parent</b>: {@link AcisSubSurfacePrimitive}</sub></p>
 */
public class AcisRotationalSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
    /** The name of this primitive. */
    public static final String TAG_NAME = "rot_spl_sur";
    public static final String OLD_TAG_NAME = "rotsur";

    /**
     * One full turn in radians. It is the V range used when intervalV is missing or unbound, and
     * it is the V period given to every surface this class builds.
     */
    public static final Interval FULL_CIRCLE = new BasicInterval(0, Angle.PERIOD_RADIANS);

    /** The profile curve of the surface. */
    private AcisCurvePrimitive curve;
    /** The axis position. */
    @NotNull
    private IPoint3D axisPosition = IPoint3D.ZERO;
    /** The direction of the axis. */
    @NotNull
    private IVector3D axisDirection = IVector3D.Z_AXIS;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int getDefaultDataVersion(@NotNull AcisReader reader) {
        return DEFAULT_DATA_VERSION;
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    @NotNull
    public String getTag(int version) {
        return TAG_NAME;
    }

    @Override
    protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
        // The field order here must match writeSubSurfaceDataTo exactly, or a file written by this
        // class would read back misaligned.
        curve = AcisCurvePrimitive.read(reader);
        axisPosition = reader.readPosition();
        axisDirection = reader.readVector();
        // Below APPROX_SUMMARY_VERSION the intervals are stored inline. From that version on, this
        // class reads none of them itself and hands over to the parent reader.
        if (reader.getFileFormatVersion() < APPROX_SUMMARY_VERSION) {
            intervalU = new BasicAcisInterval(reader);
            intervalV = new BasicAcisInterval(reader);
            // Discontinuities are read only for versions from DISCONTINUITY_VERSION up to, but not
            // including, APPROX_SUMMARY_VERSION. Older files leave discontinuityU and
            // discontinuityV unchanged.
            if (reader.getFileFormatVersion() >= DISCONTINUITY_VERSION) {
                discontinuityU = new AcisDiscontinuity(reader);
                discontinuityV = new AcisDiscontinuity(reader);
            }
        } else {
            super.readSubSurfaceDataFrom(reader);
        }
    }

    @Override
    protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
        AcisCurvePrimitive.write(writer, curve);
        writer.writePosition(axisPosition);
        writer.writeVector(axisDirection);
        // For old formats at or above DISCONTINUITY_VERSION, both discontinuities must be set
        // before writing, since writeDataTo is called on them directly.
        if (writer.getFileFormatVersion() < APPROX_SUMMARY_VERSION) {
            writer.writeInterval(intervalU);
            writer.writeInterval(intervalV);
            if (writer.getFileFormatVersion() >= DISCONTINUITY_VERSION) {
                discontinuityU.writeDataTo(writer);
                discontinuityV.writeDataTo(writer);
            }
        } else {
            super.writeSubSurfaceDataTo(writer);
        }
    }

    @Override
    @NotNull
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // The profile curve is the only owned primitive and is reported under the name "Curve".
        // Each call returns a new list.
        Collection<NamedReference<AcisPrimitive>> result = new LinkedList<NamedReference<AcisPrimitive>>();
        result.add(NamedReference.make("Curve", curve));
        return result;
    }

    @Override @NotNull
    public NamedPropertyList dumpProperties(int version) {
        NamedPropertyList result = super.dumpProperties(version);
        result.add("Axis Position",  axisPosition);
        result.add("Axis Direction", axisDirection);
        // The dump follows the same version gating as the file layout, so it only shows fields
        // that the given version stores.
        if (version < APPROX_SUMMARY_VERSION) {
            result.add("U Interval",  intervalU);
            result.add("V Interval", intervalV);
            if (version >= DISCONTINUITY_VERSION) {
                discontinuityU.dumpTo(result, "U ");
                discontinuityV.dumpTo(result, "V ");
            }
        }
        return result;
    }

    @Override
    @Nullable
    public NurbsSurface<?, ?, ?> toNurbsSurface(@NotNull Interval uInterval, @NotNull Interval vInterval) {
        // The parent's conversion takes precedence, and the surface is rebuilt from the profile
        // curve only when the parent gives null.
        NurbsSurface<?, ?, ?> baseSurface = super.toNurbsSurface(uInterval, vInterval);
        if (baseSurface != null) {
            return baseSurface;
        }

        ParametricCurve<?, ?, ?, IPoint3D, IVector3D> profileCurve = curve.toParamCurve3D(
                Types.notNull(intervalU, Interval.UNBOUND), false);

        if (profileCurve != null) {
            // The profile is approximated to a relative accuracy of 1e-4, and its parameter
            // interval becomes the U range at which poles are placed below.
            BasicNurbsCurve profileNurbCurve = profileCurve.toBasicNurbsCurve(Accuracy.relative(1.e-4));
            Interval profileInterval = profileNurbCurve.getParameterInterval();
            // V is the rotation angle in radians. For example, with intervalV unbound and a
            // requested vInterval of [0, π], the range becomes start 0 and extent π, which is a
            // half turn.
            Interval vParameterInterval = (intervalV == null || intervalV.isUnbound()) ? FULL_CIRCLE : intervalV;

            vParameterInterval = vParameterInterval.intersect(vInterval);

            ConcreteNurbsSurface surface =
                    NurbsSurface.createSurfaceOfRevolution(profileNurbCurve, axisPosition, axisDirection,
                            Angle.radians(vParameterInterval.getStart()),
                            Angle.radians(vParameterInterval.getExtent()));


            // A missing singularity type is treated as None. Low adds a U pole at the start of the
            // profile, High adds one at its end, and Both adds one at each end. Each pole point is
            // evaluated at V = 0 and given the interval ZERO_ONE.
            switch (Types.notNull(getSingularityTypeU(), SurfaceSingularityType.None)) {
                case Low:
                    surface.addSingularity(new Singularity(Singularity.Type.UPole,
                            surface.calcPoint3D(profileInterval.getStart(), 0), profileInterval.getStart(),
                            Interval.ZERO_ONE));
                    break;
                case High:
                    surface.addSingularity(new Singularity(Singularity.Type.UPole,
                            surface.calcPoint3D(profileInterval.getEnd(), 0), profileInterval.getEnd(),
                            Interval.ZERO_ONE));
                    break;
                case Both:
                    surface.addSingularity(new Singularity(Singularity.Type.UPole,
                            surface.calcPoint3D(profileInterval.getStart(), 0), profileInterval.getStart(),
                            Interval.ZERO_ONE));
                    surface.addSingularity(new Singularity(Singularity.Type.UPole,
                            surface.calcPoint3D(profileInterval.getEnd(), 0), profileInterval.getEnd(),
                            Interval.ZERO_ONE));
                    break;

                // Unknown only logs an error and adds no pole, so the conversion still returns a
                // surface.
                case Unknown:
                    Debug.error("Unhandled singularity type Unkown for %0!", this);
                    break;

                case None:
                default:
                    break;
            }
            // The V range is fitted to the clipped angular interval, and the period is set to a
            // full turn so that V wraps every 2π.
            return surface.withAdaptedVRange(vParameterInterval)
                    .withVPeriod(FULL_CIRCLE);
        }

        // Returned when the profile curve cannot be turned into a 3D parametric curve.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisRotationalSplineSubSurfacePrimitive)) return false;
        if (!super.equals(o)) return false;
        AcisRotationalSplineSubSurfacePrimitive that = (AcisRotationalSplineSubSurfacePrimitive) o;
        // The curve is compared with Objects.equals because it is null until data is read. The
        // axis fields start with non-null defaults, so their equals is called directly.
        return Objects.equals(curve, that.curve) &&
                axisPosition.equals(that.axisPosition) &&
                axisDirection.equals(that.axisDirection);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects give equal hash codes.
        return Objects.hash(super.hashCode(), curve, axisPosition, axisDirection);
    }

}
