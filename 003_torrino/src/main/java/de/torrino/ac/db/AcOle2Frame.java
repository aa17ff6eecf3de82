/*
 * An OLE 2 frame entity adds two values to the common OLE data: the object type from group 71 and
 * a paper space flag from group 72. On reading it accepts but drops the corner coordinate groups.
 * It writes those redundant values back only when the frame has internal data. It always asks for
 * a class register and returns every privacy leak flag for both DWG and DXF.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * 2D  Entity. Represents an embedded OLE 2.0 object.
 */
public class AcOle2Frame extends AcOleBase<AcOle2Frame> {

    public static final String ENTITY_TYPE = "OLE2FRAME";
    public static final String AUTOCAD_CLASS_NAME = "AcDbOle2Frame";

    /**
     * Named values for the group 71 object type.
     */
    public static final short TYPE_UNKNOWN = 0;
    public static final short TYPE_LINKED = 1;
    public static final short TYPE_EMBEDDED = 2;
    public static final short TYPE_STATIC = 3;

    /**
     * Group 71: the OLE object type.
     */
    private int oleObjectType;

    /**
     * Group 72: whether this frame is in paper space.
     */
    private boolean inPaperSpace;

    protected AcOle2Frame(@NotNull final Drawing drawing) {
        super(drawing);
    }

    @Override
    @NotNull
    protected AcOle2Frame create(@NotNull final Drawing drawing) {
        // Returns a fresh frame of this exact class bound to the given drawing.
        return new AcOle2Frame(drawing);
    }

    /**
     * The OLE object type.
     *
     * @return the OLE object type
     */
    public int getOleObjectType() {
        return oleObjectType;
    }

    @Override
    public boolean isInPaperSpace() {
        return inPaperSpace;
    }

    @Override
    public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState readState) {
        switch (groupCode) {
            case 71:
                oleObjectType = value;
                return true;
            case 72:
                // Any nonzero value puts the frame in paper space, and 0 leaves it in model space.
                inPaperSpace = value != 0;
                return true;
            default:
                return super.setGroup(groupCode, value, readState);
        }
    }

    @Override
    public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState readState) {
        switch (groupCode) {
            // Codes 10/20/30 and 11/21/31 are the X, Y and Z of the two corners. Returning true
            // keeps them from reaching the superclass, so reading them changes nothing here.
            case 10:
            case 11:
            case 20:
            case 21:
            case 30:
            case 31:
                // the redundant corner points are accepted but ignored
                return true;
            default:
                return super.setGroup(groupCode, value, readState);
        }
    }

    @Override
    protected void writeRedundantData(@NotNull final ExtendedDxfWriter out) throws AcException {
        // Without internal data nothing at all is written here. With it, the application name
        // comes first, then the upper left and lower right corners from the base class, then
        // groups 71 and 72.
        if (hasInternalData()) {
            out.write(3, getApplication());

            out.write(10, getUpperLeft());
            out.write(11, getLowerRight());

            out.writeInt16(71, oleObjectType);
            out.write(72, inPaperSpace);
        }
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion autoCadVersion) {
        // True for every version, unlike the plain OLE frame, which asks only below AutoCAD 2000.
        return true;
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
