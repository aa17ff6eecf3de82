/*
 * Adds a projection curve, an optional interval for it and a first-surface flag to the inherited
 * subcurve data under tag proj_int_cur. The stream layout depends on the file format version.
 * Below VERSION_21200 the order is curve, interval, flag; at or above it, the curve is followed
 * directly by the flag. The projection curve is reported as an owned primitive. The flag always
 * goes into the property dump, and the interval only for matching options.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.Objects;

/**
 * Projection subcurve primitive {@value TAG_NAME}
 */
public class AcisProjectionSubCurvePrimitive extends AcisSubCurvePrimitive {
    /**
     * Tag name {@value #TAG_NAME} for reading and writing
     */
    public static final String TAG_NAME = "proj_int_cur";

    /**
     * Old version of {@link #TAG_NAME}, used for
     * reading only.
     */
    public static final String OLD_TAG_NAME = "projcur";

    /**
     * Nested curve, read and written through the static helpers of AcisCurvePrimitive and listed
     * by getOwnedPrimitives.
     */
    private AcisCurvePrimitive  projectionCurve;
    /**
     * Present only in older streams. On a fresh instance read from a newer stream it stays null,
     * which equals and hashCode handle through Objects.
     */
    private BasicAcisInterval   projectionCurveInterval;
    private boolean             firstSurface;

    @NotNull
    @Override
    public String getTag(int version) { return TAG_NAME; }

    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        // basic implementation takes care of itself
        super.readDataFrom(reader);

        // The flag is read after the optional interval in both layouts, matching the order used by
        // writeDataTo.
        projectionCurve = AcisCurvePrimitive.read(reader);
        if (reader.getFileFormatVersion() < VERSION_21200) {
            projectionCurveInterval = new BasicAcisInterval(reader);
        }
        firstSurface = reader.readBool(AcisBooleanEnum.FIRST_SURFACE);
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        // basic implementation takes care of itself
        super.writeDataTo(writer);

        AcisCurvePrimitive.write(writer, projectionCurve);
        if (writer.getFileFormatVersion() < VERSION_21200) {
            // Written through the static BasicAcisInterval helper, under the same version test
            // used when reading, so the two layouts stay symmetric.
            BasicAcisInterval.writeInterval(writer, projectionCurveInterval);
        }
        writer.writeBool(AcisBooleanEnum.FIRST_SURFACE, firstSurface);
    }

    @Nullable
    @Override
    public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull Interval range, boolean normalized) {
        // Delegates unchanged to the superclass.
        return super.toParamCurve(range, normalized);
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        return NO_OWNED_SUB_OBJECTS;
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // Appends the projection curve to the superclass's owned collection under the name
        // Projection Curve.
        final Collection<NamedReference<AcisPrimitive>> owned = super.getOwnedPrimitives();
        owned.add(NamedReference.make("Projection Curve", projectionCurve));
        return owned;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int options) {
        // Lists the interval only when options is below VERSION_21200; the projection curve itself
        // is not part of the dump.
        return super.dumpProperties(options)
                .addIf(options < VERSION_21200, "Projection Curve Interval", projectionCurveInterval)
                .add("First Surface", firstSurface);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisProjectionSubCurvePrimitive)) return false;
        if (!super.equals(o)) return false;
        AcisProjectionSubCurvePrimitive that = (AcisProjectionSubCurvePrimitive) o;
        // Superclass equality is checked first; the null-tolerant comparisons then cover the curve
        // and the possibly absent interval.
        return firstSurface == that.firstSurface &&
            Objects.equals(projectionCurve, that.projectionCurve) &&
            Objects.equals(projectionCurveInterval, that.projectionCurveInterval);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), projectionCurve, projectionCurveInterval, firstSurface);
    }
}
