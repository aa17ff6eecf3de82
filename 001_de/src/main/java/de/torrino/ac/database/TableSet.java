package de.torrino.ac.database;

import de.torrino.autocad.AppException;
import de.torrino.autocad.DatabaseHandler;
import de.torrino.autocad.Document;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.AwtPoint2D;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.DxfReader;
import unnamed.GroupValue;
import unnamed.KeywordGroupValue;
import unnamed.Point32;
import unnamed.ReadContext;
import unnamed.Vector2D;
import unnamed.Vector3;

/**
 * A set or group of symbol tables.
 * 
 *
 */
public final class TableSet extends Section implements TableRecordVisitor
{
	/**
	 * Terminates each table when written; group code 0 carries the keyword.
	 */
	static final GroupValue ENDTAB_MARKER = new KeywordGroupValue((short) 0, "ENDTAB");

	protected SymbolTable<ViewportTableRecord> vports;
	protected SymbolTable<LinetypeTableRecord> ltypes;
	protected SymbolTable<LayerRecord> layers;
	protected SymbolTable<TextStyle> styles;
	protected SymbolTable<ViewTableRecord> views;
	protected SymbolTable<Ucs> ucsTables;
	protected SymbolTable<RegAppRecord> appIds;
	protected SymbolTable<DimStyle> dimStyles;
	protected SymbolTable<BlockTableRecord> blockRecords;
	
	/**
	 * Filled in factory order by the constructor, so reading, writing and resolving all walk the
	 * tables in that fixed order.
	 */
	protected final List<SymbolTable<?>> allTables = new ArrayList<SymbolTable<?>>(9);
	/**
	 * Tables with names not known to the factories; stays null until the first such record is
	 * added.
	 */
	protected Collection<SymbolTable<UnknownTable>> unknownTables;


	/**
	 * Builds a table set, registers it under "TABLES", then adds default entries. The ensure steps
	 * run before the full-table defaults, which depend on the tables already existing.
	 */
	static TableSet create(Document document)
	{
		TableSet rc;
		
		rc = new TableSet(document);
		DatabaseHandler.VISITOR.addNamedObject(document, "TABLES", rc);
		
		rc.ensureLinetypes();
		rc.ensureLayerZero();
		rc.ensureStandardStyle();
		rc.ensureStandardDimStyle();

		if (document.getVersion().isR13OrLater())
		{
			// The default "*Active" view port is added only for non-DWG formats.
			if (document.getFormat() != FileFormat.Dwg)
			{
				ViewportTableRecord defaultVport;
			
				defaultVport = new ViewportTableRecord("*Active", document);
				// Fixed handles keep default entries at the same handle values in every new
				// document.
				defaultVport.getHandle().setValue(0x00EAL); // 234
				defaultVport.setLowerLeft(new AwtPoint2D(1.0, 1.0));
				defaultVport.setUpperRight(new AwtPoint2D(50.0, 50.0));
				defaultVport.setSnapSpacing(new Vector2D(10.0, 10.0));
				defaultVport.setGridSpacing(new Vector2D(10.0, 10.0));
				defaultVport.setDirection(new Point32(0.0, 0.0, 1.0)); // View from positive z axis
				defaultVport.setTarget(new Vector3());
				defaultVport.setViewHeight(100.0);
				defaultVport.setAspectRatio(1.0);
				rc.visit(defaultVport);
			}
			RegAppRecord acad = new RegAppRecord("ACAD", document);
			acad.getHandle().setValue(0x12L); // 18
			rc.visit(acad);
			
			RegAppRecord acadPsext = new RegAppRecord("ACAD_PSEXT", document);
			acadPsext.getHandle().setValue(0x9eL); // 158
			rc.visit(acadPsext);
			
			RegAppRecord acadMleaderver = new RegAppRecord("ACAD_MLEADERVER", document);
			acadMleaderver.getHandle().setValue(0x165L); // 357
			rc.visit(acadMleaderver);
		}
		return rc;
	}

	
	/**
	 * Each factory assigns its typed field on this object as a side effect of createEntry, so
	 * every field is set even when registerTables is false; only allTables and the registrar
	 * depend on the flag.
	 */
	private TableSet(Document document, boolean registerTables)
	{
		super(document, "TABLES");
		for (SymbolTableFactory factory: SymbolTable.factories)
		{
			SymbolTable<?> table = factory.createEntry(this);
			if (registerTables)
			{
				allTables.add(table);
				DatabaseHandler.VISITOR.beginRecord(table);
			}
		}
	}
	
