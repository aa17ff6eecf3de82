package de.torrino.ac.db.eed;

import de.torrino.ac.db.groups.DxfBooleanGroup;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.annotation.NotNull;

/**
 * A list entry; when it is written it is framed by 1002 "{" and "}" groups unless the
 * implementation inlines it.
 */
public interface ExtendedDataEntryList extends ExtendedDataEntry, Iterable<ExtendedDataEntry> {

    /**
     * Narrowed to never return null, unlike a simple entry, which returns null here.
     */
    @Override
    @NotNull
    ExtendedDataEntry[] getSubEntries();

    /**
     * The entry is added by reference, not copied.
     */
    void addSubEntry(@NotNull ExtendedDataEntry subEntry);

    /**
     * Removes all sub-entries; any views taken earlier keep the old contents.
     */
    void clear();

    /**
     * Add a group of DXF data to this list.
     *
     * @param group the DXF data to be added.
     */
    default void addSimpleGroup(@NotNull DxfGroup group) {
        // Every simple helper below goes through here, so each value becomes its own sub-entry.
        addSubEntry(new SimpleExtendedDataEntry(group));
    }

    /**
     * Add data of string type to this list.
     *
     * @param text the text to be added
     */
    default void addSimpleText(@NotNull String text) {
        addSimpleGroup(new DxfStringGroup((short) 1000, text));
    }

    /**
     * Add data of double precision type to this list.
     *
     * @param number the number to be added
     */
    default void addSimpleDouble(double number) {
        addSimpleGroup(new DxfFloatGroup((short) 1040, number));
    }

    /**
     * Add data of boolean type to this list.
     *
     * @param bool the boolean to be added
     */
    default void addSimpleBoolean(boolean bool) {
        // Uses code 1070, the same code as addSimpleInt16.
        addSimpleGroup(new DxfBooleanGroup((short) 1070, bool));
    }

    /**
     * Add data of 16-bit integer type to this list.
     *
     * @param number the number to be added
     */
    default void addSimpleInt16(int number) {
        // Values outside the 16-bit range are cut to their low 16 bits.
        addSimpleGroup(new DxfInt16Group((short) 1070, (short) number));
    }

    /**
     * Add data of 32-bit integer type to this list.
     *
     * @param number the number to be added
     */
    default void addSimpleInt32(int number) {
        addSimpleGroup(new DxfInt32Group((short) 1071, number));
    }

    /**
     * Add data of byte array type to this list.
     *
     * @param data the byte array to be added
     */
    default void addSimpleByteArray(@NotNull byte[] data) {
        addSimpleGroup(new DxfByteArrayGroup((short) 1004, data));
    }
}
