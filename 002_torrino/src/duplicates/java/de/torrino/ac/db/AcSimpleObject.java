/*
 * Keeps an object's DXF content as an ordered list of raw groups instead of typed fields. Each
 * setGroup overload appends a group of the matching kind while isReadingGroups allows it. String
 * values under handle-type codes become handle groups, or a placeholder that is swapped in place
 * once the handle is resolved. write emits the object type and handles, then replays the groups in
 * stored order. The list stays null until the first group is added.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Representation of a simple object in an AutoCAD drawing.
 *
 * The contents are stored as groups.
 */
public abstract class AcSimpleObject<T extends AcSimpleObject<T>> extends AcObject<T> {
    /**
     * Property: List of groups
     */
    protected List<DxfGroup> groups;

    /**
     * Construct object.
     */
    protected AcSimpleObject(@NotNull Drawing gh) {
        super(gh);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);

        AcSimpleObject<?> from = (AcSimpleObject<?>) source;
        // A source without groups leaves this object's list as it is, null for a newly created
        // copy.
        if (from.groups != null) {
            this.groups = deepCloneGroups(from.groups, cloneContext);
        }
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector collector) {
        super.collectReferences(collector);
        // The list may still be null here.
        collector.addGroups(groups, getDrawing());
    }

    /**
     * Add a group.
     *
     * @param group the group to add.
     */
    protected void addGroup(DxfGroup group) {
        // Lazy creation keeps objects without groups at a null list.
        if (groups == null) {
            groups = new LinkedList<>();
        }
        groups.add(group);
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
        // Strings the superclass does not consume, and code 100 markers even when it does, are
        // stored so they are replayed on write; the method reports true either way.
        if (!super.setGroup(groupCode, value, readState) || groupCode == 100) {
            if (isReadingGroups(readState)) {
                if (DxfGroup.type(groupCode) == DxfGroup.HANDLE) {
                    Long gval = AcHandle.parseHandle(value);
                    // A handle value of 0 refers to no object and is kept verbatim as a string
                    // group.
                    if (gval != 0) {
                        AcHandle h = readState.getHandle(gval);
                        if (h != null) {
                            addGroup(new DxfHandleGroup(groupCode, h));
                        } else {
                            // Placeholder which is replaced as soon as the handle is resolved
                            final int position = groups == null ? 0 : groups.size();
                            addGroup(new DxfStringGroup(groupCode, ""));
                            final int finalGroupCode = groupCode;
                            readState.addHandleResolver(gval, resolved ->
                                    groups.set(position, new DxfHandleGroup(finalGroupCode, resolved)));
                        }
                    } else {
                        addGroup(new DxfStringGroup(groupCode, value));
                    }
                } else {
                    addGroup(new DxfStringGroup(groupCode, value));
                }
            }
        }
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
        // The non-string overloads do not consult the superclass at all, so every such value ends
        // up as a group.
        if (isReadingGroups(readState)) {
            addGroup(new DxfFloatGroup(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
        if (isReadingGroups(readState)) {
            // makeGroup chooses the group class for a 16-bit value.
            addGroup(DxfGroup.makeGroup(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
        if (isReadingGroups(readState)) {
            addGroup(new DxfInt32Group(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull final byte[] value, @NotNull final DxfReadState readState) {
        if (isReadingGroups(readState)) {
            addGroup(new DxfByteArrayGroup(groupCode, value));
        }
        return true;
    }

    /**
     * Hook for subclasses; here every group is stored.
     */
    protected boolean isReadingGroups(@NotNull DxfReadState readState) {
        return true;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState readState) {

        return super.finishRead(readState);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writer.startWrite(this);
        // Type and handles come first, then the groups in the order they were read or added.
        writer.write(0, getObjectType());
        writeHandles(writer);
        if (groups != null) {
            for (DxfGroup group : groups) {
                writer.write(group);
            }
        }
    }

    /**
     * Returns an unmodifiable view of the object's groups.
     *
     * @return the list of <tt>DxfGroup</tt>s in this object.
     * May return <tt>null</tt> if the object has no groups.
     */
    @Nullable
    public List<DxfGroup> getGroups() {
        // The view reflects later additions but cannot be changed through it; null means no group
        // was ever added.
        return groups != null ? Collections.unmodifiableList(groups) : null;
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> acceptor) {
        super.collectProperties(acceptor);
        if (groups == null) return;
        int i = 0;
        for (DxfGroup group : groups) {
            final Object v = group.getContent();
            // For handle content the referenced object is passed as well; the counter i gives each
            // group's position in the list.
            AcHandledObject<?> r = v instanceof AcHandle ? ((AcHandle) v).getObject() : null;
            acceptor.accept(ObjectPropertyInfo.get("infXRECORDgroup", new Object[]{i++}, group.getContent(), r, new int[]{group.getCode()}));
        }
    }
}
