/*
 * Holds and serializes the data shared by the tapered spline sub-surfaces. This is a surface and a
 * curve plus, depending on the file format version, a taper direction and angle. After these comes
 * either a parameter curve followed by the base sub-surface data, or an older direct layout of
 * intervals and open state. Reading and writing walk the same version-gated order. From
 * TAPER_VERSION on, the angle is not handled here; a subclass reads and writes it after this data,
 * as the swept tapered subclass does.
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
import de.torrino.geom.Angle;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Base class for the tagged tapered spline surface entities.
 *
 */
public abstract class AcisTaperedSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
    /**
     * The old name of this primitive.
     */
    public static final String OLD_TAG_NAME = "tapersur";


    /**
     * parameterCurve and extra are set only for files from APPROX_SUMMARY_VERSION on; surface and
     * curve are read for every version.
     */
    private AcisSurfacePrimitive surface;
    private AcisCurvePrimitive curve;
    private AcisSpline2DCurvePrimitive parameterCurve;
    private double extra;

    /**
     * Represents the taper direction,
     * which is stored here for versions before the taper version.
     */
    protected IVector3D direction;

    /**
     * Represents the taper angle,
     * which is written as a <tt>sin/cos</tt> pair of <tt>double</tt>s.
     */
    protected Angle angle;



    @Override
    protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
        surface = AcisSurfacePrimitive.read(reader);
        curve = AcisCurvePrimitive.read(reader);
        // Older files carry the direction and angle at this point; for later versions both are
        // left as a subclass sets them.
        if (reader.getFileFormatVersion() < TAPER_VERSION) {
            direction = reader.readVector();
            // Java evaluates arguments left to right, so the first double read is the sine and the
            // second the cosine, which is the order writeSubSurfaceDataTo emits them in.
            angle = Angle.atan2(reader.readDouble(), reader.readDouble());
        }
        // Newer files store a parameter curve's basic data and one extra double, then hand over to
        // the base reader; older files fill the inherited intervals, open state and
        // discontinuities directly.
        if (reader.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
            parameterCurve = new AcisSpline2DCurvePrimitive();
            parameterCurve.readBasicDataFrom(reader);
            extra = reader.readDouble();
            super.readSubSurfaceDataFrom(reader);
        } else {
            // Read data from older files
            intervalU = new BasicAcisInterval(reader);
            intervalV = new BasicAcisInterval(reader);
            openStateU = reader.readEnum(CurveOpenState.class, CurveOpenState::fromRepresentation);
            // Discontinuities exist only from DISCONTINUITY_VERSION on; before that they are
            // neither read nor written.
            if (reader.getFileFormatVersion() >= DISCONTINUITY_VERSION) {
                discontinuityU = new AcisDiscontinuity(reader);
                discontinuityV = new AcisDiscontinuity(reader);
            }
            // no end information
        }
    }

    @Override
    protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
        AcisSurfacePrimitive.write(writer, surface);
        AcisCurvePrimitive.write(writer, curve);
        // Must branch exactly like the reader; angle must be non-null below TAPER_VERSION, and
        // parameterCurve must be non-null from APPROX_SUMMARY_VERSION on.
        if (writer.getFileFormatVersion() < TAPER_VERSION) {
            writer.writeVector(direction);
            writer.writeDouble(angle.sin());
            writer.writeDouble(angle.cos());
        }
        if (writer.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
            parameterCurve.writeBasicDataTo(writer);
            writer.writeDouble(extra);
            super.writeSubSurfaceDataTo(writer);
        } else {
            // Write old data format
            writer.writeInterval(intervalU);
            writer.writeInterval(intervalV);
            writer.writeEnum(openStateU);
            if (writer.getFileFormatVersion() >= DISCONTINUITY_VERSION) {
                discontinuityU.writeDataTo(writer);
                discontinuityV.writeDataTo(writer);
            }
        }
    }

    /**
     * No extra flag for this record, in contrast to the sweep sub-surface.
     */
    @Override
    protected boolean hasExtraFlag() {
        return false;
    }

    @Override
    public int getDefaultDataVersion(@NotNull AcisReader reader) {
        return DEFAULT_DATA_VERSION;
    }

    @Override
    public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // Only the surface and the curve are reported as owned.
        Collection<NamedReference<AcisPrimitive>> result = new LinkedList<>();
        result.add(NamedReference.make("Surface", surface));
        result.add(NamedReference.make("Curve", curve));
        return result;
    }
}
