/*
 * Represents a block reference entity that can carry a binary payload and a link to a viewport on
 * top of the inherited block insertion data. During reading, group 160 announces the payload
 * length and registers a finish-read resolver keyed BINARY_310 that later hands the assembled
 * bytes to setData. Writing puts the length and bytes into the preamble, then the block name,
 * insertion point, scales and rotation. Copying clones the payload and rebinds the viewport once
 * its copy's handle is known. Bounds come from the referenced block placed by this reference's
 * insertion transformation.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt64Group;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.generics.Types;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

/**
 * An {@code IDBLOCKREFERENCE} storage.
 */
public class AcIdBlockReference extends AcBlockReference<AcIdBlockReference> {

    /** The entity type */
    public static final String ENTITY_TYPE = "ACIDBLOCKREFERENCE";
    /** The AutoCAD class name */
    public static final String AUTOCAD_CLASS_NAME = "AcIdBlockReference";

    /** Binary data */
    @NotNull
    private byte[] binaryData = Empty.BYTE_ARRAY;

    /** Viewport */
    @Nullable
    private AcViewport viewport;

    /**
     * Constructor for use from creation in {@link Drawing}.
     *
     * @param target The drawing this block reference belongs to
     */
    public AcIdBlockReference(@NotNull final Drawing target) {
        super(target);
    }

    public AcIdBlockReference(@NotNull final AcBlock block) {
        super(block);
    }

    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext context) {
        super.deepCopyFrom(source, context);
        final AcIdBlockReference copyFrom = (AcIdBlockReference) source;
        // The payload is cloned so the copy owns its bytes.
        this.binaryData = copyFrom.binaryData.clone();
        if (copyFrom.viewport != null) {
            // The viewport's copy may not exist yet, so a listener assigns it once the copied
            // handle is available; if the listener never runs, the field stays null.
            context.addCloneListener(copyFrom.viewport.getHandle(), CloneContext.CloneCreation.SharedCreate,
                    (originalHandle, copiedHandle) -> {
                        this.viewport = copiedHandle.getObjectAs(AcViewport.class);
                    });
        }
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector target) {
        super.collectReferences(target);
        target.add(this.viewport);
    }

    @Override
    @NotNull
    protected AcIdBlockReference create(@NotNull final Drawing target) {
        return new AcIdBlockReference(target);
    }

    /**
     * Returns the binary data.
     *
     * @return the binary data, maybe zero length, at least it is not {@code null}
     * @see #setBinaryData(byte[])
     */
    @NotNull
    public byte[] getBinaryData() {
        // A zero-length array has no elements to change and is returned as is; any other array is
        // cloned so callers cannot alter the stored bytes.
        return this.binaryData.length == 0 ? this.binaryData : this.binaryData.clone();
    }

    /**
     * Sets the binary data.
     * Check if you want to link an {@link AcEmbeddedObject} instead!
     *
     * @param binaryData an optional array of bytes
     * @see #getBinaryData()
     */
    public void setBinaryData(@NotNull final byte[] binaryData) {
        // Non-empty input is cloned so later changes to the caller's array do not reach this
        // reference.
        this.binaryData = binaryData.length == 0 ? binaryData : binaryData.clone();
    }

    @Nullable
    public AcViewport getViewport() {
        return this.viewport;
    }

    public void setViewport(@Nullable final AcViewport viewport) {
        this.viewport = viewport;
    }

    @Override
    public boolean setGroup(final short groupCode, final long value, @NotNull final DxfReadState state) {
        // Only group 160 is handled here; any other long-valued group returns false and is not
        // passed to the superclass.
        switch (groupCode) {
            case 160: {
                // Byte length of the following 310 binary data
                if (value > Integer.MAX_VALUE) {
                    // A length beyond int range cannot be an array size, so the group is refused.
                    return false;
                }
                final int expectedLength = (int) value;
                state.addFinishReadResolver(this,"BINARY_310", new AcFileObject.BinaryDataReader<AcIdBlockReference>(this, expectedLength) {
                    @Override
                    protected void setData(@NotNull final AcIdBlockReference owner, final byte[] binaryData) {
                        // The reader hands over the assembled bytes, and they are stored without
                        // another copy.
                        owner.binaryData = binaryData;
                    }
                });
                return true;
            }
        }

        return false;
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
        // Before R13 nothing at all is written, only an error is logged.
        if (!getVersion().isR13orNewer()) {
            Debug.error("Cannot write " + ENTITY_TYPE + " for pre-R13 version!");
            return;
        }

        if (this.binaryData.length > 0) {
            // The length (160) and bytes (310) go into the preamble, ahead of the block data,
            // under the same codes that setGroup reads back.
            final DxfGroup dataLengthGroup = new DxfInt64Group((short) 160, this.binaryData.length);
            final DxfGroup dataGroup = new DxfByteArrayGroup((short) 310, this.binaryData);
            writePreamble(writer, AUTOCAD_CLASS_NAME, Types.asList(dataLengthGroup, dataGroup));
        } else {
            writePreamble(writer, AUTOCAD_CLASS_NAME);
        }

        final AcBlock block = getBlock();
        if (block != null) {
            // Without a block, the name group is left out.
            writer.write(2, block.getName());
        }

        writer.write(10, getInsertPoint());
        // Each scale passes 1.0 as its default value, and the rotation passes 0.0.
        writer.writeFloat(41, getScaleX(), 1.0);
        writer.writeFloat(42, getScaleY(), 1.0);
        writer.writeFloat(43, getScaleZ(), 1.0);
        writer.write(50, getRotation(), 0.0);

        writeUpward(writer);
        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_ACIDBLOCKREFERENCE;
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo, @NotNull RayBoundsHandling handling, boolean previewOnly) {
        AcBlock block = getBlock();
        if (block != null) {
            // The block is measured through the caller's transformation multiplied by this
            // reference's insertion transformation; a reference without a block adds nothing to
            // the bounds.
            block.addBounds(bounds, trafo.mult(getBlockInsertionTransformation()), handling, previewOnly);
        }
    }

    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion version) {
        // Class registration is needed only for R13 and newer, the same versions that write
        // accepts.
        return version.isR13orNewer();
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public <U> void convert(@NotNull final AcConverter<U> converter, final U argument) {
        converter.convert(this, argument);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> target) {
        super.collectProperties(target);
        target.accept(ObjectPropertyInfo.get("infViewport", viewport, viewport));
    }
}
