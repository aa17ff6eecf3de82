package de.torrino.ac.db.eed;

import de.torrino.ac.AcException;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;

import java.util.Collection;

/**
 * Extended Data
 */
@SuppressWarnings("deprecation")
public interface ExtendedDataEntry extends DxfWriteInterface {
    /**
     * Shared empty array for toArray calls and empty lists; with no elements it cannot be changed.
     */
    public static final ExtendedDataEntry[] EMPTY_EXTENDED_DATA_ENTRY_ARRAY = new ExtendedDataEntry[0];
    public static final DxfGroup[] EMPTY_DXF_GROUP_ARRAY = new DxfGroup[0];

    /**
     * Nested lists are framed in DXF by two string groups with this code, "{" to open and "}" to
     * close.
     */
    public static final short LIST_BORDER_CODE = 1002;
    public static final String LIST_OPEN_VALUE = "{";
    public static final String LIST_CLOSE_VALUE = "}";

    /**
     * Returns the array associated with this EED if the EED is not a "simple" one.
     *
     * @return an array of EED or {@code null} if the EED is a "simple" one.
     */
    @Nullable
    ExtendedDataEntry[] getSubEntries();

    /**
     * Returns the sub entries as an {@link Indexable}.
     *
     * @return an Indexable; never {@code null}
     */
    @NotNull
    default Indexable<ExtendedDataEntry> subEntries() {
        // A simple entry returns null here; this turns that null into an empty view so callers
        // never need a null check.
        final ExtendedDataEntry[] data = getSubEntries();
        // The view reads the live array, so later changes to the entries show through it.
        return data == null ? Indexable.emptyIndexable() : Indexable.viewArray(data);
    }

    /**
     * Retrieves groups from the target, including those within groups.
     *
     * @return a list of {@link de.torrino.ac.db.groups.DxfGroup DXF groups} without borders.
     *
     * @deprecated borders are *not* included
     */
    @Deprecated
    DxfGroup[] getGroups();

    /**
     * Retrieves groups from the target, including those within groups.
     *
     * @param includeBorders if {@code true}, list borders are added to the group
     *
     * @return a list of {@link de.torrino.ac.db.groups.DxfGroup DXF groups}.
     */
    @NotNull
    DxfGroup[] getGroups(boolean includeBorders);

    /**
     * Retrieves groups from the target, including those within groups,
     * and wraps the data as an {@link Indexable}.
     *
     * @param includeBorders if {@code true}, list borders are added to the group
     *
     * @return an Indexable; never {@code null}
     */
    @NotNull
    default Indexable<DxfGroup> groups(final boolean includeBorders) {
        // getGroups builds a new array each time, so the view is not affected when the entry
        // changes later.
        return Indexable.viewArray(getGroups(includeBorders));
    }

    /**
     * Collects groups from the target, including those within groups,
     * and adds them directly to a collection
     *
     * @param collection     the collection of {@link de.torrino.ac.db.groups.DxfGroup DXF groups}.
     * @param includeBorders if {@code true}, list borders are added to the group
     */
    void collectGroups(@NotNull Collection<DxfGroup> collection, boolean includeBorders);

    /**
     * Collapses nested inner lists and returns an entry of the most-inner type, avoiding
     * nesting list entries with only one element.
     *
     * @return the compressed entry
     */
    ExtendedDataEntry compress();

    /**
     * Returns the {@code double} value of this entry
     *
     * @param expectedCode the expected DXF code
     *
     * @return the double value
     *
     * @throws AcException if the entry is no double value.
     * @see de.torrino.ac.db.eed.ExtendedDataEntry#compress()
     */
    double doubleValue(final int expectedCode) throws AcException;

    /**
     * Returns the {@code String} value of this entry
     *
     * @param expectedCode the expected DXF code
     *
     * @return the string value
     *
     * @throws AcException if the entry is no string value.
     * @see de.torrino.ac.db.eed.ExtendedDataEntry#compress()
     */
    String stringValue(final int expectedCode) throws AcException;

    /**
     * Returns the 16-bit {@code int} value of this entry
     *
     * @param expectedCode the expected DXF code
     *
     * @return the 16-bit integer
     *
     * @throws AcException if the entry is no integer value.
     * @see de.torrino.ac.db.eed.ExtendedDataEntry#compress()
     */
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated short intValue(final int expectedCode) throws AcException;

    /**
     * Returns the 16-bit {@code int} value of this entry
     * <p>
     *     Be aware that this method can also be interpreted as a reading a binary boolean value!
     * </p>
     *
     * @param expectedCode the expected DXF code
     *
     * @return the 16-bit integer
     *
     * @throws AcException if the entry is no integer value.
     * @see de.torrino.ac.db.eed.ExtendedDataEntry#compress()
     */
    short int16Value(final int expectedCode) throws AcException;

    /**
     * Returns the 32-bit {@code int} value of this entry
     *
     * @param expectedCode the expected DXF code
     *
     * @return the 32-bit integer
     *
     * @throws AcException if the entry is no integer value.
     * @see de.torrino.ac.db.eed.ExtendedDataEntry#compress()
     */
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated int longValue(final int expectedCode) throws AcException;

    /**
     * Returns the 32-bit {@code int} value of this entry
     *
     * @param expectedCode the expected DXF code
     *
     * @return the 32-bit integer
     *
     * @throws AcException if the entry is no integer value.
     * @see de.torrino.ac.db.eed.ExtendedDataEntry#compress()
     */
    int int32Value(final int expectedCode) throws AcException;

    /**
     * Returns a {@code byte[]} value of this entry
     *
     * @param expectedCode the expected DXF code
     *
     * @return the byte array
     *
     * @throws AcException if the entry is no byte array.
     * @see de.torrino.ac.db.eed.ExtendedDataEntry#compress()
     */
    byte[] byteArrayValue(final int expectedCode) throws AcException;

    /**
     * @return a clone of this object
     */
    @NotNull
    ExtendedDataEntry getClone();

    /**
     * @param context the context for handling external references
     *
     * @return a deep clone of this object
     */
    @NotNull
    ExtendedDataEntry getDeepClone(@NotNull CloneContext context);
}
