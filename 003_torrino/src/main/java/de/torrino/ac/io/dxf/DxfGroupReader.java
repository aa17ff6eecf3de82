package de.torrino.ac.io.dxf;

import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfInt64Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.annotation.NotNull;

import java.util.LinkedList;
import java.util.List;

/**
 * Class for reading DXF groups into a list.
 */
public class DxfGroupReader implements DxfReadInterface {

    /**
     * Collects every group handed in, in arrival order; the supplied list is used directly, not
     * copied.
     */
    @NotNull
    private final List<DxfGroup> groups;

    /**
     * Create a DxfGroupReader for a new list.
     */
    public DxfGroupReader() {
        this(new LinkedList<DxfGroup>());
    }

    /**
     * Create a DxfGroupReader for a supplied list.
     * @param list the list which should get the groups added
     */
    public DxfGroupReader(@NotNull final List<DxfGroup> list) {
        groups = list;
    }

    /**
     * Return the list of groups.
     * @return the list of groups
     */
    @NotNull
    public List<DxfGroup> getGroups() {
        return groups;
    }

    /**
     * {@inheritDoc}
     * Puts a {@link DxfFloatGroup} into the internal list.
     */
    @Override
    public boolean setGroup(final short aGroupCode, final double aValue, @NotNull final DxfReadState aDxfReadState) {
        // Every setter returns true, accepting all groups; the read state is not consulted.
        groups.add(new DxfFloatGroup(aGroupCode, aValue));
        return true;
    }

    /**
     * {@inheritDoc}
     * Puts a {@link DxfInt16Group} into the internal list.
     */
    @Override
    public boolean setGroup(final short aGroupCode, final short aValue, @NotNull final DxfReadState aDxfReadState) {
        groups.add(new DxfInt16Group(aGroupCode, aValue));
        return true;
    }

    /**
     * {@inheritDoc}
     * Puts a {@link DxfInt32Group} into the internal list.
     */
    @Override
    public boolean setGroup(final short aGroupCode, final int aValue, @NotNull final DxfReadState aDxfReadState) {
        groups.add(new DxfInt32Group(aGroupCode, aValue));
        return true;
    }

    /**
     * {@inheritDoc}
     * Puts a {@link DxfInt64Group} into the internal list.
     */
    @Override
    public boolean setGroup(final short aGroupCode, final long aValue, @NotNull final DxfReadState aDxfReadState) {
        groups.add(new DxfInt64Group(aGroupCode, aValue));
        return true;
    }

    /**
     * {@inheritDoc}
     * Puts a {@link DxfStringGroup} into the internal list.
     */
    @Override
    public boolean setGroup(final short aGroupCode, @NotNull final String aValue, @NotNull final DxfReadState aDxfReadState) {
        groups.add(new DxfStringGroup(aGroupCode, aValue));
        return true;
    }

    /**
     * Puts a {@link DxfByteArrayGroup} into the internal list.
     */
    @Override
    public boolean setGroup(final short aGroupCode, @NotNull final byte[] aValue, @NotNull final DxfReadState aDxfReadState) {
        groups.add(new DxfByteArrayGroup(aGroupCode, aValue));
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @return <code>true</code>
     */
    @Override
    public boolean finishRead(@NotNull final DxfReadState dxfReadState) {
        return true;
    }
}
