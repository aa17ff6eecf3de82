/*
 * Marks a lookup grip node of a dynamic block evaluation graph. It adds only a subclass marker to
 * the DXF output of its grip parent class. It keeps no data of its own, so reading and copying are
 * left to the parent class.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * A <b>BLOCKLOOKUPGRIP</b> pseudo-entity.
 *
 * All names derived from observations and blind guesses.
 *
 */
public class AcBlockLookupGrip extends AcBlockGrip<AcBlockLookupGrip> {

    /** The name used for DXF communication. */
    public static final String DXF_RECORD_NAME = "BLOCKLOOKUPGRIP";

    /** The AutoCAD class name used for DXF communication. */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockLookupGrip";

    /** The AutoCAD class name marker used within the AutoCAD class. */
    public static final String DXF_SUBCLASS_MARKER = "AcDbBlockLookUpGrip";

    public AcBlockLookupGrip(@NotNull Drawing drawingContext) {
        super(drawingContext);
    }

    public AcBlockLookupGrip(@NotNull AcEvalGraph.Node parent, @NotNull String name) {
        super(parent, name);
    }

    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter dxf) throws AcException {
        super.writeSubClassContent(dxf);
        // The marker written is DXF_SUBCLASS_MARKER, spelled with a capital U, not the class name
        // returned by getMainAutocadClassName.
        writeSubclassMarker(dxf, DXF_SUBCLASS_MARKER);
    }


    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        // The visitor overload for this class is picked at compile time from the type of this.
        visitor.visit(this);
    }

    @Override
    public @Nullable AcBlockLookupGrip getSameObject(@NotNull Drawing targetDrawing) {
        // No matching grip is looked up in the target drawing; null is returned for any drawing.
        return null;
    }

    @Override
    protected @NotNull AcBlockLookupGrip create(@NotNull Drawing drawingContext) {
        // Returns a new, empty grip bound to the given drawing.
        return new AcBlockLookupGrip(drawingContext);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion forVersion) {
        // Class registration is requested for every version.
        return true;
    }

    @Override
    public @NotNull EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    public @NotNull String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public @Nullable String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }
}
