/*
 * Extends the tube sub-surface record with a curve at u=0 and the parameter interval of that
 * curve. Reading and writing first delegate to the tube superclass, then handle the curve and
 * interval. They then handle either the basic sub-surface data, from APPROX_SUMMARY_VERSION on,
 * or, for versions from DISCONTINUITY_VERSION up to that point, two discontinuity records for u
 * and v. Lower versions carry neither. equals and hashCode add the two new fields to the
 * superclass's comparison.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.primitives.AcisDiscontinuity;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.annotation.NotNull;

import java.util.Objects;

/**
 * A {@link AcisSurfacePrimitive}: Pipe spline surface. Basically a {@link AcisTubeSplineSubSurfacePrimitive tube}
 * with an additional {@link AcisCurvePrimitive curve} at u=0 and its parameter range.
 */
public class AcisPipeSplineSubSurfacePrimitive extends AcisTubeSplineSubSurfacePrimitive {

    /** Tag name. */
    public static final String TAG_NAME = "pipe_spl_sur";
    /** Old tag name. */
    public static final String OLD_TAG_NAME = "pipesur";

    /**
     * Read as a complete nested curve record right after the tube data.
     */
    private AcisCurvePrimitive curveAtU0;
    private BasicAcisInterval u0ParameterRange;

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDefaultDataVersion(@NotNull AcisReader reader) {
        return DEFAULT_DATA_VERSION;
    }

    @Override
    @NotNull
    public String getTag(int version) {
        return TAG_NAME;
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
        // The tube fields come first in the stream, so the superclass must read before the
        // pipe-specific fields.
        super.readSubSurfaceDataFrom(reader);
        //   - curve primitive
        curveAtU0 = AcisCurvePrimitive.read(reader);
        //   - interval
        u0ParameterRange = new BasicAcisInterval(reader);
        // The branches exclude each other: once the basic sub-surface data is present, the
        // discontinuities are not stored separately here.
        if (reader.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
            //   - subsurface data
            readBasicSubSurfaceData(reader);
        } else if (reader.getFileFormatVersion() >= DISCONTINUITY_VERSION) {
            //   - discontinuity
            discontinuityU = new AcisDiscontinuity(reader);
            //   - discontinuity
            discontinuityV = new AcisDiscontinuity(reader);
        }
    }

    @Override
    protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
        // The order mirrors reading: tube data, curve, interval, then the version-dependent tail.
        super.writeSubSurfaceDataTo(writer);
        //   - curve primitive
        AcisCurvePrimitive.write(writer, curveAtU0);
        //   - interval
        writer.writeInterval(u0ParameterRange);
        // For versions between DISCONTINUITY_VERSION and APPROX_SUMMARY_VERSION, discontinuityU
        // and discontinuityV must be set, since they are written directly.
        if (writer.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
            //   - subsurface data
            writeBasicSubSurfaceData(writer);
        } else if (writer.getFileFormatVersion() >= DISCONTINUITY_VERSION) {
            discontinuityU.writeDataTo(writer);
            discontinuityV.writeDataTo(writer);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AcisPipeSplineSubSurfacePrimitive)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        AcisPipeSplineSubSurfacePrimitive that = (AcisPipeSplineSubSurfacePrimitive) o;
        return Objects.equals(curveAtU0, that.curveAtU0) &&
                Objects.equals(u0ParameterRange, that.u0ParameterRange);
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with the two pipe fields, the same fields that equals adds.
        return Objects.hash(super.hashCode(), curveAtU0, u0ParameterRange);
    }
}
