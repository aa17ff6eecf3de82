/*
 * Reads, writes and dumps a parametric sub-curve whose extra data are two flags gated by file
 * format version. Both flags exist only from PARCUR_VERSION on, and the second only from the later
 * UNKNOWN_FLAG_VERSION, so reading, writing and dumping all test the same two limits with the same
 * nesting. For a file older than PARCUR_VERSION both fields stay false on read and neither is
 * written. NURBS conversion passes unchanged to the base class, and no sub-objects are owned.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;

/**
 * An {@code AcisParametricSubCurvePrimitive} represents a parametric sub-curve.
 *
 */
public class AcisParametricSubCurvePrimitive extends AcisSubCurvePrimitive {
    public static final String TAG_NAME = "par_int_cur";
    public static final String OLD_TAG_NAME = "parcur";
    /**
     * Version limit for the second flag, built with AcisTool.PORTMANTEAU and used only in
     * comparisons with the file format version.
     */
    private static final int UNKNOWN_FLAG_VERSION = AcisTool.PORTMANTEAU(217, 0);

    private boolean firstSurface;
    /**
     * Kept only so that it is written back as read; no code in this class interprets it.
     */
    private boolean unknownFlag;

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readDataFrom(reader);

        if (reader.getFileFormatVersion() >= PARCUR_VERSION) {
            firstSurface = reader.readBool(AcisBooleanEnum.FIRST_SURFACE);
            // Nested inside the first check, so the second flag is never read without the first
            // one.
            if (reader.getFileFormatVersion() >= UNKNOWN_FLAG_VERSION) {
                unknownFlag = reader.readBool(AcisBooleanEnum.BOOL);
            }
        }
    }

    @Override
    public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeDataTo(writer);

        if (writer.getFileFormatVersion() >= PARCUR_VERSION) {
            writer.writeBool(AcisBooleanEnum.FIRST_SURFACE, firstSurface);
            if (writer.getFileFormatVersion() >= UNKNOWN_FLAG_VERSION) {
                writer.writeBool(AcisBooleanEnum.BOOL, unknownFlag);
            }
        }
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
    public NamedPropertyList dumpProperties(final int fileFormatVersion) {
        return super.dumpProperties(fileFormatVersion)
                .addIf(fileFormatVersion >= PARCUR_VERSION,"First Surface", firstSurface)
                .addIf(fileFormatVersion >= UNKNOWN_FLAG_VERSION,"Unknown Flag", unknownFlag)
                ;
    }
}
