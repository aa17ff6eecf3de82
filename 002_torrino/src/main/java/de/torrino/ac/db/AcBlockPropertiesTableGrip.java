/*
 * Represents a properties-table grip in a dynamic block with no fields of its own beyond
 * AcBlockGrip. It supplies its record and class names, visitor dispatch, a factory and fixed flag
 * answers, and its DXF output is the base grip content alone.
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
 * Dynamic block <code>AcBlockPropertiesTableGrip</code> entry.
 */
public class AcBlockPropertiesTableGrip
    extends AcBlockGrip<AcBlockPropertiesTableGrip>
{
    public static final String DXF_RECORD_NAME = "BLOCKPROPERTIESTABLEGRIP";
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockPropertiesTableGrip";

    public AcBlockPropertiesTableGrip(@NotNull Drawing drawing) {
        super(drawing);
    }

    public AcBlockPropertiesTableGrip(@NotNull AcEvalGraph.Node evalGraph, @NotNull String auxiliaryKey) {
        super(evalGraph, auxiliaryKey);
    }

    // =========================================================================
    // AcDxfWriting Interface
    // =========================================================================

    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
        // Writes only the base grip content; no subclass marker or group is added here.
        super.writeSubClassContent(dxfWriter);
    }

    // =========================================================================
    // AcEvalNode interface
    //
    // =========================================================================

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        visitor.visit(this);
    }

    // =========================================================================
    // AcHandledObject interface
    //
    // =========================================================================

    @Nullable
    @Override
    public AcBlockPropertiesTableGrip getSameObject(@NotNull Drawing otherDrawing) {
        // Returns null for every drawing.
        return null;
    }
    // =========================================================================
    // AbstractAutocadPersistentObject abstract methods
    //
    // =========================================================================

    @Override
    @NotNull
    protected AcBlockPropertiesTableGrip create(@NotNull Drawing dwg) {
        // Factory for a fresh instance in the given drawing.
        return new AcBlockPropertiesTableGrip(dwg);
    }

    /**
     * Returns true for every version.
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // All versions
        return true;
    }

    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        // Shares the capability flags on AcEvalGraph and reports Venial severity and name leaks
        // for DWG and DXF.
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.NAMES;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES;
    }

    @NotNull
    @Override
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

}
