/*
 * Models a SORTENTSTABLE that assigns alternative sort handles to the entities of one owning block
 * record, giving them an order different from their handle order. Reading pairs each 331
 * entity-handle group with the 5 sort-handle group that follows it through temporary read-state
 * data, and resolves the 330 owner later. getSortedEntities orders a block's entities by their
 * sort handle, falling back to their own handle. When the table is cloned, an inner CloningHelper
 * waits for three inputs: the finished-clone callback, the drawing handed over on activation, and
 * the cloned owner's handle. Only then does it rebuild the mapping for the cloned entities.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.generics.util.Counter;
import de.torrino.util.EnumBitMask;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class AcSortentsTable extends AcObject<AcSortentsTable>
{
    public static final String DXF_RECORD_NAME     = "SORTENTSTABLE";
    public static final String AUTOCAD_CLASS_NAME  = "AcDbSortentsTable";
    public static final String DICT_KEY = "ACAD_SORTENTS";

    /**
     * The key under which the entity handle from a 331 group waits in the read state until its 5
     * group arrives.
     */
    private static final String KEY_ENTITY_HANDLE = "AcSortentsTable:EntityHandle";

    /**
     * Read once when the class loads, with false as the default. When true, write orders the pairs
     * by sort value instead of following HashMap iteration order.
     */
    private static final boolean SORTED_OUTPUT = Utility.getBooleanParameter("SET.sort", false);


    /**
     * Set by the public constructor, by a resolved 330 group, by setOwnerBlockRecord or during
     * cloning; it stays null on tables built with the package constructor until one of these
     * happens.
     */
    private AcBlockRecord ownerBlockRecord;

    /**
     * Keys are {@link AcEntity} handles. Values are their sort handles.
     */
    private final Map<AcHandle, Long> mapping;

    /**
     * Non-null only from deepCopyFrom until the first onActivation, which hands it the drawing and
     * then drops it.
     */
    private CloningHelper cloningHelper;


    /**
     * Creates a table with an empty mapping and no owner; create and DXF reading fill the owner in
     * later.
     */
    AcSortentsTable(final @NotNull Drawing drawing) {
        super(drawing);
        this.mapping = new HashMap<AcHandle, Long>();
    }


    public AcSortentsTable(final @NotNull AcBlockRecord ownerBlockRecord) {
        this(ownerBlockRecord.getDrawing());
        this.ownerBlockRecord = ownerBlockRecord;
    }

    // === AcHandledObject implementation ======================================

    /**
     * Phase 2 clone.
     * @param source the source object to be cloned
     * @param cloneContext the current clone context
     */
    @Override
    protected void deepCopyFrom(final @NotNull AcHandledObject<?> source, final @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);
        final AcSortentsTable copyFrom = (AcSortentsTable)source;
        // The owner is cloned with SharedCreate, and the callback sets the field again once the
        // owner's clone exists, so it may be filled in after this call returns.
        this.ownerBlockRecord = getDeepCloneOf(copyFrom.ownerBlockRecord, cloneContext, CloneContext.CloneCreation.SharedCreate,
                                               cloned -> AcSortentsTable.this.ownerBlockRecord = cloned);
        // The mapping is not copied here. The helper, registered under the source handle, fills it
        // in once cloning has finished and the table has been activated.
        this.cloningHelper = new CloningHelper(copyFrom, cloneContext);
        cloneContext.addFinishedCloningListener(copyFrom.getHandle(), this.cloningHelper);
    }


    @Override
    protected void collectReferences(final @NotNull HandleCollector cocky) {
        super.collectReferences(cocky);
        cocky.add(this.ownerBlockRecord);
        // Only the entity handles in the keys are reported; the Long sort values are plain
        // numbers.
        cocky.addHandles(this.mapping.keySet());
    }


    @Override
    public @Nullable AcSortentsTable getSameObject(final @NotNull Drawing drawing) {
        // Always null, so no object in another drawing is ever reported as the same as this table.
        return null;
    }


    @Override
    protected @NotNull AcSortentsTable create(final @NotNull Drawing drawing) {
        return new AcSortentsTable(drawing);
    }


    @Override
    protected boolean needsClassRegister(final @NotNull AcVersion version) {
        // The class needs registering only for R13 and newer versions.
        return version.isR13orNewer();
    }

    // === Properties ==========================================================

    @Override
    public @NotNull String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }


    @Override
    public @NotNull String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    // === DXF Reading =========================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setGroup(final short code, @NotNull final String value, final @NotNull DxfReadState readState) {
        // These codes are handled only inside the AcDbSortentsTable subclass section; groups from
        // other sections go to the superclass.
        if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
            switch(code) {
                case 5: // value: sort handle of the entity read before
                    // removeTemporaryData consumes the stored key, so each 331 pairs with at most
                    // one 5. A 5 without a stored key is dropped but still reported as handled.
                    final AcHandle handle = (AcHandle)readState.removeTemporaryData(KEY_ENTITY_HANDLE);
                    if (handle != null) {
                        final Long value2 = AcHandle.parseHandle(value);
                        // A duplicate is only logged; the later sort value overwrites the earlier
                        // one.
                        if (this.mapping.containsKey(handle)) {
                            Debug.error("Duplicate key %0 in SORTENTSTABLE!", handle);
                        }
                        this.mapping.put(handle, value2);
                    }
                    return true;
                case 331: // key: handle
                    // If the lookup gives null, nothing is stored and any key still waiting from
                    // an earlier 331 stays in place.
                    final AcHandle keyHandle = readState.getHandle(AcHandle.parseHandle(value));
                    if (keyHandle != null) {
                        readState.setTemporaryData(KEY_ENTITY_HANDLE, keyHandle);
                    }
                    return true;
                case 330: // Pointer-ID/handle of owner block record
                    final Long ownerHandle = AcHandle.parseHandle(value);
                    // A zero owner handle registers no resolver; otherwise the owner is set once
                    // the referenced object is available, through getObjectAs.
                    if (ownerHandle != 0L) {
                        readState.addHandleResolver(ownerHandle,
                                                    resolved -> AcSortentsTable.this.ownerBlockRecord = resolved.getObjectAs(AcBlockRecord.class));
                    }
                    return true;
            }
        }
        return super.setGroup(code, value, readState);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean finishRead(final @NotNull DxfReadState readState) {
        // Runs before the superclass finishes the read; at present it only writes a trace message.
        checkAndRepair();
        return super.finishRead(readState);
    }


    public void checkAndRepair() {
        Debug.trace("AcSortentsTable.checkAndRepair() currently disabled!");
    }


    private void repair(final Collection<AcEntity<?>> associatedEntities, final Map<AcHandle, Pair<Counter>> handleBag) {
        // currently reordering information thrown away
        this.mapping.clear();
        Debug.error("Dismissing incorrect reordering information in %0", this);
    }

    // === Getters =============================================================

    /**
     * Gets the block record owning this table.
     * @return the owner block record, or {@code null} if not set
     */
    public @Nullable AcBlockRecord getOwnerBlockRecord() {
        return this.ownerBlockRecord;
    }


    /**
     * Sets the block record owning this table.
     * @param blockRecord the owner block record
     */
    void setOwnerBlockRecord(final @NotNull AcBlockRecord blockRecord) {
        this.ownerBlockRecord = blockRecord;
    }


    /**
     * Gets the mapping from entity handles to their sort handles.
     *
     * @return the modifiable mapping
     */
    public Map<AcHandle, Long> getMapping() {
        // This is the live map: changes to it affect getSortedEntities and what write emits.
        return this.mapping;
    }


    /**
     * Returns list of {@link AcEntity entities} in their original order.
     *
     * @return a list of entities (only first-level), never null.
     */
    public @NotNull Collection<AcEntity<?>> getUnsortedEntities() {
        final AcEntitySet<AcEntity<?>> entities = getAssociatedEntitySet();
        // Empty when there is no owner or the owner has no associated block.
        return (entities != null) ? entities.getObjects() : Collections.emptyList();
    }


    /**
     * Gets the set of entities referenced by this table.
     * @return the set of entities referenced by this table or null
     */
    public @Nullable AcEntitySet<AcEntity<?>> getAssociatedEntitySet() {
        // Either missing link, the owner or its block, gives null rather than an exception.
        if (this.ownerBlockRecord == null) {
            return null;
        }
        else {
            final AcBlock block = this.ownerBlockRecord.getAssociatedBlock();
            return block != null
                    ? block.getEntities()
                    : null;
        }
    }


    /**
     * Returns list of entities in sorted order.
     *
     * @return a list of entities (only first-level), never null.
     */
    @SuppressWarnings("RedundantTypeArguments")
    public Collection<AcEntity<?>> getSortedEntities() {
        return this.<AcEntity<?>>getSortedEntities(getUnsortedEntities());
    }


    /**
     * Returns list of entities in sorted order.
     * @param entities the base entities
     * @param <T> the type of entities
     * @return a list of entities (only first-level), never null.
     */
    @SuppressWarnings({"WeakerAccess", "unused"}) // public API
    public <T extends AcEntity<T>> Collection<T> getSortedEntities(final @NotNull AcEntitySet<T> entities) {
        return getSortedEntities(entities.getEntities());
    }


    /**
     * Returns the list of entities in sorted order.
     * @param entities the base entities
     * @param <T> the type of entities
     * @return a list of entities (only first-level), never null.
     */
    @SuppressWarnings({"WeakerAccess", "unchecked"}) // public API
    @NotNull
    public <T extends AcEntity<?>> Collection<T> getSortedEntities(final @Nullable Collection<T> entities) {
        if (entities == null) {
            return Collections.emptyList();
        }
        // With no sort entries the input collection itself is returned, not a copy.
        if (this.mapping.isEmpty()) {
            return entities;
        }
        final List<T> sortedEntities = new ArrayList<T>(entities.size());
        final List<OrderedPair<Long, T>> tempList = new ArrayList<OrderedPair<Long, T>>(entities.size());
        for(T entity : entities) {
            final AcHandle handle = entity.getHandle();
            final Long key = this.mapping.get(handle);
            // An entity without an entry sorts by its own handle value.
            final long value = (key != null) ? key : handle.getValue();
            tempList.add(OrderedPair.create(value, entity));
        }
        Collections.sort(tempList, new Comparator<OrderedPair<Long, T>>() {
            @Override
            public int compare(final OrderedPair<Long, T> o1, final OrderedPair<Long, T> o2) {
                // Keys are compared as unsigned. Example: A (handle 1, no entry), B (handle 2,
                // sort 0) and C (handle 3, no entry) get keys 1, 0 and 3 and come out as B, A, C.
                // Collections.sort is stable, so equal keys keep their input order.
                return AcHandle.UNSIGNED_LONG_COMPARATOR.compare(o1.first, o2.first);
            }
        });
        for(OrderedPair<Long, T> entry : tempList) {
            sortedEntities.add(entry.second);
        }
        return sortedEntities;
    }

    // === DXF writing =========================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(final @NotNull ExtendedDxfWriter writer) throws AcException {
        super.writePreamble(writer);
        // The owner goes out as group 330 before the pairs, as setGroup reads it.
        writer.writeHandle(330, this.ownerBlockRecord);

        if (SORTED_OUTPUT) {
            final List<Map.Entry<AcHandle, Long>> temp = new ArrayList<Map.Entry<AcHandle, Long>>(this.mapping.entrySet());
            Collections.sort(temp, new Comparator<Map.Entry<AcHandle, Long>>() {
                @Override
                public int compare(final Map.Entry<AcHandle, Long> e1, final Map.Entry<AcHandle, Long> e2) {
                    // Sort values are compared as signed longs here, whereas getSortedEntities
                    // compares them unsigned; both give the same order for values below 2^63.
                    final long v1 = e1.getValue();
                    final long v2 = e2.getValue();
                    if (v1 == v2) {
                        return 0;
                    }
                    else {
                        return v1 < v2 ? -1 : 1;
                    }
                }
            });
            for(Map.Entry<AcHandle, Long> entry : temp) {
                final AcHandle handle = entry.getKey();
                final Long value = entry.getValue();
                // Each pair is written as 331 entity handle then 5 sort value, the order in which
                // setGroup pairs them when reading back.
                writer.write(331, handle);
                writer.write(5, AcHandle.toString(value));
            }
        }
        else {
            // Without SORTED_OUTPUT the pairs follow HashMap iteration order, which is
            // unspecified.
            for(final Map.Entry<AcHandle, Long> entry : this.mapping.entrySet()) {
                final AcHandle handle = entry.getKey();
                final Long value = entry.getValue();
                writer.write(331, handle);
                writer.write(5, AcHandle.toString(value));
            }
        }

        // Extended entity data and embedded objects follow after all the pairs.
        this.writeEEDAndUnknownEmbeddedObjects(writer);
    }

    // === AcObject implementation =============================================

    @Override
    protected void onActivation() {
        super.onActivation();
        // The helper gets the drawing once and is then cleared, so later activations do not run
        // the cloning finish again.
        if (this.cloningHelper != null) {
            this.cloningHelper.attached(getDrawing());
            this.cloningHelper = null;
        }
    }


    @Override
    public void accept(final @NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }


    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    // === Privacy =============================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }


    /**
     * Collects three inputs that may arrive in any order: cloneContext from finishedCloning,
     * drawing from attached, and blockRecordHandle from the clone listener. Each callback calls
     * checkFinished, which proceeds only once all three are present.
     */
    private class CloningHelper implements FinishedCloningListener
    {
        private final AcSortentsTable sourceTable;
        private AcHandle blockRecordHandle;
        private Drawing drawing;
        private CloneContext cloneContext;


        private CloningHelper(final @NotNull AcSortentsTable sourceTable, final @NotNull CloneContext cloneContext) {
            this.sourceTable = sourceTable;
            // Without a source owner no listener is added, blockRecordHandle stays null, and
            // checkFinished never gets past its first test.
            if (sourceTable.ownerBlockRecord != null) {
                cloneContext.addCloneListener(sourceTable.ownerBlockRecord.getHandle(), CloneContext.CloneCreation.SharedCreate,
                                              (source, clone) -> this.blockRecordHandle = clone);
            }
        }


        @Override
        public void finishedCloning(final @NotNull AcHandle source, final @NotNull AcHandle target, final @NotNull CloneContext cloneContext) {
            this.cloneContext = cloneContext;
            checkFinished();
        }


        /**
         * Called when the new SORTENTSTABLE is attached to the drawing.
         * @param model the new drawing
         */
        private void attached(final @NotNull Drawing model) {
            this.drawing = model;
            checkFinished();
        }


        private void checkFinished() {
            // Returns quietly until the last missing input arrives and calls this again.
            if ((this.cloneContext == null) || (this.drawing == null) || (this.blockRecordHandle == null)) {
                Debug.message("SORTENTSTABLE cloning: checkFinished() not (yet) finishing\ncloneContext=%0model=%1blockRecordHandle=%2", this.cloneContext, this.drawing, this.blockRecordHandle);
                return;
            }

            // The source table's owner provides the source block whose entity order the clone has
            // to reproduce.
            final AcBlockRecord blockRecord = this.sourceTable.ownerBlockRecord;
            if (blockRecord == null) {
                Debug.fatal("No block record!");
                return;
            }
            final AcBlock block = blockRecord.getAssociatedBlock();
            if (block == null) {
                Debug.fatal("Block record not associated to block!");
                return;
            }

            final AcBlockRecord clonedBlockRecord = this.blockRecordHandle.getObjectAs(AcBlockRecord.class);
            if (clonedBlockRecord == null) {
                Debug.fatal("Not a block record handle!");
                return;
            }

            final AcBlock clonedBlock = clonedBlockRecord.getAssociatedBlock();
            if (clonedBlock == null) {
                Debug.fatal("No block associated with block record %0", clonedBlockRecord.getName());
                return;
            }

            finishCloningProcess(block, clonedBlock);
        }


        private void finishCloningProcess(final @NotNull AcBlock sourceBlock, final @NotNull AcBlock clonedBlock) {
            Debug.message("Finishing SORTENTSTABLE cloning.");
            // Throws unless the cloned block keeps the source entities' relative order.
            checkOrder(sourceBlock.entitySet, clonedBlock.entitySet);
            final Map<AcHandle, AcHandle> sourceHandle2clonedHandle = new HashMap<AcHandle, AcHandle>(sourceBlock.entitySet.size());
            boolean nonIdentityMapRequired = false;
            for(final AcEntity<?> sourceEntity : sourceBlock.getEntities()) {
                final AcHandle sourceEntityHandle = sourceEntity.getHandle();
                // Every source entity must have a registered clone; otherwise the RuntimeException
                // below ends the whole finish step.
                final AcHandle clonedEntityHandle = this.cloneContext.getRegisteredCloneHandle(sourceEntityHandle);
                if (clonedEntityHandle != null) {
                    // Tracks whether any clone received a different handle value from its source.
                    if (clonedEntityHandle.getValue() != sourceEntityHandle.getValue()) {
                        nonIdentityMapRequired = true;
                    }
                    sourceHandle2clonedHandle.put(sourceEntityHandle, clonedEntityHandle);
                }
                else {
                    throw new RuntimeException(String.format("No target clone for handle %s!", sourceEntityHandle));
                }
            }

            if (!nonIdentityMapRequired) {
                // When every clone kept its handle value, each sort value is copied unchanged
                // under the cloned key.
                for(final Map.Entry<AcHandle, Long> entry : this.sourceTable.mapping.entrySet()) {
                    final AcHandle clonedHandle = sourceHandle2clonedHandle.get(entry.getKey());
                    AcSortentsTable.this.mapping.put(clonedHandle, entry.getValue());
                }
            }
            else {
                // sort cloned entities by their handles
                clonedBlock.entitySet.orderHandles();
                // After orderHandles, the cloned entities sit in handle order. The source sorted
                // order is walked alongside the source unsorted order, and wherever they differ,
                // the clone of the sorted entity gets the handle value of the clone at that
                // unsorted position. Example: unsorted h1,h2,h3 and sorted h2,h1,h3 give clone(h2)
                // the value of clone(h1) and clone(h1) the value of clone(h2); h3 gets no entry.
                final List<AcHandle> wrongOrder = Types.map(this.sourceTable.getUnsortedEntities(), AcHandledObject.HANDLE_EXTRACTOR);
                for(final AcHandle sourceHandle : Types.map(sourceTable.getSortedEntities(), AcHandledObject.HANDLE_EXTRACTOR)) {
                    // Takes the unsorted handle at the same position; the comparison below is by
                    // reference identity.
                    final AcHandle swappedHandle = wrongOrder.remove(0);
                    if (swappedHandle != sourceHandle) {
                        final AcHandle key = sourceHandle2clonedHandle.get(sourceHandle);
                        final AcHandle value = sourceHandle2clonedHandle.get(swappedHandle);
                        AcSortentsTable.this.mapping.put(key, value.getValue());
                    }
                }
            }
        }


        private void checkOrder(final @NotNull AcEntitySet<AcEntity<?>> sourceSet, final @NotNull AcEntitySet<AcEntity<?>> clonedSet) {
            // check order
            final LinkedList<AcHandle> clonedHandles = Types.map(new LinkedList<AcHandle>(), sourceSet,
                                                                 (Function1<AcHandle, AcEntity<?>>) param -> cloneContext.getRegisteredCloneHandle(param.getHandle()));
            // Each expected clone handle is searched for by scanning forward through the actual
            // list and consuming it, so extra cloned entities in between are allowed but a
            // reversed pair is not. Handles are compared by reference.
            final LinkedList<AcHandle> actual = Types.map(new LinkedList<AcHandle>(), clonedSet, AcHandledObject.HANDLE_EXTRACTOR);
            while(!clonedHandles.isEmpty()) {
                final AcHandle clonedHandle = clonedHandles.removeFirst();
                boolean found = false;
                while(!actual.isEmpty()) {
                    if (clonedHandle == actual.removeFirst()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Reached when an expected clone handle is not found among the remaining
                    // cloned handles.
                    throw new RuntimeException("Order mismatch between source and clone entities!");
                }
            }
        }
    }
}
