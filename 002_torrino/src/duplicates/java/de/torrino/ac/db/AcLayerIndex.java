/*
 * Holds the entries of a LAYER_INDEX object, each pairing a layer name with an id buffer and a
 * buffer count. While DXF is read, group 8 starts a new entry and the following groups 360 and 90
 * fill in the most recent one, so their order matters. The 360 handle is resolved later through
 * the read state. Writing emits the same 8, 360, 90 triple per entry after the base data. Deep
 * copies rebind each entry's id buffer once that buffer's clone is created.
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
import de.torrino.util.debug.Debug;

import java.util.LinkedList;
import java.util.List;

/**
 * A "LAYER_INDEX" object.
 */
public class AcLayerIndex extends AcIndex<AcLayerIndex> {
    /**
     * Name of the DXF record.
     */
    public static final String DXF_RECORD_NAME = "LAYER_INDEX";

    /**
     * Name of the AutoCAD class.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbIndex";

    /**
     * Entries of the index.
     */
    private final List<IndexEntry> entries = new LinkedList<>();

    public AcLayerIndex(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);
        final AcLayerIndex realSource = (AcLayerIndex) source;
        // Each entry gets its name and count at once, but its id buffer only later, when the clone
        // context reports the buffer's clone.
        realSource.entries.forEach(entry -> entries.add(new IndexEntry(entry, cloneContext)));
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector coll) {
        super.collectReferences(coll);
        // getIdBuffer can be null here for entries whose 360 handle was zero or has not been
        // resolved.
        entries.forEach(e -> coll.add(e.getIdBuffer()));
    }

    @Override
    @Nullable
    public AcLayerIndex getSameObject(@NotNull Drawing dwg) {
        // Returns null in every case, so no object in the given drawing is reported as matching
        // this index.
        return null;
    }

    @Override
    @NotNull
    protected AcLayerIndex create(@NotNull Drawing drawing) {
        return new AcLayerIndex(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion dwgVersion) {
        return dwgVersion.isR13orNewer();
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
    public void accept(@NotNull AcObjectVisitor objectVisitor) {
        objectVisitor.visit(this);
    }

    @Override
    public boolean setGroup(short groupCode, int newVal, @NotNull DxfReadState rs) {
        // These codes are handled here only while the reader is inside the AcDbIndex section;
        // elsewhere they go straight to the superclass.
        if (AUTOCAD_CLASS_NAME.equals(rs.getCurrentAutocadClass())) {
            switch (groupCode) {
            case 90:
                // Group 90 belongs to the last entry opened by group 8; with no entry yet, it is
                // only logged.
                if (!entries.isEmpty()) {
                    IndexEntry entry = entries.get(entries.size() - 1);
                    entry.setBufferCount(newVal);
                } else {
                    Debug.error("Group 90 before group 8 in 1st LAYER_INDEX entry!");
                }
                break;
            }
        }

        // Also reached after group 90 was handled above, so the superclass still sees that code
        // and its result decides the return value.
        return super.setGroup(groupCode, newVal, rs);
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String newVal, @NotNull DxfReadState rs) {
        if (AUTOCAD_CLASS_NAME.equals(rs.getCurrentAutocadClass())) {
            switch (groupCode) {
            case 8:
                // Opens a new entry; later 360 and 90 groups fill in this last entry.
                entries.add(new IndexEntry(newVal));
                return true;
            case 360:
                // A zero handle means no buffer, and the entry keeps a null id buffer.
                long handle = AcHandle.parseHandle(newVal);
                if (handle != 0) {
                    if (!entries.isEmpty()) {
                            // The entry is captured now because further entries may be appended
                            // before the resolver runs.
                            final IndexEntry entry = entries.get(entries.size() - 1);
                            // The handle may name an object that is read later in the file, so the
                            // buffer is set through a resolver instead of being looked up now.
                            rs.addHandleResolver(handle, newHandle -> {
                                AcIdBuffer buffer = newHandle.getObjectAs(AcIdBuffer.class);
                                if (buffer != null) {
                                    entry.setIdBuffer(buffer);
                                } else {
                                    Debug.error("Not an IDBUFFER: %0", newHandle.getObject());
                                }
                            });
                    } else {
                        Debug.error("Group 360 before group 8 in 1st LAYER_INDEX entry!");
                    }
                } else {
                    Debug.warn("Unset IDBUFFER handle in LAYER_INDEX entry!");

                    // nothing to do (setIdBuffer is never called)
                }
                // Group 360 counts as consumed in every case, including a zero handle or no open
                // entry.
                return true;
            }
        }

        return super.setGroup(groupCode, newVal, rs);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
        super.write(dxfWriter);

        // Writes each entry in the 8, 360, 90 order that setGroup relies on when reading it back.
        for (final IndexEntry entry : entries) {
            dxfWriter.write(8, entry.getLayerName());
            dxfWriter.writeHandle(360, entry.getIdBuffer());
            dxfWriter.writeInt32(90, entry.getBufferCount());
        }
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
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

    /**
     * Layer index entry
     */
    public static class IndexEntry {
        /**
         * Name of the layer this entry belongs to.
         */
        @NotNull
        private String layerName;

        /**
         * The id buffer of this entry.
         */
        private AcIdBuffer idBuffer;

        /**
         * Number of entries in the id buffer.
         */
        private int bufferCount;

        /**
         * Creates a new layer index entry.
         *
         * @param layer the layer for this entry
         * @param buffer the id buffer where to store
         * @param bufferCount the buffer entry length (usually simply the size of the buffer)
         */
        public IndexEntry(@NotNull AcLayer layer, @NotNull AcIdBuffer buffer, int bufferCount) {
            this.layerName = layer.getName();
            this.idBuffer = buffer;
            this.bufferCount = bufferCount;
        }

        /**
         * Creates a new layer index entry.
         *
         * @param layer the layer for this entry
         * @param buffer the id buffer where to store
         */
        public IndexEntry(@NotNull AcLayer layer, @NotNull AcIdBuffer buffer) {
            // The count defaults to the buffer's current size; for example, a buffer holding 5 ids
            // gives a count of 5.
            this(layer, buffer, buffer.size());
        }

        /**
         * Creates a new layer index entry.
         *
         * @param original the original object
         * @param cloneContext the clone context
         */
        private IndexEntry(@NotNull IndexEntry original, @NotNull CloneContext cloneContext) {
            this.layerName = original.getLayerName();
            this.bufferCount = original.bufferCount;
            // An entry without an id buffer stays without one in the copy.
            if (original.idBuffer != null) {
                // The listener sets idBuffer once the buffer's separately created clone exists;
                // until then the copied entry's buffer is null.
                cloneContext.addCloneListener(original.idBuffer.getHandle(), CloneContext.CloneCreation.SeparateCreate, (cloneOfOrig, clone) -> {
                    this.idBuffer = clone.getObjectAs(AcIdBuffer.class);
                });
            }
        }

        /**
         * Used while reading DXF. The buffer and count are set by later groups 360 and 90, and the
         * count stays 0 if no group 90 follows.
         */
        private IndexEntry(@NotNull String layerName) {
            this.layerName = layerName;
        }

        /**
         * Returns the layer name.
         *
         * @return the name
         */
        @NotNull
        public String getLayerName() {
            return layerName;
        }

        void setLayerName(@NotNull String layerName) {
            this.layerName = layerName;
        }

        public int getBufferCount() {
            return bufferCount;
        }

        private void setBufferCount(int bufferCount) {
            this.bufferCount = bufferCount;
        }

        @Nullable
        public AcIdBuffer getIdBuffer() {
            return idBuffer;
        }

        private void setIdBuffer(@NotNull AcIdBuffer idBuffer) {
            this.idBuffer = idBuffer;
        }
    }
}
