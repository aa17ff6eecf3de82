/*
 * Keeps an object whose contents are not modelled field by field as an ordered list of DXF groups,
 * filled by the setGroup overloads during reading and written back unchanged in the same order.
 * Handle groups need extra care: when the referenced handle is not yet known while reading, or
 * while cloning, a string placeholder is stored and later replaced at its recorded list index by a
 * resolver or clone listener. Because those callbacks replace by index, groups must not be
 * inserted or removed before pending resolutions run.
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
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A simple top-level Object,
 * implemented as a list of groups.
 */
public abstract class AcSimpleObject<T extends AcSimpleObject<T>> extends AcObject<T> {
    /**
     * The groups of this object
     */
    protected List<DxfGroup> groups;

    /**
     * Creates a new object for the given drawing
     *
     * @param drawing the drawing
     */
    protected AcSimpleObject(@NotNull Drawing drawing) {
        super(drawing);
    }

    // **********************
    // * CLONING
    // **********************
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> sourceObject, @NotNull CloneContext context) {
        super.deepCopyFrom(sourceObject, context);
        AcSimpleObject<?> source = (AcSimpleObject<?>) sourceObject;
        // A source without groups leaves the copy's list null as well, matching the getGroups
        // contract.
        if (source.groups != null) {
            groups = new ArrayList<>(source.groups.size());
            for (DxfGroup group : source.groups) {
                // Non-handle groups are shared with the source rather than copied.
                if (group.getType() != DxfGroup.HANDLE) {
                    // immutable
                    groups.add(group);
                } else {
                    // The index is taken before adding, so with three groups already copied the
                    // placeholder lands at index 3 and the listener later overwrites exactly that
                    // slot.
                    final int position = groups.size();
                    groups.add(new DxfStringGroup(group.getCode(), group.getContentAsString()));
                    try {
                        // If the content is not an AcHandle the error is logged and the
                        // placeholder string group stays in place.
                        AcHandle handle = (AcHandle)group.getContent();
                        if (handle != null) {
                            context.addCloneListener(handle, CloneContext.CloneCreation.SharedCreate,
                                    (src, dest) -> groups.set(position, new DxfHandleGroup(group.getCode(), dest)));
                        }
                    } catch (ClassCastException e) {
                        Debug.error(e);
                    }
                }
            }
        }
    }

    /**
     * Add a group to this object
     *
     * @param group the group to add
     */
    protected void addGroup(DxfGroup group) {
        if (groups == null) {
            groups = new LinkedList<>();
        }
        groups.add(group);
    }

    /**
     * Collects the string groups not handled by the super class, and always group {@code 100}.
     *
     * @param groupCode the group code
     * @param value     the new value
     * @return {@code true}
     */
    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
        // Group 100 is always recorded in the list even when the superclass accepts it; any other
        // code the superclass handles is not duplicated here.
        if (super.setGroup(groupCode, value, readState) && groupCode != 100) {
            return true;
        }
        if (isReadingGroups(readState)) {
            // Only group codes typed as handles are resolved; a handle value of 0 is kept as its
            // original string.
            if (DxfGroup.type(groupCode) == DxfGroup.HANDLE) {
                Long handle = AcHandle.parseHandle(value);
                if (handle != 0) {
                    AcHandle h = readState.getHandle(handle);
                    if (h != null) {
                        addGroup(new DxfHandleGroup(groupCode, h));
                    } else {
                        // placeholder, replaced when the handle is resolved
                        final int position = groups == null ? 0 : groups.size();
                        addGroup(new DxfStringGroup(groupCode, ""));
                        readState.addHandleResolver(handle, resolvedHandle ->
                                groups.set(position, new DxfHandleGroup(groupCode, resolvedHandle)));
                    }
                } else {
                    addGroup(new DxfStringGroup(groupCode, value));
                }
            } else {
                addGroup(new DxfStringGroup(groupCode, value));
            }
        }
        // Every string group is claimed, whether or not it was collected.
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
        // Unlike the string overload, numeric and binary groups bypass the superclass and go
        // straight into the list.
        if (isReadingGroups(readState))
            addGroup(new DxfFloatGroup(groupCode, value));
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
        if (isReadingGroups(readState))
            addGroup(DxfGroup.makeGroup(groupCode, value));
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
        if (isReadingGroups(readState))
            addGroup(new DxfInt32Group(groupCode, value));
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState readState) {
        if (isReadingGroups(readState)) {
            addGroup(new DxfByteArrayGroup(groupCode, value));
        }
        return true;
    }

    /**
     * Subclasses override this to stop groups from being collected; the setGroup overloads still
     * report them as handled.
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
        // Output order is the object type, then the handle groups, then the stored groups in their
        // read order.
        writer.startWrite(this);
        writer.write(0, getObjectType());
        writeHandles(writer);
        if (groups != null) {
            for (DxfGroup group: groups) {
                writer.write(group);
            }
        }
    }

    /**
     * Gets the groups
     *
     * @return the groups or {@code null} if there are none.
     */
    @Nullable
    public List<DxfGroup> getGroups() {
        // Callers get a read-only view, so placeholder indices registered for later resolution
        // cannot be shifted from outside.
        return groups != null ? Collections.unmodifiableList(groups) : null;
    }

    // ******************
    // * debugging
    // ******************

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> pis) {
        super.collectProperties(pis);
        if (groups == null) {
            return;
        }
        int i = 0;
        for (DxfGroup group : groups) {
            Object content = group.getContent();
            AcHandledObject target = null;
            // For handle groups the referenced object is passed along so the debug property can
            // point at its target.
            if (content instanceof AcHandle) {
                target = ((AcHandle)content).getObject();
            }
            pis.accept(ObjectPropertyInfo.get("infXRECORDgroup", new Object[]{i++}, group.getContent(), target, group.getCode()));
        }
    }
}