	TableSet(Document document)
	{
		this(document, true);
	}
	

	/**
	 * Finds a view port with the specified name.
	 * @param portName name of the view port
	 * @return found view port or <b>null</b>
	 */
	public ViewportTableRecord findVport(String portName)
	{
		return vports.getEntry(portName);
	}

	
	/**
	 * Creates a new view port with the specified name.
	 * @param name name of the view port
	 * @return created view port
	 */
	public ViewportTableRecord addVport(String name, boolean onSurface)
	{
		Document document = getDocument();
		ViewportTableRecord rc = new ViewportTableRecord(name, document);
		document.getNameClashPolicy().checkClash(rc, onSurface);
		rc.syncOwner();
		return rc;
	}


	/**
	 * Finds a view port by name. If the request is not fulfilled, a new table entry is created.
	 * @param name name of the view port
	 * @return found or new table entry
	 */
	public ViewportTableRecord requireVport(String name)
	{
		ViewportTableRecord rc = findVport(name);
		if (rc == null)
		{
			Debug.message("Requiring new VPORT '%0'", name);
			rc = new ViewportTableRecord(name, getDocument());
			rc.syncOwner();
		}
		return rc;
	}


	/**
	 * Finds a line type definition.
	 * @param name name of the line type
	 * @return line type definition or <b>null</b>
	 */
	public LinetypeTableRecord findLtype(String name)
	{
		String lcName = (name == null) ? "Continuous" : name.toUpperCase();
		return ltypes.getEntry(lcName);
	}


	/**
	 * Finds a line type definition with a given name. (In contrast to the "find" method,
	 * the table entry is created if it cannot be found.)
	 * @param name name of the line type definition
	 * @return line type definition (new or existing)
	 */
	public LinetypeTableRecord requireLtype(String name)
	{
		LinetypeTableRecord rc = ltypes.getEntry(name);
		if (rc == null)
		{
			Debug.message("Requiring new LTYPE '%0'", name);
			rc = new LinetypeTableRecord(name, getDocument());
			rc.syncOwner();
		}
		return rc;
	}

	
	/**
	 * Finds a layer definition by name.
	 * @param name name of the layer
	 * @return layer definition or <b>null</b>
	 */
	public LayerRecord findLayer(String name)
	{
		return (name != null) ? layers.getEntry(name) : null;
	}
	
	
	/**
	 * Finds a layer definition by name. If no such entry exists, it is created
	 * and added.
	 * @param name name of the layer
	 * @return layer definition
	 */
	public LayerRecord requireLayer(String name)
	{
		LayerRecord rc = layers.getEntry(name);
		if (rc == null)
		{
			Debug.message("Requiring new LAYER '%0'", name);
			rc = new LayerRecord(name, getDocument());
			rc.syncOwner();
		}
		return rc;
	}	
	

