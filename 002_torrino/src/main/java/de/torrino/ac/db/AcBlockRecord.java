/*
 * Models one block table record: a link to its layout, insertion units, explodability,
 * scalability, a binary preview and an optional list of handles of the block references that
 * insert it, all tied to an associated AcBlock whose type doubles as this record's flags and whose
 * renames are mirrored here. DXF input arrives group by group through the setGroup overloads,
 * which use the read state's current class name to know when they are inside the block-refs group,
 * and write emits the same groups in a fixed order. Deep copies rebuild the layout, block and
 * reference links through the clone context's listeners, and collectProperties exposes the fields
 * for display.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * Java version of the AutoCAD class AcDbBlockRecord (BlockTableRecord).
 */
public class AcBlockRecord extends AcFlaggedTable<AcBlockRecord> {
    /**
     * The name of the block/block record for model space:
     * <pre>{@value}</pre>
     */
    public static final String NAME_MODEL_SPACE = "*Model_Space";

    /**
     * The name of the block/block record for paper space:
     * <pre>{@value}</pre>
     */
    public static final String NAME_PAPER_SPACE = "*Paper_Space";

    /**
     * This is a pseudo-AutoCAD-class-name to indicate that we're reading block references
     * when reading the DXF record.
     */
    private static final String READING_BLOCK_REFS = "InBlockRefs";

    /**
     * Name of the DXF record for this class.
     */
    public static final String DXF_RECORD_NAME = "BLOCK_RECORD";

    /**
     * Name of the DWG property that holds a reference to the block record.
     */
    public static final String PROPERTY_BLOCK_RECORD = "AC.BLOCK_RECORD";

    /**
     * AutoCAD class name for this class.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockTableRecord";

    /**
     * DXF tag for the start of the block refs (virtual tag)
     */
    public static final String BLKREFS_START_TAG = "{BLKREFS";
    /**
     * DXF tag for the end of the block refs (virtual tag)
     */
    public static final String BLKREFS_END_TAG = "}";

    /**
     * Filled during DXF reading only after the handle from group 340 resolves, and written back as
     * a group 340 handle.
     */
    private AcLayout layout;
    @NotNull
    private BlockUnits insertionUnits;
    private boolean explodable;
    @NotNull
    private BlockScalability scalability;
    /**
     * Raw preview bytes, built up across every group 310 chunk; setPreview and getPreview copy the
     * array in and out, so callers never share it.
     */
    private byte[] preview;
    /**
     * Null means there is no block-refs group at all; write emits the group only when this is
     * non-null, and removeInsertion resets it to null once the last handle is gone.
     */
    private List<AcHandle> blockRefs = null;
    /**
     * When set, this block's type serves as the record's flags and its renames are copied into
     * this record's name.
     */
    private AcBlock associatedBlock;

    /**
     * Links both directions: the block is owned by this record, and setAssociatedBlock also adopts
     * the block's name and listens for later renames.
     */
    public AcBlockRecord(@NotNull AcBlock block) {
        this(block.getDrawing());
        block.setOwner(this);
        setName(block.getName());
        setAssociatedBlock(block);
        block.setAssociatedBlockRecord(this);
    }

    AcBlockRecord(@NotNull String name, @NotNull Drawing drawing) {
        this(drawing);
        setName(name);
    }

