/*
 * Holds an ordered array of extended-data entries and turns it into DXF output, either as groups
 * added to a collection or as groups sent to a writer. Unless the entry is inlined, both output
 * paths wrap the children between 1002 groups holding "{" and "}". Children are visited in array
 * order and handle their own nesting. Adding a child swaps in a copy one slot longer, compress
 * replaces children in place, and the scalar value accessors all throw because a list has no
 * single value.
 */
package de.torrino.ac.db.eed;

import de.torrino.ac.AcException;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Array-based list entry.
 * <p>
 * This class implements an entry that is a list of other EED entries.
 * Unless the list is inlined, there will be two additional {@code 1002} entries, containing the characters
 * {@code {} and {@code }} in the DXF representation.
 * </p>
 *
 */
public class ExtendedEntityDataEntryArray implements ExtendedDataEntryList {

    /**
     * Shared zero-length array for the no-argument constructor, so empty entries allocate nothing
     * until the first addSubEntry replaces it.
     */
    private static final ExtendedDataEntry[] EMPTY_EXTENDED_DATA_ENTRY_ARRAY = new ExtendedDataEntry[0];

    private ExtendedDataEntry[] entries;
    /**
     * Fixed at construction; when true, the list contributes its children's groups without its own
     * "{" and "}" borders, in both collectGroups and write.
     */
    private final boolean inlined;

    public ExtendedEntityDataEntryArray() {
        entries = EMPTY_EXTENDED_DATA_ENTRY_ARRAY;
        inlined = false;
    }

    /**
     * The array is stored as given, so the caller and this entry share it until addSubEntry or
     * clear swaps in a new array.
     */
    public ExtendedEntityDataEntryArray(@NotNull final ExtendedDataEntry[] entries) {
        this(entries, false);
    }

    ExtendedEntityDataEntryArray(@NotNull final ExtendedDataEntry[] entries, boolean inline) {
        this.entries = entries;
        this.inlined = inline;
    }

    /**
     * Shallow clone: each child is cloned through its own getClone, so the new entry never shares
     * the source array.
     */
    ExtendedEntityDataEntryArray(@NotNull final ExtendedEntityDataEntryArray other) {
        this.inlined = other.inlined;
        this.entries = new ExtendedDataEntry[other.entries.length];
        for (int idx = entries.length - 1; idx >= 0; idx--) {
            this.entries[idx] = other.entries[idx].getClone();
        }
    }

    /**
     * Deep clone: each child gets getDeepClone with the same context, so references among children
     * are resolved through one shared context.
     */
    ExtendedEntityDataEntryArray(@NotNull final ExtendedEntityDataEntryArray other, @NotNull CloneContext ctx) {
        this.inlined = other.inlined;
        this.entries = new ExtendedDataEntry[other.entries.length];
        for (int idx = entries.length - 1; idx >= 0; idx--) {
            this.entries[idx] = other.entries[idx].getDeepClone(ctx);
        }
    }

    @Override
    @NotNull
    public ExtendedDataEntry[] getSubEntries() {
        // Returns the live array, so writing into it changes this entry; addSubEntry later
        // replaces it rather than growing it.
        return entries;
    }

    @Override
    @Deprecated
    public DxfGroup[] getGroups() {
        // Passes false, so no list borders appear at any depth of nesting.
        return getGroups(false);
    }

    @NotNull
    @Override
    public DxfGroup[] getGroups(final boolean includeBorders) {
        final List<DxfGroup> target = new LinkedList<>();
        collectGroups(target, includeBorders);
        return target.toArray(ExtendedDataEntry.EMPTY_DXF_GROUP_ARRAY);
    }

