package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Front class for all kinds of table entries which carry flags.
 * <p>
 * Apart from the common {@link AcTableEntry} interface, these
 * entries also contain information about its flags.
 */
public abstract class AcFlaggedTable<T extends AcFlaggedTable<T>>
        extends AcTableEntry<T>
        implements FlaggedTableEntry
{
    /**
     * Separates the parts of an xref-dependent name.
     */
    public static final char XREF_SEPARATOR_CHAR = '|';
    public static final String XREF_SEPARATOR = Character.toString(XREF_SEPARATOR_CHAR);

    /**
     * The separator must be quoted, because a bare '|' in a regular expression is alternation and
     * matches the empty string. Splitting "a|b" yields "a" and "b".
     */
    public static final Pattern XREF_PATH_SPLIT = Pattern.compile(Pattern.quote(XREF_SEPARATOR));

    /**
     * Bound property name denoting the table flags (code 70).
     * @see #setFlags(EnumBitMask)
     * @see #getFlags()
     */
    public static final String PROPERTY_FLAGS = "TABLE.flags";
    
    /**
     * The possible common flags allowed for at least most of the subclassed.
     * For some of them, this should be implemented differently (via {@link #getPossibleTableFlags()}).
     */
    public static final Collection<TableFlags> STANDARD_ALLOWED_FLAGS =
        Arrays.asList(TableFlags.XRefDependent,
                      TableFlags.XRefResolved,
                      TableFlags.Referenced);
    
    /** The flags of this table entry. */
    @NotNull
    protected EnumBitMask<TableFlags> flags;

    /**
     * The root entry of this entry, if set.
     * @see #setRootEntry(AcFlaggedTable)
     * @see #getRootEntry()
     */
    @Nullable
    private T rootEntry;

    /**
     * Other table entries registered as Xref entries of this one.
     */
    @NotNull
    private final Set<T> xrefEntries = new HashSet<>();

    /**
     * Create an empty instance. Default flags are none.
     *
     * @param drawing the drawing this object will belong to
     */
    protected AcFlaggedTable(@NotNull final Drawing drawing)
    {
        // Starts with no flags set.
        this(drawing, TableFlags.NONE);
    }

    /**
     * Create an empty instance, with specified standard flags.
     *
     * @param drawing the drawing this object will belong to
     * @param flags the initial flags
     */
    protected AcFlaggedTable(@NotNull final Drawing drawing, @NotNull final EnumBitMask<TableFlags> flags)
    {
        super(drawing);
        this.flags = flags;
    }

    /**
     * Create a named instance. Default flags are none.
     *
     * @param name the name of the entry
     * @param drawing the drawing this object will belong to
     */
    protected AcFlaggedTable(@NotNull final String name,
                                    @NotNull final Drawing drawing)
    {
        this(name, drawing, TableFlags.NONE);
    }

    /**
     * Create a named instance, with specified standard flags.
     *
     * @param name the name of the entry
     * @param drawing the drawing this object will belong to
     * @param flags the initial flags
     */
    protected AcFlaggedTable(@NotNull final String name,
                                    @NotNull final Drawing drawing,
                                    @NotNull final EnumBitMask<TableFlags> flags)
    {
        super(name, drawing);
        this.flags = flags;
    }

    /**
     * Copy from another table entry, including its flags.
     *
     * @param source the original
     * @param context the clone context
     * @see AcTableEntry#deepCopyFrom(AcHandledObject, CloneContext)
     */
    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext context)
    {
        super.deepCopyFrom(source, context);
        // source must be an AcFlaggedTable, otherwise a ClassCastException is thrown after the
        // superclass copy has already run. The flags are assigned without firing a property
        // change.
        AcFlaggedTable<?> table = (AcFlaggedTable<?>)source;
        this.flags = table.flags;
    }
    
    /**
     * Helper method for clones: simply set the flags from another object.
     * ATTENTION: no {@link AcFileObject#checkSameDrawing(AcFileObject) checkSameDrawing(...)} happening here!
     *
     * @param src the entry to take the flags from
     */
    public void setFlagsFrom(@NotNull final AcFlaggedTable<?> src)
    {
        // Assigns the flags directly, so unlike setFlags() no property change is fired.
        this.flags = src.flags;
    }

    /**
     * Set the root entry.
     *
     * @param root the "root" entry
     */
    protected void setRootEntry(@Nullable final T root)
    {
        this.rootEntry = root;
    }

    /**
     * Retrieve the "root" table entry which has been set by {@link #setRootEntry(AcFlaggedTable)}.
     * If there is no root entry set, "null" is returned.
     *
     * @return the root entry of this object.
     */
    @Nullable
    public T getRootEntry()
    {
        return rootEntry;
    }

    /**
     * Entries are kept in a set, so adding the same entry twice keeps it once. Iteration order is
     * not defined.
     */
    protected void addXRefEntry(@NotNull final T other)
    {
        this.xrefEntries.add(other);
    }

    protected void removeXRefEntry(@NotNull final T other)
    {
        this.xrefEntries.remove(other);
    }

    @NotNull
    public Iterable<T> getXRefEntries()
    {
        // This is the live set, not a copy.
        return this.xrefEntries;
    }

    @Override
    public boolean setGroup(final short key, final short value, @NotNull final DxfReadState state)
    {
        switch (key)
        {
            case 70:
                // Group 70 is decoded by TableFlags.fromInternal() and goes through setFlags(), so
                // a flags property change can fire while reading.
                setFlags(TableFlags.fromInternal(value));
                break;
            default:
                return super.setGroup(key, value, state);
        }
        return true;
    }

    @Override
    @NotNull
    public EnumBitMask<TableFlags> getFlags()
    {
        return this.flags;
    }

    public void setFlags(@NotNull final EnumBitMask<TableFlags> flags)
    {
        // Flags are compared and stored in the form returned by unique16(). Listeners hear only of
        // real changes and get both the old and the new value.
        final EnumBitMask<TableFlags> val = flags.unique16();
        if (!val.equals(this.flags))
        {
            final EnumBitMask<TableFlags> oldVal = this.flags;
            this.flags = val;
            firePropertyChange(PROPERTY_FLAGS, oldVal, val);
        }
    }
    
    /**
     * All flag setters route through setFlags(), so each call fires at most one property change.
     */
    public void setFlag(@NotNull final TableFlags flag)
    {
        setFlags(this.flags.set(flag));
    }
    
    public void setFlags(@NotNull final TableFlags... flagsToSet)
    {
        setFlags(this.flags.setAll(flagsToSet));
    }
    
    public void clearFlag(@NotNull final TableFlags flag)
    {
        setFlags(this.flags.clear(flag));
    }
    
    public void clearFlags(@NotNull final TableFlags... flagsToClear)
    {
        setFlags(this.flags.clearAll(flagsToClear));
    }

    /**
     * Set or clear a flag.
     *
     * @param flag the flag
     * @param used <code>true</code> to set the flag, <code>false</code> to clear it
     */
    public void setFlagTo(@NotNull final TableFlags flag, final boolean used)
    {
        if (used)
        {
            setFlags(this.flags.set(flag));
        }
        else
        {
            setFlags(this.flags.clearAll(flag));
        }
    }
    
    /**
     * Check if this entry is marked as referenced.
     *
     * @return <code>true</code> if the referenced flag is set
     */
    public boolean wasUsed()
    {
        return this.flags.isSet(TableFlags.Referenced);
    }

    @Override
    protected void writePreamble(@NotNull final ExtendedDxfWriter out) throws AcException
    {
        writePreamble(out, true);
    }

    /**
     * Passing false lets subclasses write the preamble without a group 70.
     */
    protected void writePreamble(@NotNull final ExtendedDxfWriter out, final boolean writeFlags) throws AcException
    {
        super.writePreamble(out);

        // write the flags
        if (writeFlags)
        {
            // Only the written value is masked for older versions; this.flags keeps all of its
            // bits.
            if (out.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007))
            {
                out.write(70, this.flags);
            }
            else
            {
                // mask out flags not known before 2007
                out.write(70, this.flags.and(TableFlags.MASK_BEFORE_2007));
            }
        }
    }

    /**
     * List the {@link #getFlags() flags} allowed for this table entry.  This
     * is by default the {@link #STANDARD_ALLOWED_FLAGS} set.
     *
     * @return some set of {@link TableFlags} available for this table.
     */
    @NotNull
    public Iterable<TableFlags> getPossibleTableFlags()
    {
        return STANDARD_ALLOWED_FLAGS;
    }

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> collector)
    {
        super.collectProperties(collector);
        // The offered choices come from getPossibleTableFlags(), so subclasses overriding it
        // change what is listed. 70 is the group code of the flags.
        collector.accept(ObjectPropertyInfo.get("infFlaggedTableFlags", this.flags, new EnumBitMaskPropertyInfoProvider(getPossibleTableFlags(), this.flags), 70));
    }
}
