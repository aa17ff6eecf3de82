/*
 * Reads and writes the ACIS "sphere" surface record and turns it into a NURBS surface of
 * revolution. readDataFrom and writeDataTo handle the same fields in the same order, center and
 * radius, then for SURFACE_VERSION and newer the two axes and the reversal flag, and hand the
 * remaining data to the superclass last. toNurbsSurface builds the sphere in a local frame around
 * the origin, marks its poles, and then moves it into place using center, uv0Axis and
 * poleDirection.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.geom.Angle;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.BasicNurbsSurface;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.Singularity;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;
import java.util.Objects;

/**
 * Implementation of <code>sphere</code>.
 */
public class AcisSpherePrimitive extends AcisSurfacePrimitive {
    public static final String TAG_NAME = "sphere";

    private IPoint3D center;
    private double radius;
    /**
     * Default local X direction, kept whenever a file older than SURFACE_VERSION is read, because
     * such files carry no axes.
     */
    private IVector3D uv0Axis = IVector3D.X_AXIS;
    private IVector3D poleDirection = IVector3D.Z_AXIS;
    /**
     * When set, toNurbsSurface sweeps the revolution backwards over the v interval and flips the
     * surface normal.
     */
    private boolean reverseV;

    @Override
    public @NotNull String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    public void readDataFrom(final @NotNull AcisReader reader) throws AcisException {
        // Reading must follow writeDataTo field for field, or every value after the first mismatch
        // is read from the wrong position.
        center = reader.readPosition();
        radius = reader.readDouble();
        if (reader.getFileFormatVersion() >= SURFACE_VERSION) {
            uv0Axis = reader.readVector();
            poleDirection = reader.readVector();
            reverseV = reader.readBool(V_DIRECTION_REVERSED_BOOL);
        } else {
            // Defaults are set again here so that reading an old file into an object that was used
            // before does not keep its earlier axes or flag.
            uv0Axis = IVector3D.X_AXIS;
            poleDirection = IVector3D.Z_AXIS;
            reverseV = false;
        }
        // Superclass data comes after the sphere's own fields in the stream, so this call must be
        // last.
        super.readDataFrom(reader);
    }

    @Override
    public void writeDataTo(final @NotNull AcisWriter writer) throws AcisException {
        writer.writePosition(center);
        writer.writeDouble(radius);
        // Older formats get only center and radius, so the axes and flag are dropped when writing
        // them.
        if (writer.getFileFormatVersion() >= SURFACE_VERSION) {
            writer.writeVector(uv0Axis);
            writer.writeVector(poleDirection);
            writer.writeBool(V_DIRECTION_REVERSED_BOOL, reverseV);
        }
        super.writeDataTo(writer);
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(final int version) {
        final NamedPropertyList result = super.dumpProperties(version);
        result.add("Center", center);
        result.add("Radius", radius);
        // The axes and flag are listed only for versions that store them, as on write.
        if (version >= SURFACE_VERSION) {
            result.add("UV X Axis", uv0Axis);
            result.add("Pole Direction", poleDirection);
            result.add("V Direction Reversed?", reverseV);
        }
        return result;
    }

    @Override
    public @NotNull Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
        return NO_CONTAINED_PRIMITIVES;
    }