    /**
     * Defaults used until DXF groups 70, 280 and 281 or the setters supply other values.
     */
    AcBlockRecord(@NotNull Drawing drawing) {
        super(drawing);
        explodable = true;
        insertionUnits = BlockUnits.Unitless;
        scalability = BlockScalability.Unrestricted;
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(original, cloneContext);
        final AcBlockRecord src = (AcBlockRecord) original;

        // The callback reassigns the field if the layout's clone becomes available only after this
        // call returns.
        layout = getDeepCloneOf(src.layout, cloneContext, CloneContext.CloneCreation.SeparateCreate, result -> layout = result);
        insertionUnits = src.insertionUnits;
        explodable = src.explodable;
        scalability = src.scalability;
        preview = copy(src.preview);
        // The new list starts empty and is filled only when the clone context reports a clone for
        // each source handle, passing DontCreate, so it can end up shorter than the source list.
        if (src.blockRefs != null) {
            blockRefs = new ArrayList<>(src.blockRefs.size());
            for (AcHandle iRef : src.blockRefs) {
                cloneContext.addCloneListener(
                        iRef,
                        CloneContext.CloneCreation.DontCreate,
                        (orig, clone) -> blockRefs.add(clone)
                );
            }
        }
        // Uses SharedCreate for the block, while the layout above uses SeparateCreate.
        associatedBlock = getDeepCloneOf(
                src.associatedBlock, cloneContext, CloneContext.CloneCreation.SharedCreate,
                result -> associatedBlock = result
        );
    }

    @Override
    @Nullable
    public AcBlockRecord getSameObject(@NotNull Drawing drawing) {
        // Across drawings only model space and paper space have a counterpart, found by their
        // fixed names; any other record yields null.
        if (drawing == getDrawing()) return this;
        if (isModelSpaceBlockRecord()) return drawing.getBlockRecord(NAME_MODEL_SPACE);
        if (isPaperSpaceBlockRecord()) return drawing.getBlockRecord(NAME_PAPER_SPACE);
        return null;
    }

    @Override
    @NotNull
    protected AcBlockRecord create(@NotNull Drawing drawing) {
        return new AcBlockRecord(drawing);
    }

    @Override
    @NotNull
    public EnumBitMask<TableFlags> getFlags() {
        // Flags live on the associated block when there is one, so getFlags and setFlags must both
        // delegate to it.
        return (associatedBlock != null) ? associatedBlock.getType() : super.getFlags();
    }

