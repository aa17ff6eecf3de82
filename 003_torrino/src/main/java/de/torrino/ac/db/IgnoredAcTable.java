/*
 * Keeps a table entry's DXF content as a raw list of groups instead of interpreting it. The
 * constructor decides from the drawing's read mode whether groups are recorded; each setGroup
 * overload passes the value to the superclass and then appends a typed group, and write replays
 * them after the table type. Deep copies carry the list over, and getGroups exposes it read-only.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Table entry whose content is not interpreted,
 * but kept as raw DXF groups when the drawing is read for writing or editing.
 */
public abstract class IgnoredAcTable<T extends IgnoredAcTable<T>> extends AcTableEntry<T> {

    /**
     * Recorded groups in read order; null when the drawing was read in a mode that does not
     * record, which turns off both recording and writing.
     */
    private List<DxfGroup> groups;

    protected IgnoredAcTable(@NotNull Drawing drawing) {
        super(drawing);
        // Only these two read modes get a list; every other mode leaves groups null, so later
        // setGroup calls store nothing.
        switch (drawing.getReadMode()) {
            case ReadForWriting:
            case ReadForLiveEditing:
                this.groups = new LinkedList<>();
                break;
            default:
                // leave groups null
                break;
        }
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> fromReceiptItem, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(fromReceiptItem, cloneContext);
        // The cast requires the source to be an IgnoredAcTable; the new ArrayList is a separate
        // list, so later additions to either side stay apart while the group objects themselves
        // are shared.
        final IgnoredAcTable<?> fromEntity = (IgnoredAcTable<?>)fromReceiptItem;
        if (fromEntity.groups != null) {
            groups = new ArrayList<>(fromEntity.groups);
        }
    }

    @Override
    public boolean startReading(@NotNull DxfReadState reader) {
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState reader) {
        // The superclass sees each group first; the result is true whether or not the group was
        // recorded.
        super.setGroup(groupCode, value, reader);
        if (groups != null) {
            groups.add(new DxfFloatGroup(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState reader) {
        super.setGroup(groupCode, value, reader);
        if (groups != null) {
            groups.add(new DxfStringGroup(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState reader) {
        super.setGroup(groupCode, value, reader);
        if (groups != null) {
            groups.add(DxfGroup.makeGroup(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState reader) {
        super.setGroup(groupCode, value, reader);
        if (groups != null) {
            groups.add(new DxfInt32Group(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull byte[] binary, @NotNull DxfReadState reader) {
        super.setGroup(groupCode, binary, reader);
        if (groups != null) {
            groups.add(new DxfByteArrayGroup(groupCode, binary));
        }
        return true;
    }

    @Nullable
    public List<DxfGroup> getGroups() {
        // Read-only view, so callers cannot change what write emits; null means nothing was
        // recorded.
        return (groups == null) ? null : Collections.unmodifiableList(groups);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Without recorded groups the entry writes nothing, not even its group 0 type line.
        if (groups != null) {
            writer.write(0, getTableType());
            for (final DxfGroup group : groups) {
                writer.write(group);
            }
        }
    }
}