    @Override
    public @NotNull Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
        return NO_REFERENCED_SUB_PRIMITIVES;
    }

    @Override
    public @Nullable NurbsSurface<?, ?, ?> toNurbsSurface(@NotNull Interval uInterval, @NotNull Interval vInterval) {
        // u acts as latitude; an unbounded u gets the full range from south pole (-π/2) to north
        // pole (π/2).
        if (uInterval.isUnbound()) {
            uInterval = new BasicInterval(-Math.PI / 2, Math.PI / 2);
        }
        // v acts as longitude; an unbounded v gets one full turn, 0 to 2π.
        if (vInterval.isUnbound()) {
            vInterval = new BasicInterval(0, 2 * Math.PI);
        }
        // The arc has the sphere radius and is centered at the origin; its start angle and sweep
        // come straight from the u interval, e.g. [-π/2, π/2] gives start -π/2 and extent π.
        final NurbsCurve<?> profileCurve = NurbsCurve.createCircularArc3D(IPoint3D.ZERO,
                IVector3D.X_AXIS,
                IVector3D.Z_AXIS,
                radius,
                Angle.radians(uInterval.getStart()),
                Angle.radians(uInterval.getExtent())).withNonPeriodicKnots();
        final IPoint3D axisPosition = IPoint3D.ZERO; // The coordinates of the sphere against which the profile is rotated are in local coordinates
        final IVector3D axisDirection = IVector3D.MINUS_Z_AXIS; // see previous
        // If reverseV is set, the sweep starts at the v end and runs backwards, e.g. v = [0, π]
        // gives start π and extent -π, so the same patch is covered in the opposite direction.
        final Angle revolutionStartAngle = Angle.radians(reverseV ? vInterval.getEnd() : vInterval.getStart());
        final Angle revolutionExtent = Angle.radians(reverseV ? -vInterval.getExtent() : vInterval.getExtent());
        final BasicNurbsSurface nurbsSurface = NurbsSurface.createSurfaceOfRevolution(profileCurve, axisPosition, axisDirection, revolutionStartAngle, revolutionExtent);
        // Set up singularities at the poles, if needed
        if (uInterval.contains(-Math.PI / 2)) {
            // The south pole is a point where the whole v range collapses; it sits at (0, 0,
            // -radius) in local coordinates and is tagged with 0, since here u begins at -π/2.
            nurbsSurface.addSingularity(new Singularity(Singularity.Type.UPole,
                    new ImmutablePoint3D(0, 0, -radius),
                    0,
                    nurbsSurface.getParameterIntervalV()));
        }
        if (uInterval.contains(Math.PI / 2)) {
            // The north pole is handled the same way, at (0, 0, radius) and tagged with 1, where u
            // ends at π/2.
            nurbsSurface.addSingularity(new Singularity(Singularity.Type.UPole,
                    new ImmutablePoint3D(0, 0, radius),
                    1,
                    nurbsSurface.getParameterIntervalV()));
        }
        // Transform to the final system
        final IVector3D xAxis = uv0Axis.getNormalized();
        // Local Z maps to the pole direction and local X to uv0Axis; both are normalized so the
        // radius is not scaled.
        final IVector3D zAxis = poleDirection.getNormalized();
        // The order z × x gives a right-handed frame, so local Y ends up at 90° of longitude.
        final IVector3D yAxis = zAxis.cross(xAxis).getNormalized();
        // The matrix columns are the new x, y and z axes, so rotation happens first and
        // translation to the center is applied on top.
        final Transformation3D trafo = TrafoUtil.createTranslation3D(center)
                .mult(xAxis.getX(), yAxis.getX(), zAxis.getX(),
                        xAxis.getY(), yAxis.getY(), zAxis.getY(),
                        xAxis.getZ(), yAxis.getZ(), zAxis.getZ());
        // This matches the reversed sweep above so the normal keeps the orientation that reverseV
        // asks for.
        nurbsSurface.setNormalInversion(reverseV);
        // The knots are remapped to the actual u and v values, so surface parameters equal
        // latitude and longitude in radians.
        return nurbsSurface
                .transformed(trafo)
                .withAdaptedKnotRanges(uInterval.getStart(), uInterval.getEnd(), vInterval.getStart(), vInterval.getEnd());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisSpherePrimitive)) return false;
        if (!super.equals(o)) return false;

        final AcisSpherePrimitive that = (AcisSpherePrimitive) o;
        // The radius is compared through Primitives.areEqual rather than ==; the other fields use
        // their own equals.
        return Primitives.areEqual(that.radius, radius)
                && reverseV == that.reverseV
                && Objects.equals(center, that.center)
                && Objects.equals(uv0Axis, that.uv0Axis)
                && Objects.equals(poleDirection, that.poleDirection);
    }

    @Override
    public boolean definesSameSurface(final @NotNull AcisSurfacePrimitive that) {
        // Makes the same field checks as equals, but relies on the superclass's surface comparison
        // rather than its full equality.
        if (this == that) return true;
        if (!(that instanceof AcisSpherePrimitive)) return false;
        if (!super.definesSameSurface(that)) return false;

        final AcisSpherePrimitive other = (AcisSpherePrimitive) that;
        return Primitives.areEqual(other.radius, radius)
                && reverseV == other.reverseV
                && Objects.equals(center, other.center)
                && Objects.equals(uv0Axis, other.uv0Axis)
                && Objects.equals(poleDirection, other.poleDirection);
    }

    @Override
    public int hashCode() {
        // The radius is boxed so it can be hashed together with the object fields.
        return Objects.hash(super.hashCode(), center, Primitives.boxed(radius), uv0Axis, poleDirection, reverseV);
    }
}
