/*
 * Adds two version-dependent flags to the inherited subcurve data under tag par_int_cur. Reading
 * and writing both gate the flags on the stream's file format version. Below PARCUR_VERSION
 * nothing extra is streamed; from there on the first-surface flag follows; once
 * UNKNOWN_FLAG_VERSION is also reached, the second flag comes after it. The property dump applies
 * the same two thresholds to its options argument.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;

import java.util.Collection;
import java.util.Objects;

/**
 * Parametric subcurve primitive {@value TAG_NAME}
 */
public class AcisParametricSubCurvePrimitive extends AcisSubCurvePrimitive {
    /**
     * Tag name {@value #TAG_NAME} for reading and writing
     */
    public static final String TAG_NAME = "par_int_cur";

    /**
     * Old version of {@link #TAG_NAME}, used for
     * reading only.
     */
    public static final String OLD_TAG_NAME = "parcur";

    /**
     * File format version from which on the unknown flag is stored.
     */
    private static final int UNKNOWN_FLAG_VERSION = AcisTool.PORTMANTEAU(217, 0);

    /**
     * Both flags keep their previous value, false on a fresh instance, whenever the stream's
     * version is too old to carry them.
     */
    private boolean firstSurface;
    private boolean unknownFlag;

    @NotNull
    @Override
    public String getTag(int version) { return TAG_NAME; }

    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        // basic implementation takes care of itself
        super.readDataFrom(reader);

        // The inner check is nested, so the second flag is only read when the first one is. The
        // same nesting in writeDataTo keeps both sides in step.
        if (reader.getFileFormatVersion() >= PARCUR_VERSION) {
            firstSurface = reader.readBool(AcisBooleanEnum.FIRST_SURFACE);
            if (reader.getFileFormatVersion() >= UNKNOWN_FLAG_VERSION) {
                unknownFlag = reader.readBool(AcisBooleanEnum.BOOL);
            }
        }
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        // basic implementation takes care of itself
        super.writeDataTo(writer);

        if (writer.getFileFormatVersion() >= PARCUR_VERSION) {
            writer.writeBool(AcisBooleanEnum.FIRST_SURFACE, firstSurface);
            if (writer.getFileFormatVersion() >= UNKNOWN_FLAG_VERSION) {
                writer.writeBool(AcisBooleanEnum.BOOL, unknownFlag);
            }
        }
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        return NO_OWNED_SUB_OBJECTS;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int options) {
        // Each entry appears only when options reaches the matching threshold, the same cut-offs
        // the stream methods apply to file versions.
        return super.dumpProperties(options)
                .addIf(options >= PARCUR_VERSION, "First Surface", firstSurface)
                .addIf(options >= UNKNOWN_FLAG_VERSION, "Unknown Flag", unknownFlag);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisParametricSubCurvePrimitive)) return false;
        if (!super.equals(o)) return false;
        AcisParametricSubCurvePrimitive that = (AcisParametricSubCurvePrimitive) o;
        // Both flags are compared only after superclass equality has held, and hashCode uses the
        // same two fields.
        return firstSurface == that.firstSurface &&
            unknownFlag == that.unknownFlag;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), firstSurface, unknownFlag);
    }
}
