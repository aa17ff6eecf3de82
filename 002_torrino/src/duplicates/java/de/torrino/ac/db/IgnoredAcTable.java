/*
 * Keeps the raw DXF groups of a table entry that the drawing model otherwise drops, so they can be
 * written back unchanged. Groups are recorded only when the drawing was opened in one of the two
 * read modes for writing or live editing; in any other mode the list stays null, setGroup calls
 * reach only the superclass, getGroups returns null and write emits nothing. Each setGroup
 * overload stores its value as the matching group type in read order, and write replays them after
 * a type record.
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

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class for several tables that are ignored by {@link Drawing} and thus during
 * normal reading the table entries are lost in subsequent saving.
 * This class makes all table entries of derived classes available in {@link #getGroups()}
 * and writable again by the method {@link #write(ExtendedDxfWriter)}.
 *
 */
public abstract class IgnoredAcTable<T extends IgnoredAcTable<T>> extends AcTableEntry<T> {

    /* Groups of the ignored table. */
    private List<DxfGroup> groups;

    protected IgnoredAcTable(@NotNull final Drawing drawing) {
        super(drawing);
        // Only these two modes allocate the list; for the others groups stays null, which the rest
        // of the class takes to mean nothing is recorded.
        switch (drawing.getReadMode()) {
            case ReadForWriting:
            case ReadForLiveEditing:
                this.groups = new LinkedList<>();
                break;
        }
    }

    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> aHandledObject, @NotNull final CloneContext cloneContext) {
        super.deepCopyFrom(aHandledObject, cloneContext);
        final IgnoredAcTable<?> source = (IgnoredAcTable<?>)aHandledObject;

        // If the source recorded nothing, the copy keeps the list its own constructor set up for
        // its drawing's read mode.
        if (source.groups != null) {
            this.groups = deepCloneGroups(source.groups, cloneContext);
        }
    }

    @Override
    protected void collectReferences(@NotNull final AcHandledObject.HandleCollector handleCollector) {
        super.collectReferences(handleCollector);
        handleCollector.addGroups(groups, getDrawing());
    }


    @Override
    public boolean startReading(@NotNull final DxfReadState readState) {
        // we're ok...
        return true;
    }

    @Override
    public boolean setGroup(final short code, final double value, @NotNull final DxfReadState readState) {
        // Superclass handling runs first, then the value is appended; like the other overloads
        // this always returns true, whatever the code.
        super.setGroup(code, value, readState);
        if (groups != null) groups.add(new DxfFloatGroup(code, value));
        return true;
    }

    @Override
    public boolean setGroup(final short code, @NotNull final String value, @NotNull final DxfReadState readState) {
        super.setGroup(code, value, readState);
        if (groups != null) groups.add(new DxfStringGroup(code, value));
        return true;
    }

    @Override
    public boolean setGroup(final short code, final short value, @NotNull final DxfReadState readState) {
        super.setGroup(code, value, readState);
        if (groups != null) groups.add(DxfGroup.makeGroup(code, value));
        return true;
    }

    @Override
    public boolean setGroup(final short code, final int value, @NotNull final DxfReadState readState) {
        super.setGroup(code, value, readState);
        if (groups != null) groups.add(new DxfInt32Group(code, value));
        return true;
    }

    @Override
    public boolean setGroup(final short code, @NotNull final byte[] value, @NotNull final DxfReadState readState) {
        super.setGroup(code, value, readState);
        if (groups != null) groups.add(new DxfByteArrayGroup(code, value));
        return true;
    }

    /**
     * Get the DXF groups collected during reading.
     * @return The DXF groups, or <code>null</code> if they were not collected.
     */
    @Nullable
    public List<DxfGroup> getGroups() {
        // Callers get a read-only view that still reflects later additions, not a copy.
        return groups != null ? Collections.unmodifiableList(groups) : null;
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter dxfWriter) throws AcException {
        if (groups != null) {
            // Code 0 with the table type opens the entry; the stored groups then follow in the
            // order they were read.
            dxfWriter.write(0, getTableType());
            for (DxfGroup group : groups) {
                dxfWriter.write(group);
            }
        }
    }
}
