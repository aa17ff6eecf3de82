/*
 * Holds a drawing object that is an ordered collection of handles and exposes that list through
 * the Collection interface. Every insertion path goes through add, which keeps the list in
 * descending compareTo order: add itself, addAll, the resolver used while reading 330 groups, and
 * the clone listeners used while copying. Removal and query methods delegate straight to the
 * backing list. Writing emits one 330 group per handle in list order after the preamble.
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

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * {@code IDBUFFER} object.
 * This object is a collection similar to an ordered list of handles.
 * It's implementing the interface {@link Collection Collection&lt;AcHandle&gt;} to have read and write access to the list of handles.
 */
@SuppressWarnings("WeakerAccess")
public class AcIdBuffer extends AcObject<AcIdBuffer> implements Collection<AcHandle> {

    public static final String DXF_RECORD_NAME = "IDBUFFER";
    /** The AutoCAD class name */
    public static final String AUTOCAD_CLASS_NAME = "AcDbIdBuffer";

    /** The handle list that this IDBUFFER represents */
    @NotNull
    private final List<AcHandle> handles = new LinkedList<>();

    /**
     * (internal) Creates a {@code IDBUFFER} object of an existing DXF file.
     *
     * @param drawing the drawing we belong to
     */
    public AcIdBuffer(@NotNull final Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext context) {
        super.deepCopyFrom(source, context);
        final AcIdBuffer copyFrom = (AcIdBuffer) source;
        // Each original handle gets a listener in DontCreate mode; whenever the linked object has
        // a copy, its copied handle is inserted through add, so the copy's list stays sorted.
        for (final AcHandle linkedObjectHandle : copyFrom.handles) {
            context.addCloneListener(linkedObjectHandle, CloneContext.CloneCreation.DontCreate, (originalHandle, copiedHandle) -> {
                AcIdBuffer.this.add(copiedHandle);
            });
        }
    }

    @Override
    protected void collectReferences(@NotNull final HandleCollector target) {
        super.collectReferences(target);
        // Every stored handle is reported as a reference.
        target.addHandles(this.handles);
    }

    @Override
    @Nullable
    public AcIdBuffer getSameObject(@NotNull final Drawing targetDrawing) {
        // Do not copy IDBuffer records directly.
        return null;
    }

    @Override
    @NotNull
    protected AcIdBuffer create(@NotNull final Drawing target) {
        return new AcIdBuffer(target);
    }

    @Override
    public void accept(@NotNull final AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            //noinspection SwitchStatementWithoutDefaultBranch
            switch (groupCode) {
                case 330: {
                    // Handles are added later via the handle resolver.
                    final long handle = AcHandle.parseHandle(value);
                    if (handle != 0) {
                        state.addHandleResolver(handle, this::add);
                    }
                    break;
                }
            }
        }
        // The group is still passed to the superclass and its result is returned, even for a
        // handled 330.
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer);
        // Handles are written in list order, which is the descending order that add maintains.
        for (final AcHandle handle : this.handles) {
            writer.write(330, handle);
        }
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
    public int size() {
        return this.handles.size();
    }

    @Override
    public boolean isEmpty() {
        return this.handles.isEmpty();
    }

    @Override
    public boolean contains(final Object o) {
        return this.handles.contains(o);
    }

    @Override
    @NotNull
    public Iterator<AcHandle> iterator() {
        return this.handles.iterator();
    }

    @Override
    @NotNull
    public Object[] toArray() {
        return this.handles.toArray();
    }

    @Override
    @NotNull
    public <T> T[] toArray(@NotNull final T[] t) {
        return this.handles.toArray(t);
    }

    @Override
    public boolean add(@NotNull final AcHandle handle) {
        // Find spot where to insert
        final ListIterator<AcHandle> iterator = this.handles.listIterator();
        while (iterator.hasNext()) {
            final AcHandle h = iterator.next();
            // The new handle goes before the first stored handle that compares below it, which
            // keeps the list descending. Example: with [9, 5, 2], adding 6 stops at 5, steps back
            // and inserts, giving [9, 6, 5, 2]. An equal handle is passed by, so duplicates land
            // after their equals. If no smaller handle exists, the loop ends and the handle is
            // appended at the end.
            if (h.compareTo(handle) < 0) {
                // previous() moves the cursor back over h, so iterator.add places the new handle
                // in front of it.
                iterator.previous(); // insert _before_ the found position
                break;
            }
        }
        iterator.add(handle);
        // Duplicates are accepted, so the result is always true.
        return true;
    }

    @Override
    public boolean remove(final Object o) {
        return this.handles.remove(o);
    }

    @Override
    public boolean containsAll(@NotNull final Collection<?> collection) {
        return this.handles.containsAll(collection);
    }

    @Override
    public boolean addAll(@NotNull final Collection<? extends AcHandle> collection) {
        for (final AcHandle handle : collection) {
            // Each element is inserted through add so the descending order holds.
            add(handle);
        }
        return true;
    }

    @Override
    public boolean removeAll(@NotNull final Collection<?> collection) {
        return this.handles.removeAll(collection);
    }

    @Override
    public boolean retainAll(@NotNull final Collection<?> collection) {
        return this.handles.retainAll(collection);
    }

    @Override
    public void clear() {
        this.handles.clear();
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Both DWG and DXF report only the basic flag set.
        return getBasicPrivacyLeakFlags();
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }
}
