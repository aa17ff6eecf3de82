package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcSettings;
import de.torrino.ac.AcVersion;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfInt64Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Embedded object read from the file.
 * <br>
 * No interpretation is intended or possible. In principle, data is remembered from
 * embedded object start element to its end element so if changing or adding some object
 * modifies this part of the file, it should still work in principle.
 * <br>
 *
 */
public class UnknownEmbeddedObject implements DxfIOInterface, EmbeddedObjectHandler {

    /**
     * The code & content groups. {@code null} if file read mode was {@link de.torrino.ac.AcSettings.ReadMode#ReadForViewing}.
     */
    private final List<DxfGroup>     groups;
    /**
     * The handled object whose DXF data section contained this embedded object.
     */
    @NotNull
    private final AcHandledObject<?> embeddingObject;

    /**
     * In viewing mode no groups are kept, which saves memory but means the object cannot be
     * written later.
     */
    public UnknownEmbeddedObject(@NotNull final AcSettings.ReadMode readMode,
                                 @NotNull final AcHandledObject<?> embeddingObject) {
        this.groups = (readMode == AcSettings.ReadMode.ReadForViewing) ? null : new LinkedList<>();
        this.embeddingObject = embeddingObject;
    }

    /**
     * The code & content groups. Empty if file read mode was {@link de.torrino.ac.AcSettings.ReadMode#ReadForViewing}.
     * @return the groups read from file, possibly empty
     * @see de.torrino.ac.db.AcFileObject#GRP_EMBEDDED_OBJECT
     */
    @NotNull
    public List<DxfGroup> getGroups() {
        // Hides the null used for viewing mode; when not null, the list itself is returned, not a
        // copy.
        return groups == null ? Collections.emptyList() : groups;
    }

    /**
     * The AutoCAD object containing this embedded object.
     * @return the object
     */
    @NotNull
    public AcHandledObject<?> getEmbeddingObject() {
        return embeddingObject;
    }


    /**
     * Can be called by reader.
     * @param code the group code
     * @param value the value
     * @return {@code true} in any case
     */
    @Override
    public boolean setGroup(final short code, final double value, @NotNull final DxfReadState readState) {
        // In viewing mode values are read and dropped, yet still reported as consumed.
        if (groups != null) {
            groups.add(new DxfFloatGroup(code, value));
        }
        return true;
    }

    /**
     * Can be called by reader.
     * @param code the group code
     * @param value the value
     * @return {@code true} in any case
     */
    @Override
    public boolean setGroup(final short code, final short value, @NotNull final DxfReadState readState) {
        if (groups != null) {
            groups.add(new DxfInt16Group(code, value));
        }
        return true;
    }

    /**
     * Can be called by reader.
     * @param code the group code
     * @param value the value
     * @return {@code true} in any case
     */
    @Override
    public boolean setGroup(final short code, final int value, @NotNull final DxfReadState readState) {
        if (groups != null) {
            groups.add(new DxfInt32Group(code, value));
        }
        return true;
    }

    /**
     * Can be called by reader.
     * @param code the group code
     * @param value the value
     * @return {@code true} in any case
     */
    @Override
    public boolean setGroup(final short code, final long value, @NotNull final DxfReadState readState) {
        if (groups != null) {
            groups.add(new DxfInt64Group(code, value));
        }
        return true;
    }

    /**
     * Can be called by reader.
     * @param code the group code
     * @param value the value
     * @return {@code true} in any case
     */
    @Override
    public boolean setGroup(final short code, @NotNull final String value, @NotNull final DxfReadState readState) {
        if (groups != null) {
            groups.add(new DxfStringGroup(code, value));
        }
        return true;
    }

    /**
     * Can be called by reader.
     * @param code the group code
     * @param value the value
     * @return {@code true} in any case
     */
    @Override
    public boolean setGroup(final short code, @NotNull final byte[] value, @NotNull final DxfReadState readState) {
        if (groups != null) {
            groups.add(new DxfByteArrayGroup(code, value));
        }
        return true;
    }

    /**
     * Can be called by reader, does nothing.
     *
     * @param readState the read state
     * @return {@code true} in any case
     */
    @Override
    public boolean finishRead(@NotNull final DxfReadState readState) {
        return true;
    }

    //-------------------------------------------------------------------------------- DxfIOInterface

    /**
     * Can be called by writer, does nothing.
     */
    @Override
    public void prepareWrite(@NotNull final WritePreparator tables) {

    }

    /**
     * Invoked by writer.
     * @param writer the writer
     * @throws AcException if writing fails
     */
    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
        // Nothing can be written when viewing mode dropped the groups, so only an error is logged.
        if (groups == null) {
            Debug.error("Writing embedded object not read due to read state!");
            return;
        }
        // Only write for AutoCAD versions providing embedded objects
        if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2018)) {
            // The start group is written first, followed by the groups in read order, reproducing
            // the data as read.
            writer.write(AcFileObject.GRP_EMBEDDED_OBJECT);
            for (DxfGroup group : groups) {
                writer.write(group);
            }
        } else {
            // Older formats cannot hold embedded objects, so the data is skipped and only a
            // warning logged.
            Debug.warn("Embedded objects cannot be written to %0!", writer.getVersion());
        }
    }

    //-------------------------------------------------------------------------------- EmbeddedObjectHandler

    @NotNull
    @Override
    public EmbeddedObjectHandler startEmbeddedObject(@NotNull final DxfReadState readState) {
        // Nested embedded objects are delegated to the embedding object, so they are attached
        // there rather than inside this one.
        return embeddingObject.startEmbeddedObject(readState);
    }
}
