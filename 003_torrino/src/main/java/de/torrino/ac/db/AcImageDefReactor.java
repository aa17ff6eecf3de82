package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

/**
 * The link from {@link AcImageDef} to {@link AcImage} object.
 *
 */
public class AcImageDefReactor extends AcObject<AcImageDefReactor>
{
    /**
     * The AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbRasterImageDefReactor";
    /**
     * The DXF record name.
     */
    public static final String DXF_RECORD_NAME = "IMAGEDEF_REACTOR";
    /**
     * Defaults to 2 for new reactors; reading group 90 overwrites it.
     */
    private int classVersion = 2;

    /**
     * Creates a new object.
     *
     * @param drawing the parent drawing
     */
    public AcImageDefReactor(@NotNull Drawing drawing)
    {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext context)
    {
        super.deepCopyFrom(other, context);
        this.classVersion = ((AcImageDefReactor) other).classVersion;
    }

    @Override
    @Nullable
    public AcImageDefReactor getSameObject(@NotNull Drawing newDrawing)
    {
        return null;
    }

    @Override
    @NotNull
    protected AcImageDefReactor create(@NotNull Drawing drawing)
    {
        return new AcImageDefReactor(drawing);
    }

    /**
     * Returns the class version.
     *
     * @return the class version
     */
    public int getClassVersion()
    {
        return classVersion;
    }

    /**
     * Sets the class version.
     *
     * @param classVersion the class version
     */
    public void setClassVersion(int classVersion)
    {
        this.classVersion = classVersion;
    }

    /**
     * Returns the image object associated with this reactor. This is done via the {@code 330} code in DXF,
     * which means it's the owner of this object.
     *
     * @return the handle of the associated image object
     * @see AcHandledObject#getSoftHandleToOwnerObject
     */
    public AcHandle getAssociatedImageObjectHandle()
    {
        return getSoftHandleToOwnerObject();
    }

    /**
     * Sets the image object associated with this reactor. This is done via the {@code 330} code in DXF,
     * which means it's the owner of this object.
     *
     * @param imageObjectHandle the handle of the associated image object
     * @see AcHandledObject#setSoftHandleToOwnerObject
     */
    public void setAssociatedImageObjectHandle(AcHandle imageObjectHandle)
    {
        setSoftHandleToOwnerObject(imageObjectHandle);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version)
    {
        return version.isR13orNewer();
    }

    @Override
    @NotNull
    public String getDxfRecordName()
    {
        return DXF_RECORD_NAME;
    }

    @NotNull
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @NotNull
    @Override
    public String getApplicationName(@NotNull AcVersion version)
    {
        return "ISM";
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState dxfReadState) {
        switch (groupCode) {
        // inside the reactor class section, "330" repeats the handle of the associated image,
        // which is expected to be equal to the owner handle
        case 330:
            // Only inside the AcDbRasterImageDefReactor subclass section is 330 the repeated image
            // handle; elsewhere it falls through to the default case and is handled as a normal
            // owner handle.
            if (dxfReadState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
                // need to check if handle is identical with owner handle
                long hand = AcHandle.parseHandle(value);
                AcHandle oldAssociatedImageHandle = getSoftHandleToOwnerObject();
                // The repeated handle is only checked against the owner, never stored, so on a
                // mismatch the owner handle wins and reading goes on after logging.
                if (oldAssociatedImageHandle != null && hand != oldAssociatedImageHandle.getValue()) {
                    Debug.error("Owner handle and image handle differ: %0 != %1",
                            oldAssociatedImageHandle, AcHandle.toString(hand));
                }
                return true;
            }
            // otherwise, treat it normally
        default:
            return super.setGroup(groupCode, value, dxfReadState);
        }
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState dxfReadState) {
        switch (groupCode) {
        case 90:
            classVersion = value;
            return true;
        default:
            return super.setGroup(groupCode, value, dxfReadState);
        }
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
        writePreamble(dxfWriter);
        dxfWriter.writeInt32(90, this.classVersion);
        // The associated image is written as the owner handle, matching what the reader compares
        // against.
        dxfWriter.write(330, getSoftHandleToOwnerObject());
        writeEEDAndUnknownEmbeddedObjects(dxfWriter);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);
        consumer.accept(ObjectPropertyInfo.get("infIMAGEDEF_REACTORclassVersion", this.classVersion, 90));
        consumer.accept(ObjectPropertyInfo.get("infIMAGEDEF_REACTORassociatedImageObject", getSoftHandleToOwnerObject(), 330));
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags();
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }
}