    @Override
    public void collectGroups(@NotNull final Collection<DxfGroup> collection, final boolean includeBorders) {
        // Borders need both the flag and a non-inlined list. Example: a non-inlined list of two
        // simple entries with includeBorders true yields four groups: "{", the two values, and
        // "}".
        if (includeBorders && !inlined) {
            collection.add(new DxfStringGroup(ExtendedDataEntry.LIST_BORDER_CODE, ExtendedDataEntry.LIST_OPEN_VALUE));
        }
        for (final ExtendedDataEntry entry : entries) {
            // The flag is passed down, so nested non-inlined lists add their own borders inside
            // this one's.
            entry.collectGroups(collection, includeBorders);
        }
        if (includeBorders && !inlined) {
            collection.add(new DxfStringGroup(ExtendedDataEntry.LIST_BORDER_CODE, ExtendedDataEntry.LIST_CLOSE_VALUE));
        }
    }

    @Override
    public ExtendedDataEntry compress() {
        // Only the children are replaced; this list is returned unchanged even when it holds one
        // element.
        compressEntriesInline();
        return this;
    }

    /**
     * Compresses contained entries inline.
     */
    protected void compressEntriesInline() {
        for (int i = 0; i < entries.length; i++) {
            entries[i] = entries[i].compress();
        }
    }

    /* ****************************************** *
     *          IMPLEMENTATION OF WRITABLE        *
     * ****************************************** */
        @Override
        public void prepareWrite(@NotNull final WritePreparator preparator) {
            // Nothing to do
        }

    @Override
    public void write(@NotNull final ExtendedDxfWriter target) throws AcException {
        // Unlike collectGroups, writing has no flag: borders are written whenever the list is not
        // inlined.
        if (!inlined) {
            target.write(ExtendedDataEntry.LIST_BORDER_CODE, ExtendedDataEntry.LIST_OPEN_VALUE);
        }
        writeList(target);
        if (!inlined) {
            target.write(ExtendedDataEntry.LIST_BORDER_CODE, ExtendedDataEntry.LIST_CLOSE_VALUE);
        }
    }

    protected void writeList(@NotNull final ExtendedDxfWriter target) throws AcException {
        for (final ExtendedDataEntry sub : entries) {
            sub.write(target);
        }
    }

    /* ****************************************** *
     *   IMPLEMENTATION OF EXTENDED DATA LIST     *
     * ****************************************** */
        @Override
        public void addSubEntry(@NotNull final ExtendedDataEntry subEntry) {
            // Each add copies the whole array into one a slot longer, so n adds cost O(n²) copies
            // in total.
            ExtendedDataEntry[] newEntries = new ExtendedDataEntry[entries.length + 1];
            System.arraycopy(entries, 0, newEntries, 0, entries.length);
            newEntries[entries.length] = subEntry;
            entries = newEntries;
        }

        @Override
        public void clear() {
            entries = new ExtendedDataEntry[0];
        }

    @Override
    public double doubleValue(final int expectedCode) throws AcException {
        // Every scalar accessor throws the same AcException whatever code is expected, since only
        // simple entries carry a value.
        throw new AcException("err!eedNotSimple");
    }

    @Override
    public String stringValue(final int expectedCode) throws AcException {
        throw new AcException("err!eedNotSimple");
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public short intValue(final int expectedCode) throws AcException {
        throw new AcException("err!eedNotSimple");
    }

    @Override
    public short int16Value(final int expectedCode) throws AcException {
        throw new AcException("err!eedNotSimple");
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public int longValue(final int expectedCode) throws AcException {
        throw new AcException("err!eedNotSimple");
    }

    @Override
    public int int32Value(final int expectedCode) throws AcException {
        throw new AcException("err!eedNotSimple");
    }

    @Override
    public byte[] byteArrayValue(int expectedCode) throws AcException {
        throw new AcException("err!eedNotSimple");
    }

    @Override
    @NotNull
    public ExtendedDataEntry getClone() {
        return new ExtendedEntityDataEntryArray(this);
    }

    @NotNull
    @Override
    public ExtendedDataEntry getDeepClone(@NotNull final CloneContext ctx) {
        return new ExtendedEntityDataEntryArray(this, ctx);
    }

    @Override
    @NotNull
    public Iterator<ExtendedDataEntry> iterator() {
        // Iterates over the array current at call time.
        return Types.asList(getSubEntries()).iterator();
    }
}