    @Override
    public void setFlags(@NotNull EnumBitMask<TableFlags> flags) {
        if (associatedBlock != null) {
            associatedBlock.setType(flags);
        } else {
            super.setFlags(flags);
        }
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState readState) {
        switch (code) {
            case 70:
                // The current value is passed as the fallback for a group value fromInternal
                // cannot map.
                insertionUnits = BlockUnits.fromInternal(value, insertionUnits);
                break;
            case 280:
                // Any nonzero value counts as explodable, e.g. 1 or 2 both give true.
                explodable = value != 0;
                break;
            case 281:
                scalability = BlockScalability.fromInternal(value, scalability);
                break;
            default:
                return super.setGroup(code, value, readState);
        }
        return true;
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState readState) {
        switch (code) {
            case 310:
                preview = addBinaryData(preview, value);
                break;
            default:
                return super.setGroup(code, value, readState);
        }
        return true;
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState readState) {
        switch (code) {
            // Group 102 opens the block-refs group only when the current class is this record's
            // class and the value is the start tag; switching the read state to the pseudo class
            // then lets group 331 values be taken as references. The end tag is accepted only in
            // that state and restores the class; any other 102 value falls to the superclass.
            case 102:
                // TODO: Remove special n-depth processing/realize in DxfReadState!
                if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass()) && BLKREFS_START_TAG.equals(value)) {
                    readState.setCurrentAutocadClass(READING_BLOCK_REFS);
                    blockRefs = new ArrayList<>();
                    return true;
                }
                if (READING_BLOCK_REFS.equals(readState.getCurrentAutocadClass()) && BLKREFS_END_TAG.equals(value)) {
                    readState.setCurrentAutocadClass(AUTOCAD_CLASS_NAME);
                    return true;
                }
                break;
            case 340:
                // A zero handle means no layout: no resolver is registered and the field keeps its
                // value, yet the group still counts as consumed.
                Long handle = AcHandle.parseHandle(value);
                if (handle != 0) {
                    readState.addHandleResolver(handle, handle1 -> layout = handle1.getObjectAs(AcLayout.class));
                }
                return true;
            case 331:
                // Only inside the block-refs group is 331 handled here; outside it the switch
                // falls through to the superclass.
                if (READING_BLOCK_REFS.equals(readState.getCurrentAutocadClass())) {
                    // TODO: Resolve this to whatever?
                    Long blockRef = AcHandle.parseHandle(value);
                    if (blockRef != 0) {
                        // Handles are appended when their resolver runs, so the list's order
                        // follows resolution.
                        readState.addHandleResolver(blockRef, handle1 -> blockRefs.add(handle1));
                    }
                    return true;
                }
        }
        return super.setGroup(code, value, readState);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
        // Writes the layout handle, then units, explodability and scalability only for AutoCAD
        // 2007 or newer, then preview, then the block-refs group, and finally extended data.
        writePreamble(dxfWriter, false);
        dxfWriter.writeHandle(340, layout, false);
        if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
            dxfWriter.writeInt16(70, insertionUnits.getInternalValue());
            dxfWriter.write(280, explodable);
            dxfWriter.writeInt16(281, scalability.ordinal());
        }
        dxfWriter.write(310, preview, null);
        if (blockRefs != null) {
            dxfWriter.write(102, BLKREFS_START_TAG);
            for (AcHandle iRef : blockRefs) {
                dxfWriter.write(331, iRef);
            }
            dxfWriter.write(102, BLKREFS_END_TAG);
        }

        writeEEDAndUnknownEmbeddedObjects(dxfWriter);
    }

    @Nullable
    public AcLayout getLayout() {
        return layout;
    }

    public void setLayout(@Nullable AcLayout layout) {
        // Does nothing when the same layout is set again; a change fires an event with old and new
        // values, and a non-null layout is added to the drawing's layouts only while this record
        // is active. Clearing it never removes the old layout from that collection.
        if (layout != this.layout) {
            AcLayout oldLayout = this.layout;
            this.layout = layout;
            firePropertyChange("AC.LAYOUT", oldLayout, this.layout);
            if (this.layout != null && isActive()) getDrawing().getLayouts().add(this.layout);
        }
    }

    @Override
    public void setName(@NotNull String name) {
        // TODO: What about the "clash logic" here?
        if (!name.equals(getName())) {
            super.setName(name);
            AcBlock block = getAssociatedBlock();
            if (block != null) block.setBlockName(name);
        }
    }

    @Nullable
    public byte[] getPreview() {
        // Returns a copy, so changes to the result do not reach the stored preview.
        if (preview == null) return null;
        byte[] result = new byte[preview.length];
        System.arraycopy(preview, 0, result, 0, result.length);
        return result;
    }

    /**
     * This function gives you a BufferedImage object read from the preview data.
     *
     * @return the preview data as BufferedImage
     */
    @Nullable
    public BufferedImage getPreviewImage() {
        // The preview is kept without the 14-byte bitmap file header, so one is built in front of
        // the data before handing it to ImageIO.
        if (preview == null) return null;
        // prepend a bitmap header so Java will read the image
        byte[] fileData = new byte[preview.length + 0x0e];
        // The bitmap header
        fileData[0] = 'B';
        fileData[1] = 'M';
        // The file size
        fileData[2] = (byte) (fileData.length & 0xff);
        fileData[3] = (byte) ((fileData.length >>> (8)) & 0xff);
        fileData[4] = (byte) ((fileData.length >>> (16)) & 0xff);
        fileData[5] = (byte) ((fileData.length >>> (24)) & 0xff);
        // Some reserved fields
        fileData[6] = 0;
        fileData[7] = 0;
        fileData[8] = 0;
        fileData[9] = 0;
        // offset of image data in that "file", 0x436:
        fileData[0xa] = 0x36;
        fileData[0xb] = 4;
        fileData[0xc] = 0;
        fileData[0xd] = 0;
        // Copy the binary DIB image
        System.arraycopy(preview, 0, fileData, 0x0e, preview.length);
        // We have all data in the Windows bitmap format in "fileData",
        // lets check if it works!
        try {
            // Null comes back when no reader accepts the data; a read error is logged and also
            // gives null.
            return ImageIO.read(new ByteArrayInputStream(fileData));
        } catch (IOException e) {
            Debug.error("Couldn't read BMP data!");
            Debug.error(e);
            return null;
        }
    }

    public void setPreview(byte[] preview) {
        // Null clears the preview; otherwise the array is copied so the caller keeps its own.
        if (preview == null) {
            this.preview = null;
        } else {
            this.preview = new byte[preview.length];
            System.arraycopy(preview, 0, this.preview, 0, preview.length);
        }
    }

    @NotNull
    public BlockUnits getInsertionUnits() {
        return insertionUnits;
    }

    public void setInsertionUnits(@NotNull BlockUnits insertionUnits) {
        this.insertionUnits = insertionUnits;
    }

    public boolean isExplodable() {
        return explodable;
    }

    public void setExplodable(boolean explodable) {
        this.explodable = explodable;
    }

    @NotNull
    public BlockScalability getScalability() {
        return scalability;
    }

    public void setScalability(@NotNull BlockScalability scalability) {
        this.scalability = scalability;
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    /**
     * Get the main AutoCAD class name
     *
     * @return the AutoCAD class name
     */
    @Override
    @NotNull
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    protected AcBlockRecord createAndRegisterDeepClone(@NotNull CloneContext cloneContext, @NotNull Drawing forDrawing) {
        // Builds and adds a clone to the target drawing's table only when the context has none
        // yet, then returns whatever the context holds, so a repeated call reuses the first clone.
        if (cloneContext.getRegisteredClone(this) == null) {
            forDrawing.addTableEntry(getDeepClone(cloneContext));
        }
        return cloneContext.getRegisteredClone(this);
    }

    @Override
    public void addToCollector(@NotNull AcTableEntryCollector collector) {
        collector.addTableEntry(this);
    }

    @Override
    public boolean removeFromCollector(@NotNull AcTableEntryCollector collector) {
        return collector.removeTableEntry(this);
    }

    public boolean isModelSpaceBlockRecord() {
        // Comparison ignores case, so a record named "*MODEL_SPACE" also matches.
        return NAME_MODEL_SPACE.equalsIgnoreCase(getName());
    }

    public boolean isPaperSpaceBlockRecord() {
        return NAME_PAPER_SPACE.equalsIgnoreCase(getName());
    }

    /**
     * Gets the anonymous block associated with this block record.
     *
     * @return the anonymous block for this block record or {@code null}
     */
    @Nullable
    public AcBlock getAssociatedBlock() {
        return associatedBlock;
    }

    /**
     * Sets the associated anonymous block for this block record.
     *
     * @param block anonymous block
     */
    final void setAssociatedBlock(@NotNull AcBlock block) {
        // Each call adds another name listener to the given block; none are removed.
        associatedBlock = block;
        setName(block.getName());
        block.addNameChangeListener(event -> setName((String) event.getNewValue()));
    }

    @Nullable
    public AcSortentsTable getSortedEntitiesTable() {
        AcDictionary extensionDictionary = getExtensionDictionary();
        return extensionDictionary != null ? extensionDictionary.getObjectAs("ACAD_SORTENTS", AcSortentsTable.class) : null;
    }

    void addInsertion(@NotNull AcHandledObject<?> ref) {
        // The list is created lazily on the first insertion.
        if (blockRefs == null) blockRefs = new LinkedList<>();
        blockRefs.add(ref.getHandle());
    }

    boolean removeInsertion(@NotNull AcHandledObject<?> ref) {
        // Returns true whenever a list exists, even if the handle was not in it; false only when
        // there is no list. An emptied list becomes null so write omits the group.
        if (blockRefs != null) {
            if (blockRefs.remove(ref.getHandle())) {
                if (blockRefs.isEmpty()) blockRefs = null;
            }
            return true;
        }
        return false;
    }

    // ===============================================================================================================
    // 'PropertyOwner' implementation

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);

        // The associated block is located in our own drawing ...
        AcBlock associatedBlock = getDrawing().getBlock(getName());
        if (associatedBlock != null) {
            consumer.accept(ObjectPropertyInfo.get("infBLOCK_RECORDassocBlock",
                    associatedBlock,
                    associatedBlock));
        }
        if (layout != null) {
            consumer.accept(ObjectPropertyInfo.get("infBLOCK_RECORDlayout",
                    layout.getName(),
                    layout,
                    340));
        }
        // The image is rebuilt from the preview bytes on each call.
        BufferedImage previewImage = getPreviewImage();
        if (previewImage != null) {
            consumer.accept(ObjectPropertyInfo.get("infBLOCK_RECORDpreview",
                    previewImage,
                    new int[]{310}));
        }
        // Same version gate as write, so these properties appear only when they would be written.
        if (this.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
            consumer.accept(ObjectPropertyInfo.get("infBLOCK_RECORDinsertionUnits",
                    insertionUnits,
                    new int[]{70}));
            consumer.accept(ObjectPropertyInfo.get("infBLOCK_RECORDexplodability",
                    explodable,
                    280));
            consumer.accept(ObjectPropertyInfo.get("infBLOCK_RECORDscalability",
                    scalability,
                    new int[]{281}));
        }
        if (blockRefs != null) {
            // Each reference gets its position in the list, starting at 0.
            int idx = 0;
            for (AcHandle ref : blockRefs) {
                consumer.accept(ObjectPropertyInfo.get("infBLOCK_RECORDblockRef",
                        new Object[]{idx++},
                        ref,
                        ref.getObject(),
                        new int[]{331}));
            }
        }
    }

    @Override
    @NotNull
    public NamedObject.ClashStatus checkClash() {
        // A name counts as clashing only when the VPORT table already holds it as a key.
        return isClashing(getName()) ? NamedObject.ClashStatus.ForbiddenClash : NamedObject.ClashStatus.NoClash;
    }

    @Override
    public boolean isClashing(@NotNull String newName) {
        return getDrawing().getTables().getTableVPORT().containsKey(newName);
    }

    @Override
    @NotNull
    public NameClashResolver.ResolveResult checkAndResolveNameClash(@NotNull NameClashResolver nameClashResolver) {
        return nameClashResolver.resolve(this);
    }

    /**
     * If an associated block already exists, it is returned, else it is created.
     * <i>This does not work for model/paper space block records!</i>
     *
     * @return the associated block
     */
    @NotNull
    AcBlock makeAssociatedBlock() {
        if (associatedBlock != null) {
            if (isModelSpaceBlockRecord() || isPaperSpaceBlockRecord()) {
                return associatedBlock;
            }
            throw new AcInternalException("Don't call this method on model or paper space block!");
        } else {
            // Creates a block owned by this record and registers it in the drawing's block
            // collection, creating that collection if required.
            associatedBlock = new AcBlock(this);
            getDrawing().requireBlocks().addBlock(associatedBlock);
            return associatedBlock;
        }
    }


    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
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

    @Override
    protected void collectReferences(@NotNull HandleCollector collector) {
        super.collectReferences(collector);
        collector.add(layout);
        // Both the layout and every block-ref handle count as references of this record.
        collector.addHandles(blockRefs);
    }

    @Override
    @Nullable
    public <S extends AcHandledObject<?>> S as(@NotNull Class<S> type, @NotNull EnumBitMask<LookupFlags> flags) {
        // Check for myself
        EnumBitMask<LookupFlags> flags4Super = flags.set(LookupFlags.AllowFailure);
        S s = super.as(type, flags4Super);
        if (s != null) return s;
        // Check for associated block
        if (associatedBlock != null && type.isAssignableFrom(AcBlock.class)) {
            s = associatedBlock.as(type, flags4Super);
            if (s != null) return s;
        }
        // Not found ...
        if (!flags.isSet(LookupFlags.AllowFailure)) AcDbBridge.BRIDGE.warnFailedLookup(getHandle(), type);
        return null;
    }

}
