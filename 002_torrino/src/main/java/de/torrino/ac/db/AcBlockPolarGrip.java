/*
 * Represents a polar grip that adds no fields of its own to AcBlockGrip. On writing, it only
 * appends its AcDbBlockPolarGrip subclass marker after the superclass content, while reading and
 * copying stay with the superclass. The remaining overrides supply the record name, class name,
 * registration need, severity and flag sets that identify this type.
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
 * The class AcBlockPolarGrip represents a polar grip.
 */
public class AcBlockPolarGrip extends AcBlockGrip<AcBlockPolarGrip> {
    /**
     * The DXF record name.
     */
    public static final String DXF_RECORD_NAME = "BLOCKPOLARGRIP";

    /**
     * The name of the supported AutoCAD class
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockPolarGrip";

    /**
     * Creates an empty AcBlockPolarGrip inside the given {@link Drawing drawing} with it's
     * {@link #getNode() node}.
     *
     * @param drawing a drawing
     */
    public AcBlockPolarGrip(@NotNull Drawing drawing) {
        super(drawing);
    }

    public AcBlockPolarGrip(@NotNull AcEvalGraph.Node node, @NotNull String elementName) {
        super(node, elementName);
    }


    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
        // SUPER
        super.writeSubClassContent(dxfWriter);
        // Only the marker is written, so this class's section in the output holds no groups after
        // it.
        writeSubclassMarker(dxfWriter, AUTOCAD_CLASS_NAME);
    }

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        visitor.visit(this);
    }

    @Nullable
    @Override
    public AcBlockPolarGrip getSameObject(@NotNull Drawing drawing) {
        // No equivalent object is looked up in the other drawing; null is always returned.
        return null;
    }

    @NotNull
    @Override
    protected AcBlockPolarGrip create(@NotNull Drawing drawing) {
        // Gives a blank instance of this exact type, so copies keep the polar grip class.
        return new AcBlockPolarGrip(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Class registration is requested for every file version.
        return true;
    }

    @NotNull
    @Override
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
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
        // DWG and DXF output report the same NAMES flag set.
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

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }
}
