/*
 * Reads and writes the shared layout of tapered spline sub-surfaces: a base surface and a curve,
 * then a direction and angle in older files, then one of two tails chosen by file version. From
 * APPROX_SUMMARY_VERSION on, the tail is a 2D parameter curve and a double followed by the
 * base-class sub-surface data. Older files instead store the inherited U/V intervals, the U open
 * state and, from DISCONTINUITY_VERSION, two discontinuities directly. The write method repeats
 * the read order using the writer's version, and the type is abstract, so concrete subclasses
 * build on it.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisDiscontinuity;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.AcisSpline2DCurvePrimitive;
import de.torrino.acis.enums.CurveOpenState;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;
import de.torrino.geom.Angle;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

public abstract class AcisTaperedSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
    public static final String OLD_TAG_NAME = "tapersur";
    
    private AcisSurfacePrimitive surface;
    private AcisCurvePrimitive curve;
    private AcisSpline2DCurvePrimitive parameterCurve;
    private double extra;
    /**
     * Protected so that subclasses can reach them; this class fills them only from files older
     * than TAPER_VERSION and leaves them untouched otherwise.
     */
    protected IVector3D direction;
    protected Angle angle;
    
    @Override
    protected boolean hasExtraFlag() {
        return false;
    }
    
    @Override
    public int getDefaultDataVersion(@NotNull AcisReader reader) {
        return DEFAULT_DATA_VERSION;
    }
    
    @Override
    protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
        surface = AcisSurfacePrimitive.read(reader);
        curve = AcisCurvePrimitive.read(reader);
        if (reader.getFileFormatVersion() < AcisSubSurfacePrimitive.TAPER_VERSION) {
            direction = reader.readVector();
            // Older files store the angle as a sine and a cosine; atan2 folds the pair into one
            // Angle, and writing emits angle.sin() then angle.cos() in the same order.
            double sin = reader.readDouble();
            double cos = reader.readDouble();
            angle = Angle.atan2(sin, cos);
        }
        if (reader.getFileFormatVersion() >= AcisSubSurfacePrimitive.APPROX_SUMMARY_VERSION) {
            // Only the curve's basic data is stored, so it is read into a fresh instance through
            // readBasicDataFrom rather than through a tagged curve read.
            parameterCurve = new AcisSpline2DCurvePrimitive();
            parameterCurve.readBasicDataFrom(reader);
            extra = reader.readDouble();
            
            // In this layout the base class reads its own sub-surface data after the extra value.
            super.readSubSurfaceDataFrom(reader);
        }
        else {
            // Older layout: the inherited fields are filled here directly and the base-class read
            // is skipped. Only the U open state is stored.
            intervalU = new BasicAcisInterval(reader);
            intervalV = new BasicAcisInterval(reader);
            openStateU = reader.readEnum(CurveOpenState.class, CurveOpenState::fromRepresentation);
            if (reader.getFileFormatVersion() >= AcisSubSurfacePrimitive.DISCONTINUITY_VERSION) {
                discontinuityU = new AcisDiscontinuity(reader);
                discontinuityV = new AcisDiscontinuity(reader);
            }
        }
    }
    
    @Override
    protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
        AcisSurfacePrimitive.write(writer, surface);
        AcisCurvePrimitive.write(writer, curve);
        // For output older than TAPER_VERSION, direction and angle have to be set, since both are
        // written unconditionally on this path.
        if (writer.getFileFormatVersion() < AcisSubSurfacePrimitive.TAPER_VERSION) {
            writer.writeVector(direction);
            writer.writeDouble(angle.sin());
            writer.writeDouble(angle.cos());
        }
        // The version split must match the reader: base-class data in the new layout, inherited
        // fields written directly in the old one.
        if (writer.getFileFormatVersion() >= AcisSubSurfacePrimitive.APPROX_SUMMARY_VERSION) {
            parameterCurve.writeBasicDataTo(writer);
            writer.writeDouble(extra);

            super.writeSubSurfaceDataTo(writer);
        }
        else {
            writer.writeInterval(intervalU);
            writer.writeInterval(intervalV);
            writer.writeEnum(openStateU);
            if (writer.getFileFormatVersion() >= AcisSubSurfacePrimitive.DISCONTINUITY_VERSION) {
                discontinuityU.writeDataTo(writer);
                discontinuityV.writeDataTo(writer);
            }
        }
    }
    
    @Override
    public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        Collection<NamedReference<AcisPrimitive>> result = new LinkedList<>();
        
        result.add(NamedReference.make("Surface", surface));
        result.add(NamedReference.make("Curve", curve));
        
        return result;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisTaperedSplineSubSurfacePrimitive)) return false;
        if (!super.equals(o)) return false;
        AcisTaperedSplineSubSurfacePrimitive that = (AcisTaperedSplineSubSurfacePrimitive) o;
        return Primitives.areEqual(that.extra, this.extra) &&
                Objects.equals(surface, that.surface) &&
                Objects.equals(curve, that.curve) &&
                Objects.equals(parameterCurve, that.parameterCurve) &&
                Objects.equals(direction, that.direction) &&
                Objects.equals(angle, that.angle);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), surface, curve, parameterCurve, Primitives.boxed(extra), direction, angle);
    }
}