	/**
	 * Discovers a registered text style by name. If the style is not found, a null value
	 * is returned.
	 * @param name name of the text style
	 * @return found text style or <b>null</b> if no such table entry exists
	 */
	public TextStyle findStyle(String name)
	{
		return styles.getEntry(name);
	}

	
	/**
	 * Creates a new text style.
	 * @param name name of the text style
	 * @return created table entry
	 */
	public TextStyle createStyle(String name)
	{
		Document document = getDocument();
		TextStyle rc = new TextStyle(name, document);
		document.getNameClashPolicy().checkClash(rc);
		rc.syncOwner();
		return rc;
	}
	
	
	/**
	 * Locates or creates a text style by name. If the style is not found, a new entry
	 * is defined.
	 * @param name name of the style
	 * @return style record (existing, derived or new style)
	 */
	public TextStyle requireStyle(String name)
	{
		TextStyle rc = styles.getEntry(name);
		if (rc == null)
		{
			Debug.message("Requiring new STYLE '%0'", name);
			TextStyle baseStyle = findStyle("Standard");
			if (baseStyle != null)
			{
				rc = baseStyle.cloneFor(getDocument().getCopyContext());
				rc.setName(name);
			}
			else
			{
				rc = new TextStyle(name, getDocument());
			}
			rc.syncOwner();
		}
		return rc;
	}
	
	
	/**
	 * Finds a view.
	 * @param name name of the view
	 * @return found view record or <b>null</b> if no such record exists
	 */
	public ViewTableRecord findView(String name)
	{
		return views.getEntry(name);
	}
	
	
	/**
	 * Finds a view by name. If no entry exists, a new entry is created.
	 * @param name name of the view
	 * @return found or newly created view table entry
	 */
	public ViewTableRecord requireView(String name)
	{
		ViewTableRecord rc = findView(name);
		if (rc == null)
		{
			Debug.message("Requiring new VIEW '%0'", name);
			rc = new ViewTableRecord(name, getDocument());
			rc.syncOwner();
		}
		return rc;
	}
	
	
	public Ucs findUcs(String name)
	{
		return ucsTables.getEntry(name);
	}

	
	public Ucs createUcs(String name)
	{
		Document document = getDocument();
		Ucs rc = new Ucs(name, document);
		document.getNameClashPolicy().checkClash(rc);
		rc.syncOwner();
		return rc;
	}
	
	
	public RegAppRecord findAppId(String name)
	{
		return appIds.getEntry(name);
	}
	
	
	/**
	 * Finds an appid with a given name, or creates it if it does not exist.
	 * @param name name of the appid
	 * @return found or newly created application/user registration definition
	 */
	public RegAppRecord requireAppId(String name)
	{
		RegAppRecord rc = findAppId(name);
		if (rc == null)
		{
			Debug.message("Requiring new APPID '%0'", name);
			rc = new RegAppRecord(name, getDocument());
			rc.syncOwner();
		}
		return rc;
	}
	
	
	public DimStyle findDimStyle(String name)
	{
		return dimStyles.getEntry(name);
	}

	
	public DimStyle requireDimStyle(String name)
	{
		DimStyle rc = findDimStyle(name);
		if (rc == null)
		{
			Debug.message("Requiring new DIMSTYLE '%0'", name);
			rc = new DimStyle(name, getDocument());
			rc.syncOwner();
		}
		return rc;
	}

	
	
	/**
	 * Reads TABLE blocks until a group other than 0/TABLE appears; that group must be ENDSEC or an
	 * exception is thrown.
	 */
	@Override
	void readSection(DxfReader reader) throws AppException
	{
		String keyword;
		while (true)
		{
			reader.advance();
			keyword = reader.readRawString();
			if (reader.getGroupCode() != 0  ||  !"TABLE".equals(keyword))
			{
				break;
			}
			reader.advance();
			String tableName = reader.readRawString();
			// The group right after TABLE must be code 2, the table name.
			if (reader.getGroupCode() != 2)
			{
				throw new AppException("err!eedNotSimple", reader.getGroupCode());
			}
			SymbolTable<?> table = null;
			// There is no break, so with duplicate names the last matching table wins. An unknown
			// name leaves table null and its header groups are skipped.
			for (SymbolTable<?> t: allTables)
			{
				if (tableName.equals(t.getTableName()))
				{
					table = t;
				}
			}
			while (true)
			{
				GroupValue value = reader.readObject();
				// A code 70 value of zero or less ends the header just like a code 0 group, but
				// without push back.
				if (reader.getGroupCode() == 70)
				{
					// a positive entry count keeps reading the table header
					if (reader.readShort() > 0)
					{
						continue;
					}
				}
				else if (reader.getGroupCode() != 0)
				{
					if (table != null)
					{
						value.accept(reader.getCodecState(), table);
					}
					continue;
				}
				else
				{
					// The code 0 group starts the first entry, so it is pushed back for
					// readTables.
					reader.pushBack();
				}
				break;
			}
			// Entries are read into this set through the visitor interface.
			reader.readTables(this);
		}
		if ("ENDSEC".equals(keyword))
		{
			return;
		}
		throw new AppException("err!UnexpectedGroup", reader.getGroupCode());
	}

	
	LayerRecord ensureLayerZero()
	{
		LayerRecord rc = findLayer("0");
		if (rc == null)
		{
			rc = new LayerRecord("0", getDocument());
			rc.getHandle().setValue(0x10L); // 16
			visit(rc);
		}
		return rc;
	}

	
	void ensureLinetypes()
	{
		if (getDocument().getVersion().isR13OrLater())
		{
			// Handles 20, 21 and 22 for ByBlock, ByLayer and Continuous, given to new entries only:
			// entries read from the file keep their own.
			if (findLtype("ByBlock") == null)
				requireLtype("ByBlock").getHandle().setValue(19L + 1L);
			
			if (findLtype("ByLayer") == null)
				requireLtype("ByLayer").getHandle().setValue(19L + 2L);
			
			boolean newContinuous = findLtype("Continuous") == null;
			LinetypeTableRecord continuous = requireLtype("Continuous");
			continuous.setDescription("Solid line");
			if (newContinuous)
				continuous.getHandle().setValue(19L + 3L);
		}
		else
		{
			requireLtype("Continuous");
		}
	}


