/*
 * Reads, writes and dumps a sub-curve made by projecting a curve. After the base class data it
 * stores the projected curve, a parameter interval for that curve and a first-surface flag. The
 * interval exists only in files older than VERSION_21200, and reading, writing and dumping all
 * test that same limit, so the record layout stays in step. The projection curve is read and
 * written through the static AcisCurvePrimitive helpers and is reported as an owned primitive, not
 * as a sub-object.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;

public class AcisProjectionSubCurvePrimitive extends AcisSubCurvePrimitive {
    public static final String TAG_NAME = "proj_int_cur";
    public static final String OLD_TAG_NAME = "projcur";

    /**
     * The curve being projected, read and written by the static AcisCurvePrimitive helpers between
     * the base data and the interval.
     */
    private AcisCurvePrimitive projectionCurve;
    /**
     * Only present in files older than VERSION_21200; for newer files readDataFrom never assigns
     * it.
     */
    private BasicAcisInterval projectionCurveInterval;
    private boolean firstSurface;

    @Override
    public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readDataFrom(reader);

        projectionCurve = AcisCurvePrimitive.read(reader);
        if (reader.getFileFormatVersion() < VERSION_21200) {
            projectionCurveInterval = new BasicAcisInterval(reader);
        }
        // In every version the flag comes after the curve and the optional interval, so it must
        // stay last in both read and write.
        firstSurface = reader.readBool(AcisBooleanEnum.FIRST_SURFACE);
    }

    @Override
    public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeDataTo(writer);

        AcisCurvePrimitive.write(writer, projectionCurve);
        if (writer.getFileFormatVersion() < VERSION_21200) {
            BasicAcisInterval.writeInterval(writer, projectionCurveInterval);
        }

        writer.writeBool(AcisBooleanEnum.FIRST_SURFACE, firstSurface);
    }

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Nullable
    @Override
    public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve(@Nullable final AcisEdge edgeOwner,
                                                                 @NotNull final Interval edgeInterval, final boolean edgeSameSense) {
        return super.toNurbsCurve(edgeOwner, edgeInterval, edgeSameSense);
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        return NO_OWNED_SUB_OBJECTS;
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // Extends the collection returned by the base class instead of building a new one, so
        // primitives owned by the base class stay in the result.
        final Collection<NamedReference<AcisPrimitive>> owned = super.getOwnedPrimitives();
        owned.add(NamedReference.make("Projection Curve", projectionCurve));
        return owned;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int fileFormatVersion) {
        return super.dumpProperties(fileFormatVersion)
                .addIf(fileFormatVersion < VERSION_21200, "Projection Curve Interval", projectionCurveInterval)
                .add("First Surface", firstSurface)
                ;
    }
}
