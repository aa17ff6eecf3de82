/*
 * Represents a SPATIAL_INDEX record that adds no data of its own, with everything beyond
 * identification left to the AcSkippedObject base. Its overrides supply the DXF record name, the
 * class name, when a class registration is needed, and fixed answers for matching objects across
 * drawings, missing-object severity and privacy flags.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * AcSpatialIndex - currently just a stub.
 *
 */
public class AcSpatialIndex extends AcSkippedObject<AcSpatialIndex> {
    public static final String DXF_RECORD_NAME = "SPATIAL_INDEX";
    public static final String AUTOCAD_CLASS_NAME = "AcDbSpatialIndex";

    public AcSpatialIndex(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Gets the same object in the given drawing if there is one.
     *
     * @param targetDrawing the target drawing
     * @return the same object or <code>null</code>, if non existent
     */
    @Override
    public @Nullable AcSpatialIndex getSameObject(@NotNull Drawing targetDrawing) {
        // Returns null for every target drawing, so a spatial index is never matched to an
        // existing object in another drawing.
        return null;
    }

    @Override
    protected @NotNull AcSpatialIndex create(@NotNull Drawing drawing) {
        // Builds a new, empty instance attached to the passed drawing, not to this object's
        // drawing.
        return new AcSpatialIndex(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Asks for a class registration only when the target version is R13 or newer; older
        // versions get false.
        return version.isSameOrNewer(AcVersion.VERSION_ACAD_R13);
    }

    @Override
    public @NotNull String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public @NotNull String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // DWG and DXF output report the same basic privacy flags, since this class holds no extra
        // data.
        return getBasicPrivacyLeakFlags();
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }
}