	private void ensureStandardStyle()
	{
		if (findStyle("Standard") == null)
		{
			TextStyle standard = new TextStyle("Standard", getDocument());
			standard.getHandle().setValue(0x11L);
			standard.setFontName(getDocument().getSettingsView().getDefaultFontName());
			visit(standard);
			// Finalized at once, since no later read pass will finalize this default entry.
			standard.onEnd(new ReadContext(getDocument()));
		}
	}


	private void ensureStandardDimStyle()
	{
		if (findDimStyle("STANDARD") == null)
		{
			DimStyle dimStyle = new DimStyle("STANDARD", getDocument());
			dimStyle.getHandle().setValue(0x01B0L);
			visit(dimStyle);
			dimStyle.onEnd(new ReadContext(getDocument()));
		}
	}
	
	
	/**
	 * The standard dim style is not re-ensured here, unlike in create.
	 */
	@Override
	void clearState()
	{
		super.clearState();
		
		ensureLinetypes();
		ensureLayerZero();
		ensureStandardStyle();
	}

	
	/**
	 * The document of these tables.
	 */
	@Override
	public Document getDocument()
	{
		return getContext();
	}


	public void accept(SymbolTableRecord<?> entry)
	{
		entry.accept(this);
	}
	
	
	public LayerRecord[] layerArray()
	{
		List<LayerRecord> rc = layers.getEntries();
		return rc.toArray(new LayerRecord[rc.size()]);
	}
	
	
	public LinetypeTableRecord[] ltypeArray()
	{
		List<LinetypeTableRecord> rc = ltypes.getEntries();
		return rc.toArray(new LinetypeTableRecord[rc.size()]);
	}
	
	
	public ViewTableRecord[] viewArray()
	{
		List<ViewTableRecord> rc = views.getEntries();
		return rc.toArray(new ViewTableRecord[rc.size()]);
	}

	
	public BlockTableRecord findBlockRecord(String blockName)
	{
		return blockRecords.getEntry(blockName);
	}

	
	public SelectionSet<List<LayerRecord>> layersRef()
	{
		return layers.namesRef();
	}
	
	
	public SelectionSet<List<ViewportTableRecord>> vportsRef()
	{
		return vports.namesRef();
	}
	
	
	public SelectionSet<List<TextStyle>> stylesRef()
	{
		return styles.namesRef();
	}
	
	
	public int layerCount()
	{
		return layers.size();
	}
	
	
	@Override
	public void visit(ViewportTableRecord record)
	{
		vports.registerEntry(record);
	}
	
	
	@Override
	public void visit(LinetypeTableRecord record)
	{
		ltypes.registerEntry(record);
	}
	
	
	@Override
	public void visit(LayerRecord record)
	{
		layers.registerEntry(record);
	}
	
	
	@Override
	public void visit(TextStyle record)
	{
		styles.registerEntry(record);
	}
	
	
	@Override
	public void visit(ViewTableRecord view)
	{
		views.registerEntry(view);
	}
	
	
	@Override
	public void visit(Ucs record)
	{
		ucsTables.registerEntry(record);
	}
	
	
	@Override
	public void visit(RegAppRecord record)
	{
		appIds.registerEntry(record);
	}
	
	
	@Override
	public void visit(DimStyle record)
	{
		dimStyles.registerEntry(record);
	}
	
	
	@Override
	public void visit(BlockTableRecord record)
	{
		blockRecords.registerEntry(record);
	}

	
	/**
	 * Unknown tables are grouped by table name, and a table with no default handle is created on
	 * the first record.
	 */
	@Override
	public void visit(UnknownTable record)
	{
		String recordTableName = record.getTableClassName();
		SymbolTable<UnknownTable> recordTable = null;
		
		if (unknownTables != null)
		{
			for (SymbolTable<UnknownTable> t: unknownTables)
			{
				if (t.getTableName().equals(recordTableName))
				{
					recordTable = t;
					break;
				}
			}
		}
		else
		{
			unknownTables = new LinkedList<SymbolTable<UnknownTable>>();
		}
		
		if (recordTable == null)
		{
			recordTable = new SymbolTable<UnknownTable>(getDocument(), recordTableName, 0L);
			unknownTables.add(recordTable);
		}

		recordTable.registerEntry(record);
	}
	
	
	/**
	 * Despite the name, this removes the record and reports whether it was present; the same holds
	 * for all contains methods.
	 */
	@Override
	public boolean tryVisit(ViewportTableRecord record)
	{
		return vports.unregisterEntry(record);
	}
	
	
	@Override
	public boolean tryVisit(LinetypeTableRecord record)
	{
		return ltypes.unregisterEntry(record);
	}
	
	
	@Override
	public boolean tryVisit(LayerRecord record)
	{
		return layers.unregisterEntry(record);
	}
	
	
	@Override
	public boolean tryVisit(TextStyle record)
	{
		return styles.unregisterEntry(record);
	}
	
	
	@Override
	public boolean tryVisit(ViewTableRecord record)
	{
		return views.unregisterEntry(record);
	}
	
	
	@Override
	public boolean tryVisit(Ucs record)
	{
		return ucsTables.unregisterEntry(record);
	}
	
	
	@Override
	public boolean tryVisit(RegAppRecord record)
	{
		return appIds.unregisterEntry(record);
	}
	
	
	@Override
	public boolean tryVisit(DimStyle record)
	{
		return dimStyles.unregisterEntry(record);
	}
	
	
	@Override
	public boolean tryVisit(BlockTableRecord record)
	{
		return blockRecords.unregisterEntry(record);
	}

	
	@Override
	public boolean tryVisit(UnknownTable record)
	{
		boolean rc = false;
		
		if (unknownTables != null)
		{
			String recordTableName = record.getTableClassName();
			Iterator<SymbolTable<UnknownTable>> iter = unknownTables.iterator();
			while (iter.hasNext())
			{
				SymbolTable<UnknownTable> t = iter.next();
				if (t.getTableName().equals(recordTableName))
				{
					rc = t.unregisterEntry(record);
					break;
				}
			}
		}
		return rc;
	}
	
	
	public SymbolTable<ViewportTableRecord> getVportTable()
	{
		return vports;
	}
	
	
	public SymbolTable<LinetypeTableRecord> getLtypeTable()
	{
		return ltypes;
	}
	
	
	public SymbolTable<LayerRecord> getLayerTable()
	{
		return layers;
	}


