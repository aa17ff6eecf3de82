package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;

import unnamed.ByteArrayElement;
import unnamed.CollectionUtil;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.FloatElement;
import unnamed.GroupValue;
import unnamed.Int32Value;
import unnamed.Int64Value;
import unnamed.ObjectValue;
import unnamed.ReadContext;
import unnamed.StringGroupValue;

/**
 * This class represents the XRECORD object within the DXF.
 * The data values within the record are available as a List.
 *
 */
public class XRecord extends EntityBase implements List
{
	/**
	 * Written as code 280 ahead of all entries. On reading, it is taken from the first code 280 in
	 * the AcDbXrecord section.
	 */
	private DuplicatePolicy duplicateCloning = DuplicatePolicy.NotApplicable;
	/**
	 * The resolvers write into this list by index. Placeholder positions must therefore stay put
	 * until they are resolved; an insert or removal before them shifts the target.
	 */
	final List<GroupValue> entries;

	/**
	 * The boolean is unused. The given list is taken as it is and not copied.
	 */
	private XRecord(final Document g, final List<GroupValue> entries, boolean __ignored)
	{
		super(g);
		this.entries = entries;
		duplicateCloning = DuplicatePolicy.NotApplicable;
	}

	/**
	 * Create an empty XRecord
	 *
	 * @param g document the XRecord will be added to
	 *
	 */
	public XRecord(final Document g)
	{
		// An empty record starts as a LinkedList. A record built from a collection gets an
		// ArrayList sized to it, so index access there stays cheap.
		this(g, new LinkedList<GroupValue>(), true);
	}

	/**
	 * Create a new XRecord.
	 *
	 * @param g document for the XRecord's data
	 * @param list initial content of the record
	 *
	 */
	public XRecord(final Document g, final Collection<? extends GroupValue> list)
	{
		this(g, new ArrayList<GroupValue>(list.size()), true);
		// addAll appends in the collection's iteration order.
		addAll(list);
		duplicateCloning = DuplicatePolicy.NotApplicable;
	}

	/**
	 * Create a new XRecord.
	 *
	 * @param g document for the XRecord's data
	 * @param list initial content of the record
	 *
	 */
	public XRecord(final Document g, final GroupValue... list)
	{
		this(g, CollectionUtil.asList(list));
	}

	@Override
	protected void copyFrom(final DbObject e, final CopyContext k)
	{
		super.copyFrom(e, k);
		final XRecord that = (XRecord)e;
		this.duplicateCloning = that.duplicateCloning;

		for (final GroupValue value : that.entries)
		{
			// A handle entry is first stored as a string at a known index. The copy context later
			// swaps in the copied object through EntryHandleResolver. Values of other types are
			// added as the same instances, not duplicated.
			if (value.getType() == GroupValue.HANDLE_TYPE)
			{
				final int index = this.entries.size();
				this.entries.add(new StringGroupValue(value.getGroupCode(), value.valueString()));
				// A handle-type value whose payload is not a Handle throws here, and the string
				// copy stays in place. A null handle also keeps the string.
				try
				{
					final Handle handle = (Handle)value.getValue();
					if (handle != null)
						k.copyObject(handle, CreateMode.SharedCreate, new EntryHandleResolver(this, index, value));
				}
				catch (ClassCastException wrongHandle)
				{
					// keep the string value
					Debug.d(wrongHandle);
				}
			}
			else
				this.entries.add(value);
		}
	}

	@Override
	public XRecord newObject(final Document g)
	{
		return null;
	}

	protected XRecord createInstance(final Document g)
	{
		return new XRecord(g);
	}

	/**
	 * Get the behaviour for duplicate records.
	 *
	 * @return a {@link DuplicatePolicy} constant describing the behaviour on duplicate records of this XRecord
	 */
	public DuplicatePolicy getDuplicateCloning()
	{
		return duplicateCloning;
	}

	public void setDuplicateCloning(final DuplicatePolicy duplicateCloning)
	{
		this.duplicateCloning = duplicateCloning;
	}

	/**
	 * Get the list of entries in the xrecord.
	 *
	 * @return unmodifiable list of entries
	 */
	public List<GroupValue> getEntries()
	{
		// A read-only view: later changes to the record show through it, but writes through it
		// throw UnsupportedOperationException.
		return Collections.unmodifiableList(entries);
	}

