/*
 * Holds an ordered, mutable list of extended data entries, which can be simple values or nested
 * lists. Output comes in two matching forms: write() streams the entries to a DXF writer, and
 * collectGroups()/getGroups() gather the same groups into a collection. In both forms a
 * non-inlined list wraps its children in 1002 "{" and "}" groups, while an inlined list emits only
 * its children. Copies are made by the two clone constructors, and compress() returns an
 * ExtendedEntityDataEntryArray built from compressed children. The typed value accessors all
 * throw, because a list holds no single value.
 */
package de.torrino.ac.db.eed;

import de.torrino.ac.AcException;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfGroupConstants;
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
 * Basic implementation of {@link ExtendedDataEntryList}
 */
public class ExtendedEntityDataEntryList implements ExtendedDataEntryList, DxfGroupConstants
{
    private final List<ExtendedDataEntry> entries = new LinkedList<>();
    /**
     * When true, the list emits no 1002 brackets of its own, so its children appear directly in
     * the enclosing output. It is fixed at construction and carried over by both clone
     * constructors and by compress().
     */
    private final boolean inlined;

    /**
     * Constructor
     */
    public ExtendedEntityDataEntryList()
    {
    	// The public constructor always creates a bracketed, non-inlined list.
    	this(false);
    }

    ExtendedEntityDataEntryList(boolean inlined)
    {
        this.inlined = inlined;
    }

    /**
     * Shallow copy: the new list is independent, but it holds each child's getClone() result, and
     * for a simple entry that is the same instance.
     */
    ExtendedEntityDataEntryList(@NotNull ExtendedEntityDataEntryList prototype)
    {
        inlined = prototype.inlined;
        for (ExtendedDataEntry subEntry : prototype.entries) {
            addSubEntry(subEntry.getClone());
        }
    }

    /**
     * Deep copy through the clone context, so children that refer to handles can be rewired by the
     * context later (see SimpleExtendedDataEntry.getDeepClone).
     */
    ExtendedEntityDataEntryList(@NotNull ExtendedEntityDataEntryList prototype, @NotNull CloneContext context)
    {
        inlined = prototype.inlined;
        for (ExtendedDataEntry subEntry : prototype.entries) {
            addSubEntry(subEntry.getDeepClone(context));
        }
    }
    
    @Override
	@NotNull
    public ExtendedDataEntry[] getSubEntries()
    {
        // Returns an array snapshot, so changing the array does not affect the list. An empty list
        // yields the shared empty constant.
        return entries.toArray(EMPTY_EXTENDED_DATA_ENTRY_ARRAY);
   }

    @SuppressWarnings("DeprecatedIsStillUsed")
    @Override
    @Deprecated
    public DxfGroup[] getGroups()
    {
    	// The deprecated form passes false, so it returns only the plain child groups with no 1002
    	// brackets.
    	return getGroups(false);
    }

    @Override
    @NotNull
    public DxfGroup[] getGroups(boolean includeDxfNames) {
        @SuppressWarnings("CollectionWithoutInitialCapacity") final List<DxfGroup> result = new LinkedList<>();
    	// Names are passed down as requested, so a non-inlined list adds its own 1002 brackets to
    	// the result, matching the output of write().
    	collectGroups(result, includeDxfNames);
    	return result.toArray(EMPTY_DXF_GROUP_ARRAY);
    }
    
    @Override
	public void collectGroups(@NotNull Collection<DxfGroup> target, boolean includeDxfNames)
    {
        // The 1002 brackets are only added when DXF names are requested and the list is not inlined
    	if (includeDxfNames && !inlined) {
            target.add(new DxfStringGroup((short)1002, "{"));
    	}

    	for (ExtendedDataEntry subEntry : entries) {
            subEntry.collectGroups(target, includeDxfNames);
        }

    	if (includeDxfNames && !inlined) {
            target.add(new DxfStringGroup((short)1002, "}"));
    	}
    }
    
    @Override
	public ExtendedDataEntry compress()
    {
        // The array is sized before the loop, and each child is compressed in list order, so
        // positions are kept. Passing on inlined keeps the bracket output unchanged.
        ExtendedDataEntry[] result = new ExtendedDataEntry[entries.size()];
        int i = 0;
        for (ExtendedDataEntry subEntry: entries) {
            result[i++] = subEntry.compress();
        }
        return new ExtendedEntityDataEntryArray(result, inlined);
	}
    
    @Override
	public void prepareWrite(@NotNull WritePreparator preparator)
    {
        // Intentionally empty
    }

    @Override
	public void write(@NotNull ExtendedDxfWriter out) throws AcException
    {
    	// The same condition as in collectGroups with names requested, so the written stream
    	// matches the collected groups.
    	if (!inlined) {
            out.write(1002, "{");
    	}
    	writeList(out);
    	if (!inlined) {
            out.write(1002, "}");
    	}
    }
    
    /**
     * Writes the contents of the list to the given DXF writer
     * 
     * @param out the DXF writer
     * @throws AcException on write errors
     */
    protected void writeList(@NotNull ExtendedDxfWriter out) throws AcException
    {
        for (ExtendedDataEntry subEntry : entries) {
            subEntry.write(out);
        }
    }

    /**
     * The child is appended at the end, so the order of additions is the order of output.
     */
    @Override
	public void addSubEntry(@NotNull ExtendedDataEntry child)
    {
    	// Currently we don't check for nested substructures
        entries.add(child);
    }
    
    @Override
	public void clear()
    {
        entries.clear();
    }
    
    @Override
	public double doubleValue(int code) throws AcException
    {
		// A list has no single value, so every typed accessor rejects the call whatever code is
		// passed.
		throw new AcException("err!eedNotSimple");
    }
    
    @Override
	public String stringValue(int code) throws AcException
    {
		throw new AcException("err!eedNotSimple");
    }

    @Override
	@SuppressWarnings("DeprecatedIsStillUsed")
	@Deprecated
    public short intValue(int code) throws AcException
    {
		throw new AcException("err!eedNotSimple");
    }

    @Override
	public short int16Value(int code) throws AcException
    {
		throw new AcException("err!eedNotSimple");
    }

    @Override
	@SuppressWarnings("DeprecatedIsStillUsed")
	@Deprecated
    public int longValue(int code) throws AcException
    {
		throw new AcException("err!eedNotSimple");
    }

    @SuppressWarnings("RedundantThrows")
	@Override
	public int int32Value(int code) throws AcException
    {
		throw new AcException("err!eedNotSimple");
    }

    @Override
	public byte[] byteArrayValue(int code) throws AcException
    {
		throw new AcException("err!eedNotSimple");
    }

    @Override
	@NotNull
    public ExtendedDataEntryList getClone()
    {
        return new ExtendedEntityDataEntryList(this);
    }

    @Override
	@NotNull
    public ExtendedDataEntryList getDeepClone(@NotNull CloneContext context) {
        return new ExtendedEntityDataEntryList(this, context);
    }

    @Override
    @NotNull
    public Iterator<ExtendedDataEntry> iterator()
    {
        // Iterates over a snapshot from getSubEntries, so entries added or removed later are not
        // seen.
        return Types.asList(getSubEntries()).iterator();
    }
}
