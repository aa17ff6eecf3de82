/*
 * Keeps a typed set of references to handled objects of type E in an AcObjectCollection. During
 * DXF reading, each 330 group in the AcDbIdSet section only records a handle value in the read
 * state, in a list keyed by this object's start line. The first such group also registers a
 * completion runner, which resolves every collected handle into the collection after reading ends.
 * Writing emits one 330 handle per reference, and activation and deactivation attach and detach
 * the collection.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.LinkedList;
import java.util.List;

/**
 * AcDbIdSet: a set of references to objects of a given type.
 */

public abstract class AcIdSet<
        T extends AcIdSet<T, E>,
        E extends AcHandledObject<E>>
        extends AcObject<T> {

    public static final String AUTOCAD_CLASS_NAME = "AcDbIdSet";

    /**
     * Not final because deepCopyFrom replaces it with a copy built from the source collection and
     * the clone context.
     */
    private AcObjectCollection<E> references;
    /**
     * Checked against each resolved handle, so only objects of this type enter the set.
     */
    private final Class<E> type;

    protected AcIdSet(@NotNull Drawing drawing, @NotNull Class<E> type) {
        super(drawing);
        this.type = type;
        this.references = new AcObjectCollection<>(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);
        @SuppressWarnings("unchecked") AcIdSet<?, E> sourceSet = (AcIdSet<?, E>) source;
        references = new AcObjectCollection<>(sourceSet.references, context);
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector collector) {
        super.collectReferences(collector);
        collector.addObjects(references);
    }

    @Override
    @NotNull
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @NotNull
    public AcObjectCollection<E> getReferences() {
        return references;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
        switch(groupCode) {
            case 330:
                // Only 330 groups inside the AcDbIdSet class section are taken as set members;
                // other 330 groups go to the superclass.
                if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
                    final Long handleValue = AcHandle.parseHandle(value);
                    @SuppressWarnings("unchecked")
                    List<Long> handles = (List<Long>) state.getPersistentData(getKey());
                    // The list and the completion runner are created together on the first member,
                    // so the runner is registered once per object per read.
                    if (handles == null) {
                        handles = new LinkedList<>();
                        state.setPersistentData(getKey(), handles);
                        // resolve the collected handles once reading is complete
                        state.addCompletionRunner(new Runnable() {
                            @Override
                            public void run() {
                                @SuppressWarnings("unchecked")
                                List<Long> handles = (List<Long>) state.getPersistentData(getKey());
                                if (handles != null) {
                                    for (Long h : handles) {
                                        AcHandle handle = state.getHandle(h);
                                        // A missing handle or a wrong type logs an error and ends
                                        // the whole loop, so later handles are dropped while
                                        // earlier ones stay added.
                                        if (handle == null) {
                                            Debug.error("No object with handle %0", AcHandle.toString(h));
                                            return;
                                        }
                                        E t = handle.getObjectAs(type);
                                        if(t == null) {
                                            Debug.error("Incorrect type of object for %0: %1", this, handle.getObject());
                                            return;
                                        }
                                        references.addObject(t);
                                    }
                                }
                            }
                        });
                    }
                    // A zero handle is not recorded, but the group still counts as handled.
                    if (handleValue != 0L) {
                        handles.add(handleValue);
                    }
                    return true;
                }
                break;
        }
        return super.setGroup(groupCode, value, state);
    }

    /**
     * The start line keeps the keys of different sets in one read apart, for example
     * "IdSetValues120".
     */
    private String getKey() {
        return "IdSetValues" + getStartLine();
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter wr) throws AcException {
        writePreamble(wr);
        for(AcHandledObject<?> item : references) {
            wr.writeHandle(330, item);
        }
    }

    @Override
    protected void onActivation() {
        super.onActivation();
        // The collection is attached after superclass activation and detached before superclass
        // deactivation.
        references.attach();
    }

    @Override
    protected void onDeactivation() {
        references.detach();
        super.onDeactivation();
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags();
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }
}