	public void addEntry(final GroupValue entry)
	{
		entries.add(entry);
	}

	@Override
	public int size()
	{
		return entries.size();
	}

	@Override
	public boolean isEmpty()
	{
		return entries.isEmpty();
	}

	@Override
	public boolean contains(final Object o)
	{
		return entries.contains(o);
	}

	@Override
	public Iterator<GroupValue> iterator()
	{
		return entries.iterator();
	}

	@Override
	public Object[] toArray()
	{
		return entries.toArray();
	}

	@Override
	public Object[] toArray(final Object[] a)
	{
		return entries.toArray(a);
	}

	public boolean appendEntry(final GroupValue o)
	{
		return entries.add(o);
	}

	@Override
	public boolean remove(final Object o)
	{
		return entries.remove(o);
	}

	@Override
	public boolean containsAll(final Collection c)
	{
		return entries.containsAll(c);
	}

	@Override
	public boolean addAll(final Collection c)
	{
		return entries.addAll(c);
	}

	@Override
	public boolean addAll(final int index, final Collection c)
	{
		return entries.addAll(index, c);
	}

	@Override
	public boolean removeAll(final Collection c)
	{
		return entries.removeAll(c);
	}

	@Override
	public boolean retainAll(final Collection c)
	{
		return entries.retainAll(c);
	}

	@Override
	public void clear()
	{
		entries.clear();
	}

	public GroupValue getEntry(final int index)
	{
		return entries.get(index);
	}

	public GroupValue setEntry(final int index, final GroupValue element)
	{
		return entries.set(index, element);
	}

	public void insertEntry(final int index, final GroupValue element)
	{
		entries.add(index, element);
	}

	public GroupValue removeEntry(final int index)
	{
		return entries.remove(index);
	}

	@Override
	public int indexOf(final Object o)
	{
		return entries.indexOf(o);
	}

	@Override
	public int lastIndexOf(final Object o)
	{
		return entries.lastIndexOf(o);
	}

	@Override
	public ListIterator<GroupValue> listIterator()
	{
		return entries.listIterator();
	}

	@Override
	public ListIterator<GroupValue> listIterator(final int index)
	{
		return entries.listIterator(index);
	}

	@Override
	public List<GroupValue> subList(final int fromIndex, final int toIndex)
	{
		// The sublist is backed by entries, so changes show on both sides.
		return entries.subList(fromIndex, toIndex);
	}

	@Override
	public boolean onString(final short code, final String value, final ReadContext context)
	{
		// Values are gathered only inside the AcDbXrecord section; outside it every read method
		// defers to the base class.
		if ("AcDbXrecord".equals(context.getSectionName()))
		{
			if (GroupValue.typeOf(code) == GroupValue.HANDLE_TYPE)
			{
				// need to check whether this is a handle or a string value
				final Long handleValue = Handle.parse(value);
				// A nonzero parsed handle is an object reference.
				if (handleValue.longValue() != 0L)
				{
					// this is a handle
					final Handle handle = context.findObject(handleValue);
					if (handle != null)
					{
						// we found the object
						entries.add(new ObjectValue(code, handle));
					}
					else
					{
						// object is not yet known, add a placeholder
						final int index = entries.size();
						// The empty string reserves the slot. The resolver later writes its
						// reference to this index.
						entries.add(new StringGroupValue(code, ""));
						// the resolver replaces the placeholder when the object is found
						context.awaitObject(handleValue, new ObjectRefResolver(this, index, code));
					}
				}
				else if ("0".equals(value.trim()))
					entries.add(new ObjectValue(code));	// reference without an object
				else
					entries.add(new StringGroupValue(code, value));
			}
			else
			{
				// no handle... just take the string the way it is
				entries.add(new StringGroupValue(code, value));
			}
			return true;
		}
		return super.onString(code, value, context);
	}

	@Override
	public boolean onDouble(final short code, final double value, final ReadContext context)
	{
		if ("AcDbXrecord".equals(context.getSectionName()))
		{
			entries.add(new FloatElement(code, value));
			return true;
		}
		return super.onDouble(code, value, context);
	}

