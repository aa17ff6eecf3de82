package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * Represents a place holder object. Does not carry any interesting information except for the
 * fact that it has been referred to from somewhere in the Drawing.
 */
public class AcPlaceHolder extends AcObject<AcPlaceHolder> {

    /** Name of the record in DXF files */
    public static final String DXF_RECORD_NAME = "ACDBPLACEHOLDER";

    /** AutoCAD class name of this class */
    public static final String AUTOCAD_CLASS_NAME = "AcDbPlaceHolder";

    /** Capabilities flags for this object (none) */
    static final EnumBitMask<CapabilityFlags> CAPABILITY_FLAGS = CapabilityFlags.NONE;


    // =================================================================================================================
    // --- Construction

    /**
     * Constructor with required drawing parameter.
     *
     * @param drawing the drawing
     */
    public AcPlaceHolder(@NotNull Drawing drawing) {
        super(drawing);
    }

    // =================================================================================================================
    // --- Getters and Setters

    @Nullable
    @Override
    public AcPlaceHolder getSameObject(@NotNull Drawing drawing) {
        // Always null, so no existing object is ever reused for a place holder when moving to
        // another drawing.
        return null;
    }

    @NotNull
    @Override
    protected AcPlaceHolder create(@NotNull Drawing drawing) {
        return new AcPlaceHolder(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // A class entry is needed from R13 on, but not from AutoCAD 2013 on.
        return version.isR13orNewer() && !version.isSameOrNewer(AcVersion.VERSION_ACAD_2013);
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    /**
     * Gets the basic AutoCAD class name.
     *
     * @return "AcDbPlaceHolder"
     */
    @Override
    public @Nullable String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Only the header is written, as a place holder carries no data of its own.
        writePreamble(writer, false);
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        // Marked Venial, so a missing place holder counts as a minor problem.
        return MissingSeverity.Venial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags();
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }

    @Nullable
    @Override
    public <S extends AcHandledObject<?>> S as(@NotNull Class<S> targetClass, @NotNull EnumBitMask<LookupFlags> lookupFlags) {
        // Always adds AllowFailure, so a failed conversion of a place holder is tolerated instead
        // of being treated as an error.
        return super.as(targetClass, lookupFlags.set(LookupFlags.AllowFailure));
    }

    @Override
    public boolean isPlaceHolder() {
        return true;
    }
}
