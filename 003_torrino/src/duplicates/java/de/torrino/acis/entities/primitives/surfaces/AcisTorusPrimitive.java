/*
 * Stores a torus as a center, an axis normal, a U direction, major and minor radii and a V
 * reversal flag, and reads and writes them in that stream order. For older files, which lack the U
 * direction and the flag, the reader derives both. The NURBS conversion builds the torus in a
 * local frame by revolving a circle of the minor radius, centered on the X axis at the major
 * radius, about the Z axis. It then places the result using the frame spanned by the U direction
 * and the normal, together with the center.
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
import de.torrino.geom.Angle;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.BasicNurbsSurface;
import de.torrino.geom.nurbs.ConcreteNurbsCurve;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.Singularity;
import de.torrino.math.MathUtil;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.TrafoUtil;

import java.util.Collection;

/**
 * Primitive class to represent a torus.
 *
 */
public class AcisTorusPrimitive extends AcisSurfacePrimitive {
    /**
     * The tag name for this entity.
     */
    public static final String TAG_NAME = "torus";

    /** The center point */
    private IPoint3D center;
    /** The axis normal */
    private IVector3D normal;
    /** The U direction / 0-axis */
    private IVector3D uV0Axis;
    /** The major radius, i.e. radius from center to tube center */
    private double majorRadius;
    /** The minor radius, i.e. radius of the torus tube */
    private double minorRadius;
    /** Whether the v direction is reversed */
    private boolean reverseV;

    @Override
    public @NotNull String getTag(int version) {
        return TAG_NAME;
    }

    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        center = reader.readPosition();
        normal = reader.readVector();
        majorRadius = reader.readDouble();
        minorRadius = reader.readDouble();
        // Before SURFACE_VERSION there is no U axis or reverse flag in the stream. The defaults
        // are the X axis made perpendicular to the normal (the Z axis if the normal lies along X)
        // and not reversed, and the writer omits both fields for those versions.
        if (reader.getFileFormatVersion() >= SURFACE_VERSION) {
            uV0Axis = reader.readVector();
            reverseV = reader.readBool(V_DIRECTION_REVERSED_BOOL);
        } else {
            IVector3D n = normal.getNormalized();
            // Example: a normal of (0,0,1) gives (0,0,1)×X = (0,1,0), then (0,1,0)×(0,0,1) =
            // (1,0,0), so the U axis is X; the double cross keeps only the part of X perpendicular
            // to the normal.
            uV0Axis = (n.getY() == 0 && n.getZ() == 0)
                    ? IVector3D.Z_AXIS
                    : n.cross(IVector3D.X_AXIS).cross(n).getNormalized();
            reverseV = false;
        }
        super.readDataFrom(reader);
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        writer.writePosition(center);
        writer.writeVector(normal);
        writer.writeDouble(majorRadius);
        writer.writeDouble(minorRadius);
        // Omitted below SURFACE_VERSION, matching the defaults the reader derives.
        if (writer.getFileFormatVersion() >= SURFACE_VERSION) {
            writer.writeVector(uV0Axis);
            writer.writeBool(V_DIRECTION_REVERSED_BOOL, reverseV);
        }
        super.writeDataTo(writer);
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(int version) {
        NamedPropertyList result = super.dumpProperties(version);
        result.add("Center", center);
        result.add("Normal", normal);
        result.add("Major Radius", majorRadius);
        result.add("Minor Radius", minorRadius);
        // Listed only for versions that store them.
        if (version >= SURFACE_VERSION) {
            result.add("U Vector", uV0Axis);
            result.add("V Direction Reversed?", reverseV);
        }
        return result;
    }

    /**
     * Only the center moves; axis directions and radii are unchanged by a translation.
     */
    @Override
    public void translateDirect(double tx, double ty, double tz) {
        center = center.plus(tx, ty, tz);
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
    public @Nullable NurbsSurface<?, ?, ?> toNurbsSurface(@NotNull Interval intervalU, @NotNull Interval intervalV) {
        // An unbound interval is replaced by a full turn from 0 to 2π in that direction.
        if (intervalU.isUnbound()) intervalU = new BasicInterval(0, 2 * Math.PI);
        if (intervalV.isUnbound()) intervalV = new BasicInterval(0, 2 * Math.PI);
        // The tube cross-section lies in the local XZ plane, centered at distance majorRadius from
        // the origin, and U runs along it from the interval start over its extent.
        ConcreteNurbsCurve circularArc = NurbsCurve.createCircularArc3D(new ImmutablePoint3D(majorRadius, 0, 0),
                IVector3D.X_AXIS, IVector3D.Z_AXIS, minorRadius,
                Angle.radians(intervalU.getStart()), Angle.radians(intervalU.getExtent()));
        // Revolved about the origin around -Z; with reverseV, the sweep starts at the V end and
        // runs over the negative extent, covering the same angles backwards.
        BasicNurbsSurface torus = NurbsSurface.createSurfaceOfRevolution(circularArc,
                IPoint3D.ZERO, IVector3D.MINUS_Z_AXIS,
                Angle.radians(reverseV ? intervalV.getEnd() : intervalV.getStart()),
                Angle.radians(reverseV ? -intervalV.getExtent() : intervalV.getExtent()));

        // Add U singularities where the tube reaches the axis
        if (minorRadius >= majorRadius) {
            // The tube circle (x−R)²+z²=r² meets the axis x=0 at z=±√(r²−R²); for R=1 and r=2 that
            // is z=±√3, and for r=R both points merge at z=0.
            double zOffset = Math.sqrt(MathUtil.square(minorRadius) - MathUtil.square(majorRadius));
            IPoint3D sing = new ImmutablePoint3D(0, 0, zOffset);
            // Projecting the axis point onto the arc gives its U parameter; the singularity spans
            // the whole V interval of the surface.
            NurbsCurve.ProjectionInfo projectionInfo = circularArc.project(sing);
            torus.addSingularity(
                    new Singularity(Singularity.Type.UIntersection, sing, projectionInfo.getU(), torus.getParameterIntervalV()));
            // The mirrored point is added only when the radii differ, since with equal radii both
            // points would coincide.
            if (minorRadius > majorRadius) {
                sing = new ImmutablePoint3D(0, 0, -zOffset);
                projectionInfo = circularArc.project(sing);
                torus.addSingularity(
                        new Singularity(Singularity.Type.UIntersection, sing, projectionInfo.getU(), torus.getParameterIntervalV()));
            }
        }

        // Transform into global system
        IVector3D xAxis = uV0Axis.getNormalized();
        IVector3D zAxis = normal.getNormalized();
        // Y is taken as Z × X to complete the frame; the matrix below has the X, Y and Z axes as
        // its columns and is combined with a translation to the center.
        IVector3D yAxis = zAxis.cross(xAxis).getNormalized();
        torus = torus.transformed(TrafoUtil.createTranslation3D(center).mult(
                xAxis.getX(), yAxis.getX(), zAxis.getX(),
                xAxis.getY(), yAxis.getY(), zAxis.getY(),
                xAxis.getZ(), yAxis.getZ(), zAxis.getZ()))
                .withAdaptedKnotRanges(intervalU, intervalV);
        torus.setNormalInversion(reverseV);
        return torus;
    }
}
