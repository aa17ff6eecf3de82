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

import java.util.LinkedList;
import java.util.List;

/**
 * (Partial) representation of the {@code AcDbLayerIndex} object.
 *
 */
public class AcLayerIndex extends AcIndex<AcLayerIndex> {
    /**
     * The DXF record name of the object: {@value}.
     */
    public static final String DXF_RECORD_NAME = "LAYER_INDEX";
    /**
     * The name of the AutoCAD class: {@value}.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbIndex";

    /**
     * The list of index entries.
     */
    @SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "CanBeFinal"})
    @NotNull
    private final List<IndexEntry> entries = new LinkedList<>();

    /**
     * Summary data on a layer (entry).
     *
     */
    public static class IndexEntry {
        /**
         * The layer name.
         */
        @NotNull
        private String layerName;
        /**
         * The ID buffer.
         */
        private AcIdBuffer idBuffer;
        /**
         * The size of the ID buffer (may be larger because of reusage).
         * I.e. the number of drawing objects on the layer.
         */
        private int bufferCount;

        /**
         * Creates an index entry for a layer.
         *
         * @param layer          the layer.
         * @param idBuffer       the id-buffer containing references
         *                       to all objects on the layer
         * @param bufferCount    the size of the id-buffer which may be
         *                       larger than the size of objects on the layer
         *                       because of reusages
         */
        public IndexEntry(@NotNull AcLayer layer, @NotNull AcIdBuffer idBuffer, int bufferCount) {
            layerName = layer.getName();
            this.idBuffer = idBuffer;
            this.bufferCount = bufferCount;
        }

        /**
         * Creates an index entry for a layer.
         *
         * @param layer          the layer.
         * @param idBuffer       the id-buffer containing references
         *                       to all objects on the layer
         */
        public IndexEntry(@NotNull AcLayer layer, @NotNull AcIdBuffer idBuffer) {
            // The count defaults to the buffer size. Use the three-argument constructor when reuse
            // makes the buffer larger than the number of objects on the layer.
            this(layer, idBuffer, idBuffer.size());
        }

        /**
         * Deep Clone copy constructor.
         * @param proto      prototype
         * @param context    the clone context
         */
        private IndexEntry(@NotNull final IndexEntry proto, @NotNull final CloneContext context) {
            layerName = proto.getLayerName();
            bufferCount = proto.bufferCount;

            // The buffer is cloned as a separate object. The listener sets idBuffer once that copy
            // exists, so until then the cloned entry's buffer is null.
            if (proto.idBuffer != null) {
                context.addCloneListener(proto.idBuffer.getHandle(),
                    CloneContext.CloneCreation.SeparateCreate,
                    (oH, nH) -> idBuffer = nH.getObjectAs(AcIdBuffer.class));
            }
        }
        
        /**
         * Constructor for DXF parsing.
         *
         * @param layerName   the layer name
         */
        private IndexEntry(@NotNull String layerName) {
            // Buffer and count stay unset (null and 0) until groups 360 and 90 are read.
            this.layerName = layerName;
        }

        /**
         * The the layer name of the entry.
         *
         * @return the layer name of the entry.
         */
        @NotNull
        public String getLayerName() {
            return layerName;
        }

        void setLayerName(@NotNull String layerName) {
            this.layerName = layerName;
        }

        /**
         * Returns the buffer count.
         *
         * @return the buffer count
         */
        public int getBufferCount() {
            return bufferCount;
        }

        private void setBufferCount(int bufferCount) {
            this.bufferCount = bufferCount;
        }

        /**
         * Returns the ID-Buffer for the layer.
         *
         * @return the ID-Buffer for the layer.
         */
        @Nullable
        public AcIdBuffer getIdBuffer() {
            return idBuffer;
        }

        private void setIdBuffer(@NotNull AcIdBuffer idBuffer) {
            this.idBuffer = idBuffer;
        }
    }


    /**
     * Constructs an {@link AcLayerIndex}.
     *
     * @param drawing the drawing the {@link AcLayerIndex} is
     *               associated with when added to
     */
    public AcLayerIndex(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull final CloneContext context) {
        super.deepCopyFrom(source, context);

        final AcLayerIndex src = (AcLayerIndex) source;

        // Create deep copies
        for (IndexEntry entry : src.entries) {
            // Entries are copied in source order, which write() keeps in its output.
            entries.add(new IndexEntry(entry, context));
        }
    }

    @Override
    @Nullable
    public AcLayerIndex getSameObject(@NotNull Drawing drawing) {
        // Always null, so a layer index in another drawing is never treated as the same object.
        return null;
    }

    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion version) {
        return version.isR13orNewer();
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    @NotNull
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    protected AcLayerIndex create(@NotNull Drawing drawing) {
        return new AcLayerIndex(drawing);
    }

    @Override
    public boolean setGroup(final short dxfGroup, final int value, @NotNull DxfReadState ls) {
        // Only groups inside the AcDbIndex subclass section are interpreted here. Every value is
        // still passed on to the superclass.
        if (AUTOCAD_CLASS_NAME.equals(ls.getCurrentAutocadClass())) {
            switch (dxfGroup) {
                case 90:
                    if (!entries.isEmpty()) {
                        // Group 90 sets the count of the last entry read, relying on the same
                        // name-first order as group 360.
                        final IndexEntry layerEntry = entries.get(entries.size() - 1);

                        layerEntry.setBufferCount(value);
                    } else {
                        Debug.error("Group 90 before group 8 in 1st LAYER_INDEX entry!");
                    }
                    break;
                default:
                    break;
            }
        }
        return super.setGroup(dxfGroup, value, ls);
    }

    /**
     * Parses relevant group values.
     *
     * @param dxfGroup    The DXF group code
     * @param groupValue  The group value
     * @param ls          The current DXF read state
     * @return {@code true} if the group value will be used (or was used) elsewhere.
     */
    @Override
    public boolean setGroup(final short dxfGroup, @NotNull final String groupValue, @NotNull DxfReadState ls) {
        if (AUTOCAD_CLASS_NAME.equals(ls.getCurrentAutocadClass())) {
            switch (dxfGroup) {
                case 8:
                    // Group 8 opens a new entry. Groups 360 and 90 always apply to the entry added
                    // last, so within each entry the layer name must come before its buffer handle
                    // and count.
                    entries.add(new IndexEntry(groupValue));
                    return true;
                case 360:
                    final long bufferHandle = AcHandle.parseHandle(groupValue);
                    // A zero handle, or a 360 before any group 8, registers nothing. Such an entry
                    // keeps a null buffer and the case is only logged below.
                    if (bufferHandle != 0L && !entries.isEmpty()) {
                        final IndexEntry layerEntry = entries.get(entries.size() - 1);
                        // The buffer object may not have been read yet, so it is attached later by
                        // a resolver. The entry is captured now, so the buffer still goes to this
                        // layer even if more group 8 records are read before the handle resolves.
                        ls.addHandleResolver(bufferHandle, handle -> {
                            final AcIdBuffer b = handle.getObjectAs(AcIdBuffer.class);
                            if (b == null) {
                                Debug.error("Not an IDBUFFER: %0", handle.getObject());
                            } else {
                                layerEntry.setIdBuffer(b);
                            }
                        });
                    }
                    if (bufferHandle == 0L) {
                        Debug.warn("Unset IDBUFFER handle in LAYER_INDEX entry!");
                    } else if (entries.isEmpty()) {
                        Debug.error("Group 360 before group 8 in 1st LAYER_INDEX entry!");
                    }
                    return true;
            }
        }
        return super.setGroup(dxfGroup, groupValue, ls);
    }


    @Override
    public void write(@NotNull ExtendedDxfWriter ew) throws AcException {
        super.write(ew);

        // Each entry is written as name, handle, count, the order setGroup expects when reading it
        // back.
        for (final IndexEntry entry : entries) {
            ew.write(8, entry.getLayerName());
            ew.writeHandle(360, entry.getIdBuffer());
            ew.writeInt32(90, entry.getBufferCount());
        }
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }


    // Privacy Leaks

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