	public SymbolTable<TextStyle> getStyleTable()
	{
		return styles;
	}

	
	public SymbolTable<ViewTableRecord> getViewTable()
	{
		return views;
	}

	
	public SymbolTable<Ucs> getUcsTable()
	{
		return ucsTables;
	}

	
	public SymbolTable<RegAppRecord> getAppIdTable()
	{
		return appIds;
	}

	
	public SymbolTable<DimStyle> getDimStyleTable()
	{
		return dimStyles;
	}
	
	
	public SymbolTable<BlockTableRecord> getBlockRecordTable()
	{
		return blockRecords;
	}

	/**
	 * May return null when no unknown table was ever added.
	 */
	public Collection<SymbolTable<UnknownTable>> getUnknownTables()
	{
		return unknownTables;
	}
	
	
	@Override
	public void visitEntity(ChangeListener listener)
	{
		for (SymbolTable<?> t: allTables)
		{
			t.visitEntity(listener);
		}
		if (unknownTables != null) {
			for (SymbolTable<UnknownTable> t: unknownTables)
			{
				t.visitEntity(listener);
			}
		}
	}
	
	
	@Override
	public void visitTable(CountingWriter writer)
	{
		super.writeHeader(writer);
		for (SymbolTable<?> t: allTables)
		{
			t.visitTable(writer);
		}
		if (unknownTables != null) {
			for (SymbolTable<UnknownTable> t: unknownTables)
			{
				t.visitTable(writer);
			}
		}
		writeFooter(writer);
	}

	
	public Collection<SymbolTable<?>> allTableList()
	{
		// A fresh list, so callers can modify it without touching the set.
		List<SymbolTable<?>> rc = new LinkedList<SymbolTable<?>>(allTables);
		if (unknownTables != null)
		{
			rc.addAll(unknownTables);
		}
		return rc;
	}


	@Override
	void addHooks(Collection<Runnable> finalizers)
	{
		super.addHooks(finalizers);
		for (SymbolTable<?> table: allTables)
		{
			table.activate();
		}
		if (unknownTables != null)
		{
			for (SymbolTable<UnknownTable> table: unknownTables)
			{
				table.activate();
			}
		}
	}


	/**
	 * Only the standard tables are relinked; unknown tables are left as they are.
	 */
	public void relinkTables(Document doc)
	{
		for (SymbolTable<?> t: allTables)
		{
			t.updateOwner(doc);
		}
	}
}
