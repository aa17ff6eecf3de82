/*
 * DXF object TABLECONTENT, which hands nearly all of its data to an AcDbTableContent it owns.
 * Every setGroup overload offers the group to the content first and falls back to the inherited
 * handling only when the content does not take it. Writing works the same way: the superclass
 * prepares and writes its preamble before the content does. A deep copy builds a fresh content
 * from the source's content, owned by the new object.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.table.AcDbTableContent;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * Table content object, wrapping an {@link AcDbTableContent}.
 */
public class AcTableContent extends AcObject<AcTableContent> {
    public static final String DXF_RECORD_NAME = "TABLECONTENT";
    public static final String AUTOCAD_CLASS_NAME = "AcDbTableContent";

    /**
     * Owned content, created with this object as owner and replaced rather than reused on a deep
     * copy.
     */
    private @NotNull AcDbTableContent content = new AcDbTableContent(this);

    /**
     * Package-private; create() uses it to make copies.
     */
    AcTableContent(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> srcRaw, @NotNull CloneContext context) {
        super.deepCopyFrom(srcRaw, context);
        final AcTableContent src = (AcTableContent) srcRaw;

        // Builds a separate content from the source content and the clone context, owned by this
        // copy.
        content = new AcDbTableContent(this, src.content, context);
    }

    /**
     * Returns null for every drawing, so no existing counterpart is ever reported.
     */
    @Override
    public @Nullable AcTableContent getSameObject(@NotNull Drawing dr) {
        return null;
    }

    @Override
    protected @NotNull AcTableContent create(@NotNull Drawing drawing) {
        return new AcTableContent(drawing);
    }

    /**
     * Class registration only for AutoCAD 2010 format files or newer.
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion fileVersion) {
        return fileVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2010);
    }

    // ================================================================================================================
    // DxfReadInterface implementation

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        // Short-circuit or: the superclass sees the group only when the content returns false, and
        // each overload below follows the same pattern.
        return content.setGroup(code, value, state) || super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        return content.setGroup(code, value, state) || super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
        return content.setGroup(code, value, state) || super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
        return content.setGroup(code, value, state) || super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
        return content.setGroup(code, value, state) || super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
        return content.setGroup(code, value, state) || super.setGroup(code, value, state);
    }

    // ================================================================================================================
    // AcObject implementation

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        // Superclass preparation runs first, then the content's.
        super.prepareWrite(preparator);
        content.prepareWrite(preparator);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter wr) throws AcException {
        // Writes the preamble with false; the content then writes all remaining groups.
        writePreamble(wr, false);
        content.write(wr);
    }

    @Override
    public @NotNull String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @Nullable String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        // Absence of this object is rated Venial.
        return MissingSeverity.Venial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Both the DWG and DXF flags add Text to the basic flags.
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
    }
}
