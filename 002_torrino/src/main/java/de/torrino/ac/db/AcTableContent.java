/*
 * Stores table cell data by handing almost all work to an AcDbTableContent that is created with
 * this object as its owner. Each DXF group is offered to the content first and reaches the base
 * object only when the content rejects it. Reference collection and write preparation run on the
 * base object first and then on the content. Writing emits the preamble and then the content's
 * groups.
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
 * Serves as the data storage mechanism for table cells
 *
 */
public class AcTableContent extends AcObject<AcTableContent> {

    public static final String DXF_RECORD_NAME = "TABLECONTENT";

    public final static String AUTOCAD_CLASS_NAME = "AcDbTableContent";

    @NotNull
    private AcDbTableContent content;

    public AcTableContent(@NotNull Drawing drawing) {
        super(drawing);
        // The content receives this object, so it refers back to its owner.
        content = new AcDbTableContent(this);
    }

    @NotNull
    public AcDbTableContent getContent() {
        return content;
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext context) {
        super.deepCopyFrom(original, context);
        final AcTableContent temp = (AcTableContent) original;
        // Builds a new content from the original's content and the clone context, instead of
        // sharing the original's instance.
        this.content = new AcDbTableContent(this, temp.content, context);
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector handleCollector) {
        super.collectReferences(handleCollector);
        this.content.collectReferences(handleCollector);
    }

    @Nullable
    @Override
    public AcTableContent getSameObject(@NotNull Drawing drawing) {
        // Always reports that no matching object exists in the given drawing.
        return null;
    }

    @Override
    @NotNull
    protected AcTableContent create(@NotNull Drawing drawing) {
        return new AcTableContent(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // A class registration is needed only for the 2010 format and newer.
        return version.isSameOrNewer(AcVersion.VERSION_ACAD_2010);
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        // Because || short-circuits, the base class sees a group only when the content returned
        // false for it. The same holds for every setGroup overload below.
        return this.content.setGroup(code, value, state) || super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        return this.content.setGroup(code, value, state) || super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
        return this.content.setGroup(code, value, state) || super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
        return this.content.setGroup(code, value, state) || super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
        return this.content.setGroup(code, value, state) || super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
        return this.content.setGroup(code, value, state) || super.setGroup(code, value, state);
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        super.prepareWrite(preparator);
        this.content.prepareWrite(preparator);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // The preamble is written with false, and the content then writes all of its own groups.
        writePreamble(writer, false);
        this.content.write(writer);
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Both the DWG and the DXF variants add the Text flag to the basic flags.
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
    }

}
