package de.torrino.ac.io.dxf;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.db.groups.DxfBooleanGroup;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfInt64Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.db.groups.DxfUInt16Group;
import de.torrino.ac.db.groups.DxfUInt32Group;
import de.torrino.ac.db.groups.DxfUInt64Group;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of {@link DxfWriter} which does not write data, but simply creates a list of {@link DxfGroup}s.
 */
public class DxfGroupWriter implements DxfWriter {
    /**
     * Collects groups in memory instead of writing them; the list is used directly, not copied.
     */
    @NotNull
    private final AcVersion version;
    @NotNull
    private final List<DxfGroup> groups;

    public DxfGroupWriter(@NotNull AcVersion version) {
        this(version, new LinkedList<>());
    }

    public DxfGroupWriter(@NotNull AcVersion version, @NotNull List<DxfGroup> groups) {
        this.version = version;
        this.groups = groups;
    }

    @NotNull
    public List<DxfGroup> getGroups() {
        return groups;
    }

    @Override
    @NotNull
    public AcVersion getVersion() {
        return version;
    }

    /**
     * Creates a {@link DxfInt16Group} with the specified content.
     *
     * @param groupCode the group code
     * @param content   the content to write
     * @throws AcException if some error occurs
     */
    @Override
    public void writeInt16(int groupCode, int content) throws AcException {
        // Group code and content are cast to short, so values outside the 16-bit range wrap, e.g.
        // 70000 becomes 4464.
        groups.add(new DxfInt16Group((short) groupCode, (short) content));
    }

    /**
     * Creates a {@link DxfInt32Group} with the specified content.
     *
     * @param groupCode the group code
     * @param content   the content to write
     * @throws AcException if some error occurs
     */
    @Override
    public void writeInt32(int groupCode, int content) throws AcException {
        groups.add(new DxfInt32Group((short) groupCode, content));
    }

    /**
     * Creates a {@link DxfInt64Group} with the specified content.
     *
     * @param groupCode the group code
     * @param content   the content to write
     * @throws AcException if some error occurs
     */
    @Override
    public void writeInt64(int groupCode, long content) throws AcException {
        groups.add(new DxfInt64Group((short) groupCode, content));
    }

    /**
     * Creates a {@link DxfUInt16Group} with the specified content.
     * This is a convenience method, as unsigned variables do not exist in Java.
     *
     * @param groupCode the group code
     * @param content   the content to write
     * @throws AcException if some error occurs
     */
    @Override
    public void writeUInt16(int groupCode, int content) throws AcException {
        // The cast keeps the low 16 bits, so 65535 is stored as -1 and read back as unsigned by
        // the group.
        groups.add(new DxfUInt16Group((short) groupCode, (short) content));
    }

    /**
     * Creates a {@link DxfUInt32Group} with the specified content.
     * This is a convenience method, as unsigned variables do not exist in Java.
     *
     * @param groupCode the group code
     * @param content   the content to write
     * @throws AcException if some error occurs
     */
    @Override
    public void writeUInt32(int groupCode, int content) throws AcException {
        groups.add(new DxfUInt32Group((short) groupCode, content));
    }

    /**
     * Creates a {@link DxfUInt64Group} with the specified content.
     * This is a convenience method, as unsigned variables do not exist in Java.
     *
     * @param groupCode the group code
     * @param content   the content to write
     * @throws AcException if some error occurs
     */
    @Override
    public void writeUInt64(int groupCode, long content) throws AcException {
        groups.add(new DxfUInt64Group((short) groupCode, content));
    }

    /**
     * Creates a {@link DxfFloatGroup} with the specified content.
     *
     * @param groupCode the group code
     * @param content   the content to write
     * @throws AcException if some error occurs
     */
    @Override
    public void writeFloat(int groupCode, double content) throws AcException {
        groups.add(new DxfFloatGroup((short) groupCode, content));
    }

    /**
     * Creates a {@link DxfStringGroup} with the specified content.
     *
     * @param groupCode the group code
     * @param content   the value to write
     * @throws AcException if some error occurs
     */
    @Override
    public void write(final int groupCode, @Nullable final String content) throws AcException {
        // A null string is stored as an empty string.
        groups.add(new DxfStringGroup((short) groupCode, content == null ? "" : content));
    }

    /**
     * Creates a {@link DxfByteArrayGroup} with the specified content.
     *
     * @param groupCode the group code
     * @param content   the content to write
     * @throws AcException if some error occurs
     */
    @Override
    public void write(int groupCode, @NotNull byte[] content) throws AcException {
        groups.add(new DxfByteArrayGroup((short) groupCode, content));
    }

    /**
     * Creates a {@link DxfBooleanGroup} with the specified content.
     *
     * @param groupCode the group code
     * @param content   the content to write
     * @throws AcException if some error occurs
     */
    @Override
    public void write(int groupCode, boolean content) throws AcException {
        groups.add(new DxfBooleanGroup((short) groupCode, content));
    }
}
