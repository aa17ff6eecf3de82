/*
 * An OLE frame entity adds no fields of its own over the common OLE data and writes no redundant
 * data. It asks for a class register only when the target version is older than AutoCAD 2000, and
 * otherwise reports the same severity and privacy flags as the OLE 2 frame.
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
 * 2D  Entity. Represents an embedded OLE object prior to Acad 2000
 */
public class AcOleFrame extends AcOleBase<AcOleFrame> {

    public static final String ENTITY_TYPE = "OLEFRAME";
    public static final String AUTOCAD_CLASS_NAME = "AcDbOleFrame";

    protected AcOleFrame(@NotNull final Drawing drawing) {
        super(drawing);
    }

    @Override
    @NotNull
    protected AcOleFrame create(@NotNull final Drawing drawing) {
        // Returns a fresh frame of this class in the given drawing.
        return new AcOleFrame(drawing);
    }

    @Override
    protected void writeRedundantData(@NotNull final ExtendedDxfWriter out) throws AcException {
        // no data
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion autoCadVersion) {
        // isSameOrNewer decides the result: for VERSION_ACAD_2000 or any newer version it is
        // false, and for any older version it is true.
        return !autoCadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2000);
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public <S> void convert(@NotNull final AcConverter<S> converter, final S source) {
        converter.convert(this, source);
    }

    @Nullable
    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_OLE2FRAME;
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        // Substantial severity and the full privacy leak flag set below match the OLE 2 frame.
        return MissingSeverity.Substantial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.ALL;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.ALL;
    }

}