	@Override
	public boolean onShort(final short code, final short value, final ReadContext context)
	{
		if ("AcDbXrecord".equals(context.getSectionName()))
		{
			// Only the first 280 seen through this context sets duplicateCloning. Every later 280
			// becomes an ordinary entry.
			if (code == 280 && context.getAttribute("XRECORD.duplicateRecordCloning") == null)
			{
				// initial duplicate record cloning code
				context.putAttribute("XRECORD.duplicateRecordCloning", Boolean.TRUE);
				// An index outside the DuplicatePolicy constants yields NotApplicable.
				duplicateCloning = DuplicatePolicy.fromIndex(value, DuplicatePolicy.NotApplicable);
			}
			else
				entries.add(GroupValue.create(code, value));
			return true;
		}
		return super.onShort(code, value, context);
	}

	@Override
	public boolean onInt(final short code, final int value, final ReadContext context)
	{
		if ("AcDbXrecord".equals(context.getSectionName()))
		{
			entries.add(new Int32Value(code, value));
			return true;
		}
		return super.onInt(code, value, context);
	}

	@Override
	public boolean onLong(final short code, final long value, final ReadContext context)
	{
		if ("AcDbXrecord".equals(context.getSectionName()))
		{
			entries.add(new Int64Value(code, value));
			return true;
		}
		return super.onLong(code, value, context);
	}

	@Override
	public boolean onBytes(final short code, final byte[] value, final ReadContext context)
	{
		if ("AcDbXrecord".equals(context.getSectionName()))
		{
			entries.add(new ByteArrayElement(code, value));
			return true;
		}
		return super.onBytes(code, value, context);
	}

	/**
	 * Write the fields of this object to a DXF file.
	 *
	 * @param v the target DXF file
	 */
	@Override
	public void visitTable(final CountingWriter v)
	{
		write(v, true);

		// Written by ordinal and read back by index through fromIndex, so the order of the
		// DuplicatePolicy constants is part of the format.
		v.addShort(280, duplicateCloning.ordinal());
		// Entries are written in list order, after code 280, each by its own writeTo.
		for (final GroupValue entry : entries)
			entry.writeTo(v);
	}

	/**
	 * Check whether the supplied entity <var>type</var> allows an instance of this object.
	 *
	 * @param type entity type to check
	 * @return {@code true} if the type is supported and does not support {@link DrawingVersion#R2000}
	 *
	 */
	@Override
	protected boolean isSupported(final DrawingVersion type)
	{
		// Only supported types that do not support R2000 take this object.
		return type.isR13OrLater() && !type.isAtLeast(DrawingVersion.R2000);
	}

	@Override
	public String getTypeName()
	{
		return "XRECORD";
	}

	@Override
	public String getSubclassMarker()
	{
		return "AcDbXrecord";
	}

	@Override
	public void collect(final Collection c)
	{
		super.collect(c);

		c.add(ValueEntry.create("infXRECORDduplicateCloningType", getDuplicateCloning(), new int[] { 280 }));

		// Each entry gets an info line numbered from 0 in list order.
		int num = 0;
		for (final GroupValue entry : entries)
		{
			final Object value = entry.getValue();
			DbObject use = null;
			// For handle values the owning object is attached to the info; for other values it
			// stays null.
			if (value instanceof Handle)
				use = ((Handle)value).getObject();
			c.add(ValueEntry.create("infXRECORDgroup", new Object[] { Integer.valueOf(num++) }, entry.getValue(), use, new int[] { entry.getGroupCode() }));
		}
	}

	@Override
	public void accept(final Visitor visitor)
	{
		visitor.visit(this);
	}

	@Override
	public Severity getPersistence()
	{
		return Severity.Substantial;
	}

	@Override
	public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
	{
		// Every descriptor flag is reported for this type.
		return PrivacyLeakFlags.ALL_VALUES;
	}

	@Override
	protected DbObject newCopy(final Document g)
	{
		return createInstance(g);
	}

	@Override
	public Object remove(final int index)
	{
		return removeEntry(index);
	}

	@Override
	public void add(final int index, final Object element)
	{
		// A non-GroupValue element throws ClassCastException; the same holds for set and add.
		insertEntry(index, (GroupValue)element);
	}

	@Override
	public Object set(final int index, final Object element)
	{
		return setEntry(index, (GroupValue)element);
	}

	@Override
	public Object get(final int index)
	{
		return getEntry(index);
	}

	@Override
	public boolean add(final Object o)
	{
		return appendEntry((GroupValue)o);
	}
}
