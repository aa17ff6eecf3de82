/*
 * Holds one named table of drawing records, indexed both in insertion order (entries) and by name
 * (entriesByName), where one name may map to several records. Records join through registerEntry
 * and leave through unregisterEntry. A NameChangeListener keeps the name index in step when a
 * record is renamed, and the ObjectSetListener callbacks keep each record's owner handle pointing
 * at this table. The static factories create the known tables for TableSet in a fixed order.
 * Reading fills the table from group codes, visitTable writes it as a TABLE block, and copying
 * between documents runs through copyFrom, newCopyIn and the owner-handle listeners.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * A symbol table.
 *
 * @param <T> class of the table entries
 */
public class SymbolTable<T extends SymbolTableRecord<?>>
	extends DbObject<SymbolTable<T>>
	implements ObjectSetListener<T>, Iterable<T>
{
	/**
	 * The array order is the order in which TableSet's constructor creates the tables and adds
	 * them to allTables, and so the order they are written in. Each long argument becomes that
	 * table's handle.
	 */
	static final SymbolTableFactory[] factories =
		{
		new VportTableFactory("VPORT", 0x8L),
		new LtypeTableFactory("LTYPE", 0x5L),
		new LayerTableFactory("LAYER", 0x2L),
		new StyleTableFactory("STYLE", 0x3L),
		new ViewTableFactory("VIEW", 0x6L),
		new UcsTableFactory("UCS", 0x7L),
		new AppIdTableFactory("APPID", 0x9L),
		new DimStyleTableFactory("DIMSTYLE", 0xAL),
		new BlockRecordTableFactory("BLOCK_RECORD", 0x1L, DrawingVersion.BLOCK_RECORD)
		};
	/**
	 * Keyed by table name in array order and unmodifiable; isWritable uses it to find a table's
	 * minimum version.
	 */
	public static final Map<String, SymbolTableFactory> factoriesByName;
	
	static
	{
		Map<String, SymbolTableFactory> map = new LinkedHashMap<String, SymbolTableFactory>();
		for (SymbolTableFactory f: factories)
		{
			map.put(f.getName(), f);
		}
		factoriesByName = Collections.unmodifiableMap(map);
	}
	
	private String tableName;
	/**
	 * Name index: each key lists every registered record that currently carries that name, so
	 * duplicate names are kept rather than rejected.
	 */
	final SelectionSet<List<T>> entriesByName = new SelectionSet<List<T>>();
	private final EntityList<T> entries;
	/**
	 * Stays null until a group 340 value, a positive group 71, copyFrom or ownerHandleList creates
	 * it.
	 */
	List<Handle> ownerHandles = null;
	
	private final PropertyChangeListener nameListener = new NameChangeListener(this);

	SymbolTable(Document document, String dxfName, long defaultHandle)
	{
		super(document);
		tableName = dxfName;
		entries = new EntityList<T>(document);

		// Zero keeps the handle DbObject assigned; TableSet passes zero for unknown tables and the
		// factory type code for known ones.
		if (defaultHandle != 0L)
		{
			getHandle().setValue(defaultHandle);
		}
		// This registration is what routes onAdded, onRemoved and onReplaced to this table, so
		// record owners get set and cleared.
		entries.addListener(this);
	}

	
	@SuppressWarnings("unchecked")
	@Override
	protected void copyFrom(DbObject obj, final CopyContext ctx)
	{
		super.copyFrom(obj, ctx);
		
		SymbolTable<T> copyFrom = (SymbolTable<T>) obj;
		tableName = copyFrom.tableName;
		if (copyFrom.ownerHandles != null)
		{
			ownerHandles = new ArrayList<Handle>(copyFrom.ownerHandles.size());
			
			for (Handle ownerBlockHandle: copyFrom.ownerHandles)
			{
				// Each source handle first gets a null placeholder at its index, and
				// OwnerReplaceListener later writes the copied handle into that same slot. This
				// keeps the source order even if the copies resolve out of order.
				int index = ownerHandles.size();
				ownerHandles.add(null);
				ctx.copyObject(ownerBlockHandle, CreateMode.SharedCreate, new OwnerReplaceListener(this, index));
				ctx.attachObject(getHandle(), new OwnerRemoveListener(this));
			}
		}
		// Each record is resolved through the copy context and then registered, which also hooks
		// the name listener onto the copy.
		for (T entry: copyFrom.entries)
		{
			T copy = (T) entry.resolve(ctx);
			registerEntry(copy);
		}
	}


	/**
	 * Returns the first table in doc, known or unknown, whose name equals this one, or null if
	 * there is none.
	 */
	public SymbolTable<T> findInDocument(Document doc)
	{
		SymbolTable<T> rc = null;
		for (SymbolTable<?> t: doc.getTables().allTableList())
		{
			if (t.getTableName().equals(tableName))
			{
				@SuppressWarnings("unchecked")
				SymbolTable<T> check = (SymbolTable<T>) t;
				rc = check;
				break;
			}
		}
		return rc;
	}
	
	
	protected SymbolTable<T> copyForDocument(Document doc)
	{
		// The new table keeps this table's handle value.
		return new SymbolTable<T>(doc, tableName, getHandle().getValue());
	}
	
	
	@Override
	protected boolean isSupported(DrawingVersion type)
	{
		return false;
	}
	
	
	public boolean hasEntry(String name)
	{
		return entriesByName.containsKey(name);
	}
	
	
	void registerEntry(T entry)
	{
		// A record already in its name's list is skipped, so registering it twice is a no-op,
		// while a different record with the same name is appended to that list.
		List<T> list = entriesByName.get(entry.getEntryName());
		if (list == null)
		{
			list = new LinkedList<T>();
			entriesByName.put(entry.getEntryName(), list);
		}
		else if (list.contains(entry))
		{
			return;
		}
		list.add(entry);
		
		entries.add(entry);
		// This listener lets a rename move the record between name keys; unregisterEntry removes
		// it again.
		entry.getPropertyChangeSupport().addPropertyChangeListener("ac.namedObject.name", nameListener);
	}
	
	
	boolean unregisterEntry(T entry)
	{
		boolean rc = false;
		
		// The lookup uses the record's current name, so a record not found under it returns false
		// and changes nothing. An emptied name list is dropped, so hasEntry turns false once the
		// last record with that name is gone.
		List<T> list = entriesByName.get(entry.getEntryName());
		if (list != null)
		{
			if (list.remove(entry))
			{
				if (list.isEmpty())
				{
					entriesByName.remove(entry.getEntryName());
				}
				entries.remove(entry);
				entry.setOwnerHandle((Handle) null);
				entry.getPropertyChangeSupport().removePropertyChangeListener("ac.namedObject.name", nameListener);
				
				rc = true;
			}
		}
		return rc;
	}
	
	
	@SuppressWarnings("unchecked")
	public T getEntry(String name)
	{
		// A name can hold several records; SelectionSet.lastOf decides which one is returned.
		return SelectionSet.lastOf(entriesByName, name);
	}
	
	
	public List<T> getEntries()
	{
		return Collections.unmodifiableList(entries.items);
	}
	
	
	@Override
	public Iterator<T> iterator()
	{
		return entries.items.iterator();
	}
	

	public int size()
	{
		return entries.items.size();
	}
	
	
	public List<Handle> ownerHandleList()
	{
		// The list is created lazily, so callers can add owner handles to a table that had none.
		if (ownerHandles == null)
		{
			ownerHandles = new LinkedList<Handle>();
		}
		return ownerHandles;
	}
	
	
	public SelectionSet<List<T>> namesRef()
	{
		return new SelectionSet<List<T>>(entriesByName);
	}
	
	
	@Override
	public void visitEntity(ChangeListener listener)
	{
		super.visitEntity(listener);
		// A table that is not valid for the document version skips its records, in step with
		// visitTable.
		if (isWritable())
		{
			for (SymbolTableRecord<?> entry: entries)
			{
				entry.visitEntity(listener);
			}
		}
	}

	
	@Override
	public void visitTable(CountingWriter writer)
	{
		if (isWritable())
		{
			boolean fullTables = getVersion().isR13OrLater();
			// Example: before R13 an empty table writes nothing at all, while from R13 on the
			// header and ENDTAB are written even with zero records.
			boolean write = size() > 0 || fullTables;
			
			if (write)
			{
				writer.endBlock(this);
				writer.addString(0, "TABLE");
				writer.addString(2, tableName);
				if (fullTables)
				{
					writeEntityFields(writer);
					writeSubclassMarker(writer, "AcDbSymbolTable");
				}
				// The count comes from size(), not from the group 70 value read in, which onShort
				// ignores.
				writer.addShort(70, size());
				if (fullTables)
				{
					// Only DIMSTYLE tables from DrawingVersion.DIMSTYLE_TABLE on carry the owner
					// list. Group 71 gives its length, then each handle follows as a 0x154 (340)
					// reference, the code onString reads it back from; a null list writes a count
					// of zero.
					if ("DIMSTYLE".equals(tableName) && getVersion().isAtLeast(DrawingVersion.DIMSTYLE_TABLE))
					{
						writeSubclassMarker(writer, "AcDbDimStyleTable");
						if (ownerHandles != null)
						{
							writer.addShort(71, ownerHandles.size());
							for (Handle ownerHandle: ownerHandles)
							{
								writer.writeReference(0x154, ownerHandle);
							}
						}
						else
						{
							writer.addShort(71, 0);
						}
					}
				}
				
				for (SymbolTableRecord<?> entry: entries)
				{
					entry.visitTable(writer);
				}
				writer.writeTo(TableSet.ENDTAB_MARKER);
			}
		}
	}

	
	private boolean isWritable()
	{
		// Names missing from factoriesByName, such as unknown tables, are always written; known
		// tables need at least their factory's minimum version.
		SymbolTableFactory desc = factoriesByName.get(tableName);
		if (desc == null)
			return true;
		
		DrawingVersion minVersion = desc.getMinVersion();
		return getVersion().isAtLeast(minVersion);
	}
	
	
	@Override
	public String getTypeName()
	{
		return "TABLE";
	}
	
	
	@Override
	public String getSubclassMarker()
	{
		return "AcDbSymbolTable";
	}
	
	
	@Override
	public boolean onDouble(short groupCode, double value, ReadContext ctx)
	{
		switch (groupCode)
		{
			default:
				return super.onDouble(groupCode, value, ctx);
		}
	}


	@Override
	public boolean onString(short groupCode, String value, ReadContext ctx)
	{
		switch (groupCode)
		{
			case 340:
			{
				// A zero handle is skipped. Otherwise the list is created if needed, and
				// OwnerAddCollector appends the handle once the reader resolves it.
				Long handle = Handle.parse(value);
				if (handle.longValue() != 0L)
				{
					// cannot finalize here yet, must be done later on
					ctx.findObject(handle);
					if (ownerHandles == null)
					{
						ownerHandles = new LinkedList<Handle>();
					}
					ctx.awaitObject(handle, new OwnerAddCollector(this));
				}
				return true;
			}
			default:
				return super.onString(groupCode, value, ctx);
		}
	}


	@Override
	public boolean onShort(short groupCode, short value, ReadContext ctx)
	{
		switch (groupCode)
		{
			case 70:
				// the entry count is ignored
				return true;
			case 71:
				// A positive count presizes the list; zero or a negative count leaves ownerHandles
				// as it was.
				if (value > 0)
				{
					ownerHandles = new ArrayList<Handle>(value);
				}
				return true;
			default:
				return super.onShort(groupCode, value, ctx);
		}
	}


	@Override
	public boolean onInt(short groupCode, int value, ReadContext ctx)
	{
		return super.onInt(groupCode, value, ctx);
	}


	@Override
	public boolean onBytes(short groupCode, byte[] value, ReadContext ctx)
	{
		return super.onBytes(groupCode, value, ctx);
	}


	
	@Override
	public boolean onEnd(ReadContext ctx)
	{
		// Each record finishes its own reading; the table itself has nothing left to do and always
		// reports true.
		for (SymbolTableRecord<?> entry: entries)
		{
			entry.onEnd(ctx);
		}
		return true;
	}

	
	public String getTableName()
	{
		return tableName;
	}


	@Override
	protected SymbolTable<T> newCopyIn(CopyContext exCtx, Document dstDoc)
	{
		SymbolTable<T> match = null;
		
		// Looks for a table with the same name in the destination, first among all its tables and
		// then among its unknown tables.
		for (SymbolTable<?> t: dstDoc.getTables().allTableList())
		{
			if (t.getTableName().equals(tableName))
			{
				@SuppressWarnings("unchecked")
				SymbolTable<T> check = (SymbolTable<T>) t;
				match = check;
				break;
			}
		}
		if (match == null)
		{
			// not found, maybe it has been a block table
			for (SymbolTable<UnknownTable> t: dstDoc.getTables().getUnknownTables())
			{
				if (t.getTableName().equals(tableName))
				{
					@SuppressWarnings("unchecked")
					SymbolTable<T> check = (SymbolTable<T>) t;
					match = check;
				}
			}
		}
		
		// With a match, only the records are copied into the existing table; otherwise this whole
		// table is cloned and added to the destination's unknown tables. Either way, the result is
		// this table resolved through the copy context.
		if (match != null)
		{
			for (SymbolTableRecord<?> entry: entries)
			{
				entry.newCopyIn(exCtx, dstDoc);
			}
		}
		else
		{
			SymbolTable<T> copy = cloneFor(exCtx);
			@SuppressWarnings("unchecked")
			SymbolTable<UnknownTable> blockTable = (SymbolTable<UnknownTable>) (SymbolTable<?>) copy;
			dstDoc.getTables().getUnknownTables().add(blockTable);
		}
		return resolve(exCtx);
	}


	@Override
	public void collect(Collection<Node> rc)
	{
		super.collect(rc);
		
		// Reports the name under group code 2, the same code visitTable writes it with.
		rc.add(ValueEntry.create("infTableName", tableName, new int[] { 2 }));
	}
	
	
	@Override
	protected void onActivate()
	{
		super.onActivate();

		// The entries are activated and this table is registered again before owner handles are
		// set, because onDeactivate removed the listener.
		entries.activate();
		entries.addListener(this);
		
		Handle ownerHandle = getHandle();
		for (SymbolTableRecord<?> entry: entries)
		{
			entry.setOwnerHandle(ownerHandle);
		}
	}


	@Override
	protected void onDeactivate()
	{
		// This reverses onActivate: the listener comes off first, then owners are cleared, then
		// the entries are deactivated before the superclass.
		entries.removeListener(this);
		for (SymbolTableRecord<?> entry: entries)
		{
			entry.setOwnerHandle((Handle) null);
		}
		entries.deactivate();
		
		super.onDeactivate();
	}


	public void onAdded(ObjectSet<? extends T> evt, T entry)
	{
		// Keeps every record in entries pointing back to this table's handle; removed or replaced
		// records get a null owner.
		entry.setOwnerHandle(getHandle());
	}


	public void onRemoved(ObjectSet<? extends T> evt, T entry)
	{
		entry.setOwnerHandle((Handle) null);
	}


	public void onReplaced(ObjectSet<? extends T> evt, T oldEntry, T newEntry)
	{
		oldEntry.setOwnerHandle((Handle) null);
		newEntry.setOwnerHandle(getHandle());
	}
	
	
	public void addListener(ObjectSetListener<? super T> listener)
	{
		entries.addListener(listener);
	}


	/**
	 * Removes the listeners registered under the given key (see {@link ObjectSetListener}).
	 *
	 * @param key the key the listeners report
	 * @return whether a listener was removed
	 */
	public boolean removeListenersOf(Object key)
	{
		return entries.removeListenersFor(key);
	}


	public boolean containsEntry(Object entry)
	{
		return entries.contains(entry);
	}
	
	
	@Override
	public Object getKey()
	{
		return this;
	}
	
	
	@Override
	public String toString()
	{
		return String.format("TABLE %s", tableName);
	}


	@Override
	public Severity getPersistence()
	{
		return Severity.Substantial;
	}


	@Override
	public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
	{
		return getDefaultKeys().with(PrivacyLeakFlags.Name);
	}


	/**
	 * Binds every record to doc through its init method.
	 */
	void updateOwner(Document doc)
	{
		for (SymbolTableRecord<?> entry: entries)
		{
			entry.init(doc);
		}
	}


	@Override
	protected SymbolTable<T> newCopy(Document doc)
	{
		return copyForDocument(doc);
	}


	@Override
	public SymbolTable<T> newObject(Document doc)
	{
		return findInDocument(doc);
	}
}
