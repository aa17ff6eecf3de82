/*
 * Holds one CAD drawing as an ordered list of sections (header, classes, tables, blocks, entities,
 * objects and others), plus the typed fields that point at them. A drawing is either built with
 * empty standard sections for a given version, or read from a DXF stream, where readSections turns
 * each SECTION into a section object and finishReading fills in missing ones. In both cases
 * finishLoading then runs the finalizers of every section and sets loaded; after that, putSection
 * runs the finalizers of any newly put section at once. The DXF constructor finishes with
 * autoRepair, which runs the audit steps chosen by the load context. The document also owns the
 * map from handle values to objects used by registerObject and nextHandle, a counter of scheduled
 * tasks, and caches for fonts, shape fonts and drawing references, the last shared through the
 * root document.
 */
package de.torrino.autocad;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcSettings.ReadMode;
import de.torrino.ac.database.AbstractObjectHandler;
import de.torrino.ac.database.AcDsDataSection;
import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.AttributeBase;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.CodePage;
import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.BlocksSection;
import de.torrino.ac.database.ClashResolver;
import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.DbColor;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.Dictionary;
import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.DocumentSource;
import de.torrino.ac.database.DxfClassTable;
import de.torrino.ac.database.EntitiesSection;
import de.torrino.ac.database.EntityBase;
import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.FileFormat;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.IdentityCopyContext;
import de.torrino.ac.database.WipeoutVariables;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.RasterVariables;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LoadListener;
import de.torrino.ac.database.LoadedImage;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.MlineStyle;
import de.torrino.ac.database.NameClashChecker;
import de.torrino.ac.database.NamedCollection;
import de.torrino.ac.database.ObjectsSection;
import de.torrino.ac.database.PropertyProvider;
import de.torrino.ac.database.RasterImageDef;
import de.torrino.ac.database.RegAppRecord;
import de.torrino.ac.database.ScaleObject;
import de.torrino.ac.database.Section;
import de.torrino.ac.database.SelectionSet;
import de.torrino.ac.database.ObjectSet;
import de.torrino.ac.database.ObjectSetListener;
import de.torrino.ac.database.SymbolTableRecord;
import de.torrino.ac.database.TableSet;
import de.torrino.ac.database.TableStyle;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.ThumbnailImage;
import de.torrino.ac.database.Ucs;
import de.torrino.ac.database.ViewportTableRecord;
import de.torrino.ac.database.ViewTableRecord;
import de.torrino.ac.fonts.FontEntry;
import de.torrino.ac.fonts.FontResourceLoader;
import de.torrino.ac.fonts.FontSource;
import de.torrino.ac.fonts.ForwardingFont;
import de.torrino.ac.fonts.TextFont;
import de.torrino.ac.io.dwg.DwgBuilder;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import unnamed.Clip;
import unnamed.Collections2;
import unnamed.Converter;
import unnamed.Counter;
import unnamed.Cursor2;
import unnamed.DxfReader;
import unnamed.DxfStreamReader;
import unnamed.EnumFlags;
import unnamed.EquivalenceSet;
import unnamed.FontContext;
import unnamed.Int16Value;
import unnamed.Predicate;
import unnamed.ResourceFactory;
import unnamed.ResourceLocation;
import unnamed.ResourcePath;
import unnamed.Scope;
import unnamed.Settings;
import unnamed.SortPair;
import unnamed.TaskLifecycle;
import unnamed.TaskScheduler;
import unnamed.ValueSupplier;
import unnamed.ZipResourceFactory;

/**
 * A CAD drawing, read from DXF or created from scratch.
 */

public class Document extends ForwardingMessages implements LoadListener, ObjectSetListener<DbObject<?>>, TaskLifecycle {
	/***********************************************************************************************
	 ** Static Members ****************************************************************************
	 **********************************************************************************************/

	static {
		// The static block runs before the static field initializers that follow it, so both
		// bundles are registered before emptyDrawing is constructed.
		I18n.addResourceBundle("de.torrino.autocad.AcResourceBundle");
		I18n.addResourceBundle("de.torrino.ac.db.AcDrawingResourceBundle");
	}

	public static final List<String> dxfMimeTypes = Collections2.listOf("drawing/dxf", "image/dxf",
			"application/autocad.dxf", "application/autocad_dxf",
			"application/dxf", "image/vnd.dxf", "text/dxf", "application/x-dxf", "image/x-dxf");
	public static final List<String> dwgMimeTypes = Collections2.listOf("drawing/dwg",
			"application/autocad.dwf", "application/x-autocad",
			"image/vnd.dwg", "image/dwg", "application/dwg", "application/acad",
			"application/x-acad", "application/x-dwg", "image/x-dwg", "application/autocad_dwg");

	/**
	 * Read once at class load from the setting "dxf.skipData.oos.items" and false when unset; when
	 * true, readSections skips stray groups up to the next SECTION instead of failing on the first
	 * one.
	 */
	private static final boolean skipBadGroups = Settings.getBoolean("dxf.skipData.oos.items", false);

	/**
	 * Built at class initialisation with create(true, true, null, ...): the LATEST version,
	 * handling on and a LocalizedMessages sink. isKnownEntityName creates its probe entities in
	 * this drawing, so probing a name adds nothing to a real document.
	 */
	static final Document emptyDrawing = create(true, true, null, DefaultOptions.writeOptions);

	private static final Converter<DbObject<?>, Handle> entityFactories = new EntityMapper();

	private static final Pattern backslashPattern = Pattern.compile("\\\\");
	private static final Pattern slashPattern = Pattern.compile("/");

	/**
	 * latest picks DrawingVersion.LATEST, otherwise DEFAULT. The call ends in the constructor with
	 * fromScratch false, so standard sections are filled and finishLoading runs, leaving isLoaded
	 * true.
	 */
	public static Document create(boolean latest, boolean handling, Messages messages, LoadContext loadContext) {
		return createVersion(latest ? DrawingVersion.LATEST : DrawingVersion.DEFAULT, handling, messages, loadContext);
	}

	public static Document createVersion(DrawingVersion version, boolean handling, Messages messages, LoadContext loadContext) {
		return createWithParent(null, version, handling, messages, loadContext);
	}

	public static Document createWithParent(Document parent,
                                            DrawingVersion version,
                                            boolean handling,
                                            Messages messages,
                                            LoadContext loadContext) {
		return new Document(parent, version, handling, messages, loadContext, false);
	}

	/**
	 * fromScratch true makes the format Dwg and skips both initObjectsSection and finishLoading,
	 * so isLoaded stays false. Handling is always on, and the clash policy becomes a ClashResolver
	 * instead of STRICT.
	 */
	public static Document createFromSource(Document parent,
                                            ResourceLocation source,
                                            DrawingVersion version,
                                            Messages messages,
                                            LoadContext loadContext) {
		Document result = new Document(parent, version, true, messages, loadContext, true);
		result.setSourceFile(source);
		result.setNameClashPolicy(new ClashResolver());
		return result;
	}


	/***********************************************************************************************
	 ** Members ***********************************************************************************
	 **********************************************************************************************/

	private Document parent;
	/**
	 * Set only by the DXF stream constructor. isPacked answers false while it is null.
	 */
	protected DxfReader reader;
	private final FileFormat format;
	/**
	 * True while a DXF stream is read, from construction until finishLoading, and again once
	 * createDwgBuilder is called. registerObject uses it to choose which of two objects with the
	 * same handle value gets a fresh value.
	 */
	private boolean reading;
	protected ResourceLocation sourceFile;

	protected HeaderSection header;
	protected TableSet tables;
	protected BlocksSection blocks;
	protected EntitiesSection entities;
	protected ThumbnailImage thumbnail;
	protected AcDsDataSection acdsData;
	protected DxfClassTable classes;
	protected ObjectsSection objects;
	protected final LoadContext loadContext;

	/**
	 * Sections in the order they were added. putSection appends, getOrCreateClasses inserts at
	 * index 1, and blocksSection inserts just before ENTITIES.
	 */
	private List<Section> sections = new LinkedList<>();

	/**
	 * Keyed by the exact name given to loadShapeFont. A null value records a failed lookup so it
	 * is not repeated; access is synchronized on the map.
	 */
	private final Map<String, TextFont> shapeFonts = new HashMap<>();
	/**
	 * Keys are case-insensitive, so "Base" and "BASE" share one reference. Every access
	 * synchronizes on the map itself.
	 */
	private final Map<String, DrawingReference> drawingReferences = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Counts tasks that onScheduled has seen but onFinish has not yet seen. It is also the monitor
	 * that guards pendingTasks.
	 */
	private final Cursor2 updateLock = new Counter();
	private final List<Runnable> pendingTasks = new LinkedList<>();

	final Map<String, Object> properties = new HashMap<>();

	/**
	 * Maps each registered handle value to its Handle, ordered by Handle.ORDER; nextHandle reads
	 * the last key of this order.
	 */
	private SortedMap<Long, Handle> handles = new TreeMap<>(Handle.ORDER);
	/**
	 * Stays -1 until finishReading stores the reader's line number at EOF.
	 */
	private int eofLine = -1;
	private Collection<String> ignoredEntities;
	private final Set<String> unknownEntities = new HashSet<>();

	/**
	 * Becomes true only at the end of finishLoading. putSection checks it to decide whether a new
	 * section's finalizers run immediately.
	 */
	private boolean loaded;

	private CopyContext copyContext;

	/**
	 * Consulted by createBlock and createBlockRecord. The DXF constructor uses NO_CLASH while
	 * reading and STRICT afterwards.
	 */
	private NameClashChecker nameClashPolicy;
	/**
	 * Case-insensitive cache for loadFontOrDefault. A null value marks a name that could not be
	 * loaded; getFontList drops those.
	 */
	private final Map<String, FontEntry> fontsByName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Created from the load context's back-reference strength with this document as its value.
	 */
	private final ValueSupplier<Document> eventSource;

	private boolean readForWriting;
	private boolean readForLiveEditing;
	/**
	 * Created on the first reportFutureEntity call. It holds the entity types already warned
	 * about.
	 */
	private Set<de.torrino.ac.database.EntityType> futureEntities;
	/**
	 * One empty list that getRegistry hands out for every element type when there is no OBJECTS
	 * section.
	 */
	private final EmptyVersionList<Object> objectRegistry = new EmptyVersionList<>(this);

	/***********************************************************************************************
	 ** Constructors ******************************************************************************
	 **********************************************************************************************/

	protected Document(Document parent,
                       DrawingVersion version,
                       boolean handling,
                       Messages messages,
                       final LoadContext loadContext,
                       final boolean fromScratch) {
		// The format follows fromScratch: Dwg for a drawing made from scratch, Unknown otherwise.
		this(parent, version, handling, messages, loadContext, fromScratch,
			 fromScratch ? FileFormat.Dwg : FileFormat.Unknown);
	}

	protected Document(Document parent,
                       DrawingVersion version,
                       boolean handling,
                       Messages messages,
                       final LoadContext loadContext,
                       final boolean fromScratch,
                       final FileFormat format) {
		// A null sink is replaced by LocalizedMessages, so warnings from this document always have
		// a delegate.
		super(messages == null ? new LocalizedMessages() : messages);

		// Only from-scratch drawings may have a version at or past ACDS_FORMAT. A standard empty
		// drawing of such a version is refused here before any section is built.
		if (!fromScratch && version.isAtLeast(DrawingVersion.ACDS_FORMAT))
			throw new IllegalArgumentException("Cannot create file of version " + version + "!");

		// The root is stored rather than the given parent, so parent never points at a document
		// that itself has a parent.
		this.parent = parent == null ? null : parent.getRoot();
		this.format = format;
		eventSource = loadContext.getBackReferenceStrength().createReference(this);
		setAccessMode(loadContext);

		nameClashPolicy = NameClashChecker.STRICT;
		this.loadContext = loadContext;

		// Create empty header
		this.header = AbstractObjectHandler.DEFAULT_HANDLER.createHeaderSection(this, version, loadContext);
		// The header is added first because later steps in this constructor, such as
		// addLayerStates, read getVersion from it.
		addSection(this.header);
		// Set $HANDLING variable
		handling |= version.isR13OrLater();
		// handling was forced true above for R13 or later. The variable is written only if the new
		// header already has a $HANDLING element, as a 16-bit value with group code 70, 1 for on
		// and 0 for off.
		if (this.header.getElement("$HANDLING") != null)
			AbstractObjectHandler.DEFAULT_HANDLER.setHeaderVariable(header, "$HANDLING",
					new Int16Value((short)70, (short)(handling ? 1 : 0)));
		// Create empty CLASS section (if required)
		if (version.isR13OrLater()) {
			// The CLASSES and OBJECTS sections exist only for R13 or later. OBJECTS is created
			// here but added after ENTITIES, so the list becomes HEADER, CLASSES, BLOCKS,
			// ENTITIES, OBJECTS, followed by ACDSDATA when present.
			classes = AbstractObjectHandler.DEFAULT_HANDLER.createStandardClassTable(this);
			addSection(classes);
			// Create empty OBJECTS section
			if (fromScratch)
                objects = AbstractObjectHandler.DEFAULT_HANDLER.createObjectsSection(this);
            else
                objects = AbstractObjectHandler.DEFAULT_HANDLER.createStandardObjectsSection(this);
		}

		// Create empty tables
		this.tables = AbstractObjectHandler.DEFAULT_HANDLER.createStandardTableSet(this);

		// Add an empty Blocks section
		this.blocks = AbstractObjectHandler.DEFAULT_HANDLER.createBlocksSection(this);
		// The table set made just above is held only in the tables field; this constructor puts no
		// TABLES entry into the section list.
		addSection(blocks);
		AbstractObjectHandler.DEFAULT_HANDLER.initBlocksSection(this.blocks, true);

		// Add an empty entities section
		this.entities = AbstractObjectHandler.DEFAULT_HANDLER.createStandardEntitiesSection(this);
		addSection(entities);

		// objects is null for versions before R13, so no OBJECTS section is added then.
		if (this.objects != null)
			addSection(this.objects);

		if (version.isR13OrLater() && !fromScratch) {
			// objects is created whenever the version is R13 or later, so the assertion holds on
			// this path.
			assert this.objects != null;
			AbstractObjectHandler.DEFAULT_HANDLER.initObjectsSection(this.objects);
		}

		// Add an empty acdsdata section for more recent versions
		if (version.isAtLeast(DrawingVersion.ACDS_FORMAT)) {
			acdsData = AbstractObjectHandler.DEFAULT_HANDLER.createStandardAcDsDataSection(this);
			addSection(acdsData);
		}

		// This must come after the tables and the header exist, because it reads getVersion, the
		// layer table and layer "0".
		addLayerStates();

		// Run the section finalizers
		if (!fromScratch)
			finishLoading();
	}

	/**
	 * For R13 or later, it gives the layer table an extension dictionary with an ACAD_LAYERSTATES
	 * sub-dictionary, and gives layer "0" an extension dictionary. Each of the three dictionaries
	 * receives a fixed handle value.
	 */
	private void addLayerStates() {
		if (getVersion().isR13OrLater()) {
			Dictionary layerTable = tables.getLayerTable().getOrCreateXDictionary();
			AbstractObjectHandler.DEFAULT_HANDLER.assignHandle(layerTable.getHandle(), 0x01ff);
			Dictionary layerStates = new Dictionary(this, false);
			AbstractObjectHandler.DEFAULT_HANDLER.assignHandle(layerStates.getHandle(),0x0200);
			layerTable.putEntry("ACAD_LAYERSTATES", layerStates);
			AbstractObjectHandler.DEFAULT_HANDLER.assignHandle(getDefaultLayer().getOrCreateXDictionary().getHandle(), 0x013c);
		}
	}

	/**
	 * ReadForWriting sets only readForWriting, ReadForLiveEditing sets both flags, and every other
	 * mode clears both.
	 */
	private void setAccessMode(LoadContext loadContext) {
		boolean wr = false;
		boolean edit = false;
		switch (loadContext.getReadMode()) {
			case ReadForWriting:
				wr = true;
				edit = false;
				break;
			case ReadForLiveEditing:
				wr = true;
				edit = true;
				break;
            default:
                break;
		}
		readForWriting = wr;
		readForLiveEditing = edit;
	}

	public Document(InputStream in,
                    Messages messages,
                    ResourceLocation sourceFile,
                    LoadContext loadContext) throws AppException {
		// Without a source file the size is passed as -1.
		this(in, sourceFile != null ? sourceFile.getLength() : -1,
			 messages, sourceFile, loadContext);
	}

	public Document(InputStream in,
                    long size,
                    Messages messages,
                    ResourceLocation sourceFile,
                    LoadContext loadContext) throws AppException {
		this(null, in, size, messages, sourceFile, loadContext);
	}

	public Document(Document parent,
                    InputStream in,
                    long size,
                    Messages messages,
                    ResourceLocation sourceFile,
                    LoadContext loadContext) throws AppException {
		super(messages == null ? new LocalizedMessages() : messages);

		// reading is set before the reader exists, so objects registered while sections are read
		// follow the clash rule in registerObject meant for reading.
		reading = true;
		this.parent = parent == null ? null : parent.getRoot();
		this.eventSource = loadContext.getBackReferenceStrength().createReference(this);
		this.format = FileFormat.Dxf;
		setAccessMode(loadContext);

		// NO_CLASH applies only while sections are read; STRICT is restored right after
		// readSections returns. If readSections throws, the constructor fails and autoRepair never
		// runs.
		nameClashPolicy = NameClashChecker.NO_CLASH;
		this.loadContext = loadContext;

		this.sourceFile = sourceFile;
		this.reader = new DxfReader(in, size, this, this);
		readSections();
		nameClashPolicy = NameClashChecker.STRICT;

		autoRepair();
	}

	/**
	 * Because the constructors store parent.getRoot(), one step reaches the top document.
	 */
	public Document getRoot() {
		return parent == null ? this : parent;
	}

	/**
	 * Runs only when the load context names at least one repair step, and then reports how many
	 * issues were fixed.
	 */
	public void autoRepair() {
		EnumFlags<NestingMode> steps = loadContext.getNestingModes();
		if (!steps.isEmpty()) {
			AuditResult ofs = audit(steps, new ProgressRange(this, 1.0, 1.0));
			// The message follows the fixed count: 0 gives msgAutoRepairedNothing, 1 gives a
			// single-issue warning, and for example 3 gives msgAutoRepairedIssues with the number
			// 3.
			switch (ofs.getFixedCount()) {
				case 0:
					translate("msgAutoRepairedNothing");
					break;
				case 1:
					translateWarning("msgAutoRepaired1Issue");
					break;
				default:
					warn("msgAutoRepairedIssues", ofs.getFixedCount());
					break;
			}
		}
	}

	/**
	 * Same as auditWith with a child nesting checker that accepts every name.
	 */
	public AuditResult audit(EnumFlags<NestingMode> steps,
                        Messages msgs) {
		return auditWith(steps, msgs, NestingChecker.ACCEPT_ALL);
	}

	public AuditResult auditWith(EnumFlags<NestingMode> steps,
                            Messages msgs,
                            Predicate<String> childNestingChecker) {
		// The steps run in the order of NestingMode.VALUE_LIST, and each gets an equal share of the
		// progress. With 4 steps the ranges are 0–0.25, 0.25–0.5, 0.5–0.75 and 0.75–1. The offsets
		// of all steps are summed. No matching steps gives Offset.ZERO.
		List<NestingMode> stepList = steps.filter(NestingMode.VALUE_LIST);
		if (stepList.isEmpty())
			return AuditResult.ZERO;

		int index = 0;
		double stepSize = 1.0 / stepList.size();
		AuditResult offset = AuditResult.ZERO;
		for (NestingMode step: stepList) {
			// The range is computed from index before it is incremented, so the first step gets 0
			// to stepSize.
			ProgressRange progressRange = new ProgressRange(msgs, index * stepSize, (index + 1) * stepSize);
			++index;
			offset = offset.plus(step.open(this, progressRange, childNestingChecker));
		}
		return offset;
	}

	/**
	 * Created on first use and kept for the document's life; synchronized so two threads cannot
	 * create two contexts.
	 */
	public synchronized CopyContext getCopyContext() {
		if (copyContext == null)
			copyContext = new IdentityCopyContext(this);
		return copyContext;
	}

	/**
	 * reader.finish() yields the handle values that were never resolved. They are copied into a
	 * list so they can be sorted for the trace.
	 */
	private void reportUnresolvedHandles() {
		List<Long> unresolved = new ArrayList<>(reader.finish());
		if (!unresolved.isEmpty()) {
			warn("warnUnresolvedHandles", unresolved.size());
			if (Debug.isTraceEnabled()) {
				Collections.sort(unresolved);
				StringBuilder sb = new StringBuilder();
				sb.append("Unresolved Handles:\n");
				for (Long handle: unresolved) {
					// Each value is printed in hex, left-aligned in 16 columns, so 0x1A3 appears
					// as "1a3" followed by padding.
					sb.append(String.format("    %-16x\n", handle));
				}
				Debug.trace(sb.toString());
			}
		}
	}

	@Override
	public Messages nested(String scope) {
		// Goes straight to the delegate sink, so nested scopes are not routed through this
		// document's own forwarding.
		return getDelegate().nested(scope);
	}

	public FileFormat getFormat() {
		return format;
	}

	public NameClashChecker getNameClashPolicy() {
		return nameClashPolicy;
	}

	public void setNameClashPolicy(NameClashChecker nameClashPolicy) {
		this.nameClashPolicy = nameClashPolicy;
	}

	/***********************************************************************************************
	 ** Section Management ************************************************************************
	 **********************************************************************************************/

	void addSection(Section sec) {
		// The section's own name is the key under which an older section is replaced.
		putSection(sec.getName(), sec);
	}

	void putSection(String name, Section sec) {
		// Only the first section with the same name is removed; the new section is then appended,
		// so a replaced section moves to the end of the order.
		for (Iterator<Section> it = sections.iterator(); it.hasNext(); ) {
			if (name.equals(it.next().getName())) {
				it.remove();
				break;
			}
		}
		sections.add(sec);
		// The cast ties each known name to its type. A section named "TABLES" that is not a
		// TableSet fails here with a ClassCastException, and names not listed here only enter the
		// list.
		switch (name) {
			case "HEADER":
				header = (HeaderSection)sec;
				break;
			case "CLASSES":
				classes = (DxfClassTable)sec;
				break;
			case "TABLES":
				tables = (TableSet)sec;
				break;
			case "BLOCKS":
				blocks = (BlocksSection)sec;
				break;
			case "ENTITIES":
				entities = (EntitiesSection)sec;
				break;
			case "OBJECTS":
				objects = (ObjectsSection)sec;
				break;
			case "THUMBNAILIMAGE":
				thumbnail = (ThumbnailImage)sec;
				break;
			case "ACDSDATA":
				acdsData = (AcDsDataSection)sec;
				break;
		}
		// Before loading ends, finishLoading runs all finalizers at once. After it, a section put
		// here has its finalizers run at once, in the order they were collected.
		if (loaded) {
			LinkedList<Runnable> finalizers = new LinkedList<>();
			AbstractObjectHandler.DEFAULT_HANDLER.collectFinalizers(sec, finalizers);
			while (!finalizers.isEmpty())
				finalizers.removeFirst().run();
		}
	}

    public void removeBackgroundTasks() {
		// The count comes from the settings view's executor for this document; this method only
		// traces it, and only when it is above zero.
		int nTasks = getSettingsView().getExecutor().countFor(this);
		if (nTasks > 0)
            Debug.trace("Removed %0 background tasks for drawing %1.", nTasks, getFileName());
	}

    public List<Section> getSections() {
		// A read-only view over the live list, so later additions show through it.
		return Collections.unmodifiableList(sections);
	}

	/**
	 * Reads group pairs until the 0/EOF pair and dispatches each 0/SECTION to a section reader.
	 * Unresolved handles and skipped lines are reported in the finally block, even when reading
	 * fails.
	 */
	private void readSections() throws AppException {
		boolean skipUntilSection = false;
		boolean firstPair = true;
		int skippedSections = 0;
		try {
			while (true) {
				// Each pass reads one group pair, a group code plus its value.
				reader.advance();
				String section;
				// Outside a section, only group code 0 is expected. Anything else is skipped when
				// skipping is on, repaired when it is the header case, or a syntax error.
				if (reader.getGroupCode() != 0) {
					if (skipUntilSection) {
						Debug.trace("Skipping group %0 (@%1)...", reader.getGroupCode(), reader.getLineNumber());
						++skippedSections;
					} else if (firstPair &&
							reader.getGroupCode() == 9 &&
							"$ACADVER".equals(reader.readRawString())) {
						// Gerber files sometimes start directly with the header variables,
						// missing the leading 0/SECTION pair.
						translateWarning("warnGerber");
						// The repair is recorded in the document properties, which getProperties
						// exposes.
						properties.put("GerberRepair", Boolean.TRUE);
						// The 9/$ACADVER pair is pushed back so that the header reader sees it as
						// its first variable.
						reader.pushBack();
						print("msgReading", new Object[]{"HEADER"});
						header = AbstractObjectHandler.DEFAULT_HANDLER.createHeaderSection(this);
						AbstractObjectHandler.DEFAULT_HANDLER.readSection(header, reader);
						addSection(header);
						AbstractObjectHandler.DEFAULT_HANDLER.registerSection(header);
					} else
						throw new AppException("err!Read",
						                       I18n.getString("err!Syntax"),
						                       reader.getLineNumber());
				} else if ("EOF".equals(section = reader.readRawString())) {
					// there should not be any more text to read
					translate("msgEOF");
					// EOF is the only normal way out of the loop; finishReading completes the
					// document first.
					finishReading();
					return;
				} else if ("SECTION".equals(section)) {
					// the next string is the section name
					skipUntilSection = false;
					reader.advance();
					// The pair after 0/SECTION must carry group code 2 with the section name.
					if (reader.getGroupCode() != 2)
						throw DxfStreamReader.createReadError(reader.getLineNumber());
					section = reader.readRawString();
					if ("HEADER".equals(section)) {
						// HEADER
						print("msgReading", new Object[]{"HEADER"});
						header = AbstractObjectHandler.DEFAULT_HANDLER.createHeaderSection(this);
						AbstractObjectHandler.DEFAULT_HANDLER.readSection(header, reader);
						addSection(header);
						AbstractObjectHandler.DEFAULT_HANDLER.registerSection(header);
					} else if ("TABLES".equals(section)) {
						// TABLES
						print("msgReading", new Object[]{"TABLES"});
						tables = AbstractObjectHandler.DEFAULT_HANDLER.createTableSet(this);
						AbstractObjectHandler.DEFAULT_HANDLER.readSection(tables, reader);
						addSection(tables);
						AbstractObjectHandler.DEFAULT_HANDLER.registerSection(tables);
					} else if ("BLOCKS".equals(section)) {
						//BLOCKS
						if (tables == null)
							tables = AbstractObjectHandler.DEFAULT_HANDLER.createStandardTableSet(this);
						// For BLOCKS, ENTITIES and OBJECTS, a standard table set is created when
						// no TABLES section came first; it is held only in the field and is not
						// added to the section list.
						print("msgReading", new Object[]{"BLOCKS"});
						blocks = AbstractObjectHandler.DEFAULT_HANDLER.createBlocksSection(this);
						AbstractObjectHandler.DEFAULT_HANDLER.readSection(blocks, reader);
						addSection(blocks);
						AbstractObjectHandler.DEFAULT_HANDLER.registerSection(blocks);
					} else if ("ENTITIES".equals(section)) {
						//ENTITIES
						if (tables == null)
							tables = AbstractObjectHandler.DEFAULT_HANDLER.createStandardTableSet(this);
						print("msgReading", new Object[]{"ENTITIES"});
						// A second ENTITIES section is read into the existing one, so its entities
						// are merged rather than replacing the first.
						if (entities == null) {
							entities = AbstractObjectHandler.DEFAULT_HANDLER.createEntitiesSection(this);
							addSection(entities);
						}
						AbstractObjectHandler.DEFAULT_HANDLER.readSection(entities, reader);
						AbstractObjectHandler.DEFAULT_HANDLER.registerSection(entities);
					} else if ("CLASSES".equals(section)) {
						// CLASSES
						print("msgReading", new Object[]{"CLASSES"});
						classes = AbstractObjectHandler.DEFAULT_HANDLER.createClassTable(this);
						AbstractObjectHandler.DEFAULT_HANDLER.readSection(classes, reader);
						addSection(classes);
						AbstractObjectHandler.DEFAULT_HANDLER.registerSection(classes);
					} else if ("OBJECTS".equals(section)) {
						//OBJECTS
						if (tables == null)
							tables = AbstractObjectHandler.DEFAULT_HANDLER.createStandardTableSet(this);
						print("msgReading", new Object[]{"OBJECTS"});
						objects = AbstractObjectHandler.DEFAULT_HANDLER.createObjectsSection(this);
						AbstractObjectHandler.DEFAULT_HANDLER.readSection(objects, reader);
						addSection(objects);
						AbstractObjectHandler.DEFAULT_HANDLER.registerSection((Section)objects);
					} else if ("THUMBNAILIMAGE".equals(section)) {
						// THUMBNAILIMAGE
						print("msgReading", new Object[]{"THUMBNAILIMAGE"});
						thumbnail = AbstractObjectHandler.DEFAULT_HANDLER.createThumbnail(this);
						AbstractObjectHandler.DEFAULT_HANDLER.readSection(thumbnail, reader);
						addSection(thumbnail);
						AbstractObjectHandler.DEFAULT_HANDLER.registerSection(thumbnail);
					} else if ("ACDSDATA".equals(section)) {
						// ACDSDATA
						print("msgReading", new Object[]{"ACDSDATA"});
						acdsData = AbstractObjectHandler.DEFAULT_HANDLER.createAcDsDataSection(this);
						// Unlike the other sections, ACDSDATA is added to the document before it
						// is read.
						addSection(acdsData);
						AbstractObjectHandler.DEFAULT_HANDLER.readSection(acdsData, reader);
						AbstractObjectHandler.DEFAULT_HANDLER.registerSection(acdsData);
					} else {
						// Generic section
						Section sec = AbstractObjectHandler.DEFAULT_HANDLER.createSection(this, section);
						AbstractObjectHandler.DEFAULT_HANDLER.readSection(sec, reader);
						addSection(sec);
						AbstractObjectHandler.DEFAULT_HANDLER.registerSection(sec);
					}
				} else {
					// A pair with group code 0 that is neither SECTION nor EOF ends reading,
					// unless skipBadGroups is set.
					Debug.error("Error: Expecting SECTION or EOF, but got %0:%1 (@%2)", reader.getGroupCode(), reader.readString(), reader.getLineNumber());
					if (skipBadGroups) {
						// From here, non-zero groups are counted and skipped until the next
						// 0/SECTION clears the flag.
						skipUntilSection = true;
						++skippedSections;
					} else
						throw new AppException("err!Read",
						                       I18n.getString("err!Syntax"),
						                       reader.getLineNumber() - 2);
				}
				// Only the very first pair may trigger the header repair above.
				firstPair = false;
			}
		} finally {
            reportUnresolvedHandles();
			// Each skipped pair spans two lines, code and value, so 3 skipped pairs are reported
			// as 6 lines.
			if (skippedSections > 0)
				warn("warnSkippedLines", 2 * skippedSections);
		}
	}

	/**
	 * Guarantees a header and an entities section before finalizers run, so later getVersion and
	 * getEntities calls find them.
	 */
	private void finishReading() {
		if (header == null) {
			translateWarning("warnNoHeader");
			addSection(header = AbstractObjectHandler.DEFAULT_HANDLER.createHeaderSection(this));
			AbstractObjectHandler.DEFAULT_HANDLER.registerSection(header);
		}
		if (entities == null) {
			addSection(entities = AbstractObjectHandler.DEFAULT_HANDLER.createStandardEntitiesSection(this));
			AbstractObjectHandler.DEFAULT_HANDLER.registerSection(entities);
		}
		// Links attributes to their owners over the whole document before the section finalizers
		// run.
		AttributeBase.OWNER_LINKER.visit(this);
		this.eofLine = reader.getLineNumber();
		finishLoading();
	}

	final void finishLoading() {
		LinkedList<Runnable> finalizers = new LinkedList<>();
		// Finalizers of all sections are collected first and run afterwards in FIFO order. The
		// list is copied so that sections added while collecting do not disturb the iteration.
		for (Section section: new ArrayList<>(sections))
			AbstractObjectHandler.DEFAULT_HANDLER.collectFinalizers(section, finalizers);
		while (!finalizers.isEmpty())
			finalizers.removeFirst().run();
		// loaded becomes true only after every finalizer has run, so a section added by a
		// finalizer goes through the batch path in putSection, not the immediate one.
		loaded = true;
		reading = false;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public LayerRecord getDefaultLayer() {
		// Layer "0" is looked up through requireLayer, like the linetype getters below.
		return tables.requireLayer("0");
	}


	public LinetypeTableRecord getContinuousLinetype() {
		return tables.requireLtype("Continuous");
	}


	public LinetypeTableRecord getByLayerLinetype() {
		return tables.requireLtype("ByLayer");
	}


	public LinetypeTableRecord getByBlockLinetype() {
		return tables.requireLtype("ByBlock");
	}

	public LayerRecord[] getLayers() {
		return tables.layerArray();
	}

	public LinetypeTableRecord[] getLinetypes() {
		return tables.ltypeArray();
	}

	public ViewTableRecord[] getViews() {
		return tables.viewArray();
	}

	public Block getBlock(String blockName) {
		return blocks != null ? blocks.getBlock(blockName) : null;
	}

	public ViewportTableRecord addViewport(String name, boolean create) {
		return tables.addVport(name, create);
	}

	/**
	 * Here getX delegates to the table set's findX and findX to requireX; the same pairing holds
	 * for linetypes, layers, views, app ids and dim styles below.
	 */
	public ViewportTableRecord getViewportByName(String name) {
		return tables.findVport(name);
	}

	public ViewportTableRecord findViewportByName(String name) {
		return tables.requireVport(name);
	}

	public LinetypeTableRecord getLinetypeByName(String lineType) {
		return tables.findLtype(lineType);
	}

	public LinetypeTableRecord findLinetypeByName(String lineType) {
		return tables.requireLtype(lineType);
	}

	public LayerRecord getLayerEntry(String name) {
		return tables.findLayer(name);
	}

	public LayerRecord findLayerEntry(String name) {
		return tables.requireLayer(name);
	}

	public boolean hasLayer(String name) {
		return tables.findLayer(name) != null;
	}

    public TextStyle createTextStyle(String name) {
        return tables.createStyle(name);
    }

    public TextStyle findTextStyle(String name) {
        return tables.findStyle(name);
    }

    public TextStyle lookupStyle(String name) {
        return tables.requireStyle(name);
    }

    public ViewTableRecord getView(String name) {
        return tables.findView(name);
    }

    public ViewTableRecord findView(String name) {
        return tables.requireView(name);
    }

    public Ucs createUcs(String name) {
        return tables.createUcs(name);
    }

    public Ucs findUcs(String name) {
        return tables.findUcs(name);
    }

    public RegAppRecord getAppId(String name) {
        return tables.findAppId(name);
    }

    public RegAppRecord findAppId(String name) {
        return tables.requireAppId(name);
    }

    public DimStyle getDimStyle(String name) {
        return tables.findDimStyle(name);
    }

    public DimStyle findDimStyle(String name) {
        return tables.requireDimStyle(name);
    }

    /**
     * Multiline styles are looked up only for R13 or later, in the ACAD_MLINESTYLE dictionary of
     * the OBJECTS section. Any missing piece gives null.
     */
    public MlineStyle getMultilineStyle(String name) {
        if (getVersion().isR13OrLater()) {
            ObjectsSection objects = getObjects();
            if (objects != null) {
                Dictionary mlineStyles = objects.getDictionary("ACAD_MLINESTYLE");
                if (mlineStyles != null)
                    return mlineStyles.getEntryObjectAs(name, MlineStyle.class);
            }
        }
        return null;
    }

	public BlockTableRecord getBlockRecord(String name) {
		return tables.findBlockRecord(name);
	}

    public TextStyle getStandardStyle() {
        return tables.requireStyle("Standard");
    }

    public SelectionSet<List<LayerRecord>> getLayerList() {
        return tables.layersRef();
	}

	public SelectionSet<List<ViewportTableRecord>> getViewportList() {
		return tables.vportsRef();
	}

	public SelectionSet<List<TextStyle>> getTextStyleList() {
		return tables.stylesRef();
	}

	public int getLayerCount() {
		return tables.layerCount();
	}

	/**
	 * If there is no header, or the code page is unspecified, the load context's default code page applies.
	 */
	public CodePage getCodePage() {
		CodePage result = header != null ? header.getCodePage() : CodePage.UNDEFINED;
		return result == CodePage.UNDEFINED ? loadContext.getCodePage() : result;
	}

	/**
	 * Same fallback as getCodePage, but based on the code page the header declares.
	 */
	public CodePage getDeclaredCodePage() {
		CodePage result = header != null ? header.getDeclaredCodePage() : CodePage.UNDEFINED;
		return result == CodePage.UNDEFINED ? loadContext.getCodePage() : result;
	}


	/***********************************************************************************************
	 ** Standard Getters **************************************************************************
	 **********************************************************************************************/

	public HeaderSection getHeader() {
		return header;
	}

	/**
	 * A header created here uses DrawingVersion.DEFAULT and is only stored in the field; it is not
	 * put into the section list.
	 */
	public HeaderSection ensureHeader() {
		if (header == null)
			header = AbstractObjectHandler.DEFAULT_HANDLER.createHeaderSection(this, DrawingVersion.DEFAULT, loadContext);
		return header;
	}

	public TableSet getTables() {
		return tables;
	}

	public BlocksSection getBlocks() {
		// Never creates a section and may return null; ensureBlocks creates one if needed.
		return blocksSection(false);
	}

	public BlocksSection ensureBlocks() {
		BlocksSection result = blocksSection(true);
		assert result != null;
		return result;
	}

	public ObjectsSection getObjects() {
		return objects;
	}

	/**
	 * A classes table is created only for the extended format and goes to index 1, right after the
	 * first section. It bypasses putSection, so no finalizers run for it.
	 */
	public DxfClassTable getOrCreateClasses() {
		if (classes == null && isNewFormat()) {
			classes = AbstractObjectHandler.DEFAULT_HANDLER.createStandardClassTable(this);
			sections.add(1, classes);
		}
		return classes;
	}

	public AcDsDataSection getAcdsData() {
		return acdsData;
	}

	/**
	 * With forceRead, a missing blocks section is created and placed just before ENTITIES. For
	 * [HEADER, CLASSES, ENTITIES], pos stops at 2; without ENTITIES, pos ends at the list size, so
	 * the section is appended.
	 */
	protected BlocksSection blocksSection(boolean forceRead) {
		if (blocks == null && forceRead) {
			blocks = AbstractObjectHandler.DEFAULT_HANDLER.createBlocksSection(this);
			AbstractObjectHandler.DEFAULT_HANDLER.initBlocksSection(blocks, false);
			int pos = 0;
			for (Iterator<Section> it = sections.iterator(); it.hasNext(); ++pos) {
				if ("ENTITIES".equals(it.next().getName()))
					break;
			}
			sections.add(pos, blocks);
		}
		return blocks;
	}

	/**
	 * Throws rather than returning null, unlike getEntitiesOrNull.
	 */
	public EntitiesSection getEntities() {
		if (entities == null)
			throw new CadRuntimeException("Accessing entities before read!");
		return entities;
	}

	EntitiesSection getEntitiesOrNull() {
		return entities;
	}

	public String getFileName() {
		String fileName = sourceFile != null ? sourceFile.getName() : null;
		return fileName;
	}

	/**
	 * With a source file the result looks like "plan.dxf (12345)", where the number is hashCode();
	 * without one it is the hash code alone.
	 */
	public String describe() {
		String fileName = getFileName();
		if (fileName != null)
			return String.format("%s (%d)", fileName, hashCode());
		else
			return Integer.toString(hashCode());
	}

	public ReadMode getReadMode() {
		return loadContext.getReadMode();
	}

	/**
	 * A packed drawing gets a new view on each call, whose locator is wrapped in a
	 * ZipResourceFactory; otherwise the load context itself is returned.
	 */
	public LoadContext getSettingsView() {
		return isPacked() ?
				DefaultOptions.withLocator(loadContext, new ZipResourceFactory(loadContext.getLocator()))
				: loadContext;
	}

	public NamedCollection<Layout> getLayouts() {
		// Without an OBJECTS section the shared empty registry is returned, so callers always get
		// a collection; getLayout returns null in that case instead.
		return objects == null ?
            getRegistry(Layout.class)
            :
			objects.getLayoutTable();
	}

	public Layout getLayout(String name) {
		return objects == null ?
				null
				:
				objects.getLayoutTable().getByName(name);
	}

	public NamedCollection<Material> getMaterials() {
		return objects == null ?
				getRegistry(Material.class)
				:
				objects.getMaterialTable();
	}

	public Material getMaterial(String name) {
		return objects == null ?
				null
				:
				objects.getMaterialTable().getByName(name);
	}

	public DbColor getNamedColor(String name) {
		return objects == null ?
				null
				:
				objects.getColor(name);
	}

	public NamedCollection<ScaleObject> getScales() {
		return objects == null ?
				getRegistry(ScaleObject.class)
				:
				objects.getScaleListTable();
	}

	public ScaleObject getScaleByName(String name) {
		// This also works without an OBJECTS section, since getScales then returns the empty
		// registry.
		return getScales().getByName(name);
	}

	public NamedCollection<TableStyle> getTableStyles() {
		return objects == null ? getRegistry(TableStyle.class) : objects.getTableStyleTable();
	}

	public TableStyle getTableStyle(String name) {
		return getTableStyles().getByName(name);
	}

	/**
	 * Without a header this falls back to DrawingVersion.DEFAULT.
	 */
	public DrawingVersion getVersion() {
		return header != null ? header.getVersion() : DrawingVersion.DEFAULT;
	}

	public void addEntity(AcadEntity entity) {
		// The entities field is set by every constructor that returns normally, so this has a
		// section to add to.
		entities.add(entity);
	}

	public boolean removeEntity(AcadEntity entity) {
		return entities.remove(entity);
	}

	/**
	 * The header's $HANDLING value wins when present; otherwise, and without a header, the
	 * extended format decides.
	 */
	public boolean isHandling() {
		if (header != null)
			return header.getBoolean("$HANDLING", isNewFormat());
		return isNewFormat();
	}

	/**
	 * Handles start at 0x0400 when none are registered yet. After that the result is the largest
	 * key under Handle.ORDER plus one; for example, with 0x1A3 the highest, the next handle
	 * is 0x1A4.
	 */
	public long nextHandle() {
		if (handles == null) {
			Debug.error("Requiring handle value for file w/o handles!");
			return 0;
		}
		if (handles.isEmpty())
			return 0x0400;
		return handles.lastKey() + 1;
	}
	/**
	 * Registers the object's handle in this document's handle map.
	 */
	void addObject(DbObject<?> object) {
		registerObject(object.getHandle());
	}

	/**
	 * Registers a handle under its value, first giving it a fresh value when needed. The object
	 * must belong to this document.
	 */
	private void registerObject(Handle object) {
		checkOwner(object);
		// A value of 0 means no handle yet, so the next free value from nextHandle is assigned.
		if (object.getValue() == 0) {
			AbstractObjectHandler.DEFAULT_HANDLER.assignHandle(object, nextHandle());
		} else {
			Handle v = handles.get(object.getValue());
			if (v != null) {
				// Registering the same Handle twice does nothing.
				if (v == object)
					return;
				// On a clash while reading, the already registered object receives a fresh value
				// and the newcomer keeps the value read from the file. Otherwise the newcomer is
				// moved. For example, with 0x10 taken and 0x3FF the highest, the moved handle gets
				// 0x400.
				if (reading)
					AbstractObjectHandler.DEFAULT_HANDLER.assignHandle(v, nextHandle());
				else
					AbstractObjectHandler.DEFAULT_HANDLER.assignHandle(object, nextHandle());
			}
		}
		// The map entry under the final value is set to the newcomer, replacing any earlier entry
		// at that value.
		handles.put(object.getValue(), object);
	}

	/**
	 * Used after a handle's value changed. If the handle stored under the old value now has a
	 * different value, the old key is dropped and the handle is registered again under its new
	 * value; otherwise nothing happens.
	 */
	void reassignHandle(long previous) {
		Handle h = getObject(previous);
		if (h == null)
			return;
		if (h.getValue() != previous) {
			handles.remove(previous);
			registerObject(h);
		}
	}

	private void checkOwner(Handle object) {
		// A handle created for another document is refused with err!ObjectTwoDrawings.
		if (object.getDocument() != this)
			throw new AcRuntimeException("err!ObjectTwoDrawings");
	}

    void removeObject(DbObject<?> object) {
        Handle handle = object.getHandle();
        // The entry is removed by the handle's current value, so a value changed without
        // reassignHandle leaves the old entry in place.
        handles.remove(handle.getValue());
	}

	public Handle getObject(long id) {
		return handles.get(id);
	}

	public boolean isNewFormat() {
		return header != null && header.isExtendedVersion();
	}

    public void addTableEntry(SymbolTableRecord<?> tableRecord) {
        getTables().accept(tableRecord);
	}

	/**
	 * The extended format also gets a BlockTableRecord for the block; older formats keep only the
	 * block.
	 */
	public void addBlock(Block block) {
		blocksSection(true).addBlock(block);
		if (isNewFormat())
			addTableEntry(new BlockTableRecord(block));
	}

	public double getLtScale() {
		return header != null ? header.getLtScale() : 1.0;
	}

	/**
	 * Warns only once per entity type; later entities of a type already reported return early.
	 */
	void reportFutureEntity(AcadEntity ent) {
		de.torrino.ac.database.EntityType type = ent.getEntityType();
		if (futureEntities != null && futureEntities.contains(type))
			return;
		if (futureEntities == null)
			futureEntities = new HashSet<>();
		futureEntities.add(type);
		warn("warnFutureEntity", ent.getTypeName(),
				getVersion(), ent.getLineNumber());
	}

	public void addIgnoredEntity(String type) {
		if (ignoredEntities == null)
			ignoredEntities = new LinkedList<>();
		// Kept as a list, so the same type added twice appears twice.
		ignoredEntities.add(type);
	}

    public Set<Handle> getAllObjects() {
		// A sorted snapshot of all registered handles, using TreeSet's natural ordering; later
		// registrations do not change it.
		return new TreeSet<>(handles.values());
	}

	public boolean isPaperSpace() {
		// With no header, the drawing counts as paper space.
		return header == null || header.isPaperSpace();
	}

	public Clip getHeaderExtents() {
		return header != null ? header.getExtents() : null;
	}

	public void reportUnknownEntity(String groupName) {
		// Warns once per group name; the check is case-sensitive.
		if (!unknownEntities.contains(groupName)) {
			unknownEntities.add(groupName);
			warn("warnUnknownEntity", groupName);
		}
	}

	@Override
	public String toString() {
		return String.format("Drawing{%s}", getFileName());
	}

	/**
	 * VERTEX is always known. Any other name must be supported by the property provider in trimmed
	 * upper-case form, and then counts as known only if a sample entity created in emptyDrawing
	 * reports isExtrusionFlipped as false.
	 */
	public boolean isKnownEntityName(String name) {
		switch (name) {
			case "VERTEX":
				return true;
		}
		if (loadContext.getPropertyProvider().isSupported(name.trim().toUpperCase()))
			return !loadContext.getPropertyProvider().createEntity(emptyDrawing, name).isExtrusionFlipped();
		return false;
	}

	public static boolean isKnownEntity(String name) {
		return emptyDrawing.isKnownEntityName(name);
	}

	public static Iterable<String> candidateNames(String name,
                                                  String keyword,
                                                  String sep,
                                                  ResourceFactory resFac) {
		// Case variations are generated only when the resource factory is not available.
		return candidateNamesFor(name, keyword, sep, !resFac.isAvailable());
	}

    /**
	 * Construct candidate file names for a name which may contain path parts
	 * separated by backslashes or slashes.
	 * @param name base name, possibly with path parts
	 * @param keyword extension to append
	 * @param sep separator used for the resulting paths
	 * @param caseSensitive if {@code true}, all suitable variations of upper/lower letters
	 *   will be generated, otherwise only the supplied names.
	 * @return A sequence of names.
	 */
	public static Iterable<String> candidateNamesFor(String name,
                                                     String keyword,
                                                     String sep,
                                                     boolean caseSensitive) {
		Collection<String> paths = new LinkedList<>();

		// For "A\B\C" the base name becomes "C", and the prefixes "B" + sep and "A" + sep + "B" +
		// sep are collected, nearest folder first.
		if (name.lastIndexOf('\\') >= 0) {
			String[] parts = backslashPattern.split(name);
			name = parts[parts.length - 1];
			StringBuilder base = new StringBuilder();
			// Collect the path prefixes "B/" and "A/B/" for "A\B\C"
			for (int i = parts.length - 2; i >= 0; --i) {
				base.insert(0, sep).insert(0, parts[i]);
				paths.add(base.toString());
			}
		}

		// This runs after the backslash split on the remaining name. A mixed name such as "A\B/C"
		// yields "B" + sep from this step after "A" + sep from the first.
		if (name.lastIndexOf('/') >= 0) {
			String[] parts = slashPattern.split(name);
			name = parts[parts.length - 1];
			StringBuilder base = new StringBuilder();
			// Collect the path prefixes "B/" and "A/B/" for "A/B/C"
			for (int i = parts.length - 2; i >= 0; --i) {
				base.insert(0, sep).insert(0, parts[i]);
				paths.add(base.toString());
			}
		}

		// Without case variations the result is the name plus keyword, then the same prefixed by
		// each path. For "A\B\C" with ".shx" and "/" this gives C.shx, B/C.shx, A/B/C.shx.
		if (!caseSensitive) {
			// Just the name as given, plain and with the path prefixes
			Collection<String> pol = new ArrayList<>(1 + paths.size());
			String var = name + keyword;
			pol.add(var);
			for (Iterator<String> itPath = paths.iterator(); itPath.hasNext();) {
				pol.add(itPath.next() + var);
			}
			return pol;
		}

		// Case variations of extension and file name
		Collection<String> extensionPol = new EquivalenceSet<>();
		// The keyword is tried as given, in lower case and in upper case.
		extensionPol.add(keyword);
		extensionPol.add(keyword.toLowerCase());
		extensionPol.add(keyword.toUpperCase());
		Collection<String> fileNamePol = new EquivalenceSet<>();
		fileNamePol.add(name);
		fileNamePol.add(name.toLowerCase());
		fileNamePol.add(name.toUpperCase());
		// The title-case form is added only for names longer than one character, so "txt" also
		// yields "Txt".
		if (name.length() > 1) {
			fileNamePol.add(
					Character.toTitleCase(name.charAt(0)) +
							name.substring(1).toLowerCase());
		}

		// Every name variant is paired with every extension variant, the name being the outer
		// loop.
		Collection<String> pol = new ArrayList<>(fileNamePol.size() * extensionPol.size());
		for (Iterator<String> scanFileName = fileNamePol.iterator(); scanFileName.hasNext();) {
			String var = scanFileName.next();
			Iterator<String> scanExtension = extensionPol.iterator();
			while (scanExtension.hasNext()) {
				pol.add(var + scanExtension.next());
			}
		}
		// Extend with path alternatives
		if (!paths.isEmpty()) {
			// Copy to prevent cursor problems
			Collection<String> pri = new ArrayList<>(pol);
			// All unprefixed variants come first, then for each path prefix all variants again
			// with that prefix.
			for (Iterator<String> itPath = paths.iterator(); itPath.hasNext();) {
				String aux = itPath.next();
				for (Iterator<String> itName = pri.iterator(); itName.hasNext();)
					pol.add(aux + itName.next());
			}
		}
		return pol;
	}

	public Dictionary getRootDictionary() {
		return objects != null ? objects.getRootDictionary() : null;
	}

	public RasterVariables getRasterVariables() {
		return objects != null ? objects.getImageVars() : null;
	}

	public WipeoutVariables getWipeoutVariables() {
		return objects != null ? objects.getWipeoutVars() : null;
	}

	public boolean isPacked() {
		return reader != null && reader.isPacked();
	}

	void checkObjectOwner(DbObject<?> object) {
		// Beyond the ownership check, the object is handed to the handler's beginRecord;
		// removeObjectChecked is the matching endRecord.
		if (object.getHandle().getDocument() != this)
			throw new AcRuntimeException("err!ObjectTwoDrawings");
		AbstractObjectHandler.DEFAULT_HANDLER.beginRecord(object);
	}

	void removeObjectChecked(DbObject<?> object) {
		AbstractObjectHandler.DEFAULT_HANDLER.endRecord(object);
	}

    @Override
    public void onAdded(ObjectSet<? extends DbObject<?>> styled, DbObject<?> element) {
        checkObjectOwner(element);
    }

    @Override
    public void onRemoved(ObjectSet<? extends DbObject<?>> styled, DbObject<?> element) {
        removeObjectChecked(element);
    }

    /**
     * The replaced element is ended before the new one is checked and begun.
     */
    @Override
    public void onReplaced(ObjectSet<? extends DbObject<?>> styled, DbObject<?> deletedElement, DbObject<?> element) {
        removeObjectChecked(deletedElement);
        checkObjectOwner(element);
    }

	@Override
	public Object getKey() {
		// The document itself is its task key, so tasks can be counted per document.
		return this;
	}

    void attachTo(RasterImageDef def) {
        // Listens for the image load so that onLoaded can verify the owner belongs to this
        // document.
        def.loadImage().addListener(this);
    }

    void detachFrom(RasterImageDef def) {
        def.getLoadResult().removeListener(this);
    }

    @Override
    public void onLoaded(LoadedImage bitmap) {
        // A loaded image whose owner belongs to another document raises err!ObjectTwoDrawings.
        checkOwner(bitmap.getOwner().getHandle());
    }

	/***********************************************************************************************
	 ** TaskLifecycle *****************************************************************************
	 **********************************************************************************************/

	@Override
    public void onScheduled() {
		synchronized (updateLock) {
			// Raised under the same lock that onFinish uses, so a finish cannot interleave with
			// the increment.
			updateLock.incrementAndGet();
		}
	}

	@Override
    public void onStart() {
		// Nothing to do
	}

	@Override
    public void onFinish() {
		synchronized (updateLock) {
			// Pending tasks run only when the count returns to 0. With two scheduled tasks, the
			// first finish leaves 1 and runs nothing; the second leaves 0, runs every pending task
			// on this thread while holding the lock, then clears the list.
			if (updateLock.decrementAndGet() == 0) {
				for (Runnable pending: pendingTasks)
					pending.run();
				pendingTasks.clear();
			}
		}
	}

	public EntityBase<?> getDefaultPlotStyle() {
		ObjectsSection objects = getObjects();
		if (objects != null)
			return objects.getDefaultPlotStyle();
		return null;
	}

	/***********************************************************************************************
	 ** Creating Blocks ***************************************************************************
	 **********************************************************************************************/

    public Block createBlock(String name) {
        // Versions before CASE_SENSITIVE store block names in upper case, so "door" becomes
        // "DOOR".
        if (!getVersion().isAtLeast(DrawingVersion.CASE_SENSITIVE))
            name = name.toUpperCase();
        Block newBlock = AbstractObjectHandler.DEFAULT_HANDLER.createBlock(this, name);
        // SubstituteOld returns an existing block of that name, but creation continues when none
        // exists. SubstituteStandard is refused for blocks, and every other result creates the new
        // block.
        switch (nameClashPolicy.checkClash(newBlock)) {
            case SubstituteOld:
                Block oldBlock = getBlock(name);
                if (oldBlock != null) {
                    return oldBlock;
                }
                break;
            case SubstituteStandard:
                throw new CadRuntimeException("NameClashResolver return SubstituteStandard for BLOCK!");
        }
        // The extended format starts a BlockTableRecord for the block before the block is added.
        if (isNewFormat()) {
            BlockTableRecord btr = new BlockTableRecord(newBlock);
            AbstractObjectHandler.DEFAULT_HANDLER.beginSymbolTableRecord(btr);
        }
        // ensureBlocks creates a blocks section if none exists, so this never fails for lack of
        // one.
        ensureBlocks().addBlock(newBlock);
        return newBlock;
    }

    final BlockTableRecord createBlockRecord(String name) {
        // Block records exist only in the extended format; older versions get
        // err!UnsupportedOperationForVersion.
        if (!isNewFormat()) {
            throw new AcRuntimeException("err!UnsupportedOperationForVersion", getVersion());
        }
        BlockTableRecord newBlockRecord = AbstractObjectHandler.DEFAULT_HANDLER.createBlockRecord(this, name);
        switch (nameClashPolicy.checkClash(newBlockRecord)) {
            case SubstituteOld:
                BlockTableRecord oldBlockRecord = getBlockRecord(name);
                if (oldBlockRecord != null) {
                    return oldBlockRecord;
                }
                break;
            case SubstituteStandard:
                throw new CadRuntimeException("NameClashResolver return SubstituteStandard for BLOCK!");
        }
        AbstractObjectHandler.DEFAULT_HANDLER.beginSymbolTableRecord(newBlockRecord);
        return newBlockRecord;
    }

	/**
	 * Returns whether the document was read for writing.
	 * @return {@code true} if saving is the target.
	 */
	public boolean isReadForWriting() {
		return readForWriting;
	}

	/**
	 * Returns whether the document is read for live editing.
	 * @return {@code true} if that is the occasion.
	 */
	public boolean isReadForLiveEditing() {
		return readForLiveEditing;
	}

	/***********************************************************************************************
	 ** ResourceLocation **************************************************************************
	 **********************************************************************************************/

	public void setSourceFile(ResourceLocation sourceFile) {
		this.sourceFile = sourceFile;
	}

	public ResourceLocation getSourceFile() {
		return sourceFile;
	}

    /**
     * Find a file relative to the source file.
     * If the source file does not resolve the name directly, variations of the name
     * as to path parts and upper/lower letter spelling are tried.
     * @param name A name.
     * @return The resolved file, {@code null} if source file is missing or nothing was found.
     */
    public ResourceLocation findSourceFile(String name) {
        // If the source file exists, the name is resolved against it directly. If that gives no
        // result, case and path variations are tried, and the first one that resolves wins. For example,
        // "fonts\txt.shx" keeps "fonts\" as its path and tries the variations of "txt" with
        // ".shx".
        if (sourceFile != null) {
            ResourcePath ref = new ResourcePath(name);
            // A direct resolve is tried only when the source file exists; the variations below are
            // tried either way.
            if (sourceFile.exists()) {
                ResourceLocation direct = sourceFile.resolve(ref);
                if (direct != null)
                    return direct;
            }
            // The last separator of either kind splits path from base. Without any separator,
            // lastSep is -1, so the path is empty and the base is the whole name.
            int lastSep = Math.max(name.lastIndexOf('\\'), name.lastIndexOf('/'));
            String path = name.substring(0, lastSep + 1);
            String base = name.substring(lastSep + 1);
            int lastDot = base.lastIndexOf('.');
            for (String candidate: candidateNamesFor(base.substring(0, lastDot),
                                                     base.substring(lastDot),
                                                     "/", true)) {
                ResourceLocation found = sourceFile.resolve(new ResourcePath(path + candidate));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

	public Scope getSourceLocation() {
		return sourceFile != null ? sourceFile.getScope() : Scope.Nowhere;
	}

    /**
     * Load a shape font file located relative to the source file.
     * A .shx extension is used for the lookup.
     * @param name The name of the shape font.
     * @return the loaded font, or {@code null}
     */
    public TextFont loadShapeFont(String name) {
        // Returns null unless fallback is enabled and the drawing has a source file to resolve
        // against.
        if (!loadContext.isFallbackEnabled() || sourceFile == null) {
            return null;
        }
        String baseName = FontResourceLoader.splitBarSeparated(name)[0];
        // The .shx suffix is dropped regardless of case, so "Txt.SHX" becomes "Txt"; the lookup
        // below adds ".shx" back.
        if (baseName.toLowerCase().endsWith(".shx")) {
            baseName = baseName.substring(0, baseName.length() - ".shx".length());
        }
        if (baseName.isEmpty()) {
            return null;
        }
        // The cache is keyed by the full name given, not by baseName.
        synchronized (shapeFonts) {
            TextFont font = shapeFonts.get(name);
            // A null from get is a cached failure only if the key is present. Only an absent key
            // triggers a lookup, so each name is searched at most once.
            if (font == null && !shapeFonts.containsKey(name)) {
                ResourceLocation lookupName = findSourceFile(baseName + ".shx");
                if (lookupName != null) {
                    FontContext resFont = new FontContext(baseName, lookupName.getName());
                    try {
                        resFont.loadFrom(lookupName.openStream());
                        shapeFonts.put(name, resFont);
                        return resFont;
                    } catch (IOException e) {
                        Debug.error(e);
                    }
                }
                // Reached when no file was found or reading threw, so the failure is remembered as
                // null.
                shapeFonts.put(name, null);
            }
            return font;
        }
    }

	/**
	 * Load a font via the font resolver of the load context.
	 * @param fontSource Font source indicator
	 * @return the loaded font
	 */
    public TextFont getFont(String name, FontSource fontSource) {
		// Resolves the name through the load context's font resolver for this document, without
		// fallback.
		return loadContext.getFontResolver().resolveFont(this, name, fontSource);
	}

	/**
	 * Load a font via the font resolver of the load context.
	 * @return the loaded font
	 */
	public TextFont loadFont(String name) {
		// Unlike the two-argument loadFont, this goes through getFont and so gets no fallback.
		return getFont(name, (FontSource)null);
	}

	/**
	 * Load a font via the font resolver of the load context, allowing a fallback.
	 * @param fontSource Font source indicator
	 * @return the loaded font
	 */
    public TextFont loadFont(String name, FontSource fontSource) {
        return loadContext.getFontResolver().resolveFallbackFont(this, name, fontSource);
    }

    /**
	 * Load a font, using a default font if it cannot be loaded.
	 * @param fontSource Font source indicator
	 * @return loaded font, maybe the default font if name not found.
	 */
	TextFont loadFontOrDefault(String name, String defaultFont, FontSource fontSource) {
		// The first call for a name does the loading, and later calls return the cached entry or
		// null. If the name fails, the default font is loaded once, and the name is then served by
		// a ForwardingFont over it, flagged true.
		if (!fontsByName.containsKey(name)) {
			SortPair<TextFont, Boolean> loadResult = FontResourceLoader.resolveFont(name, this, null, fontSource);
			if (loadResult.first == null) {
				// Load fallback font
				FontEntry defaultInfo = fontsByName.get(defaultFont);
				if (defaultInfo == null &&
                        !fontsByName.containsKey(defaultFont)) {
					loadResult = FontResourceLoader.resolveFont(defaultFont, this, null, fontSource);
					if (loadResult.first == null) {
						Debug.error("Cannot load default font %0!", defaultFont);
						fontsByName.put(defaultFont, null);
					} else {
						defaultInfo = new FontEntry(defaultFont, loadResult.first, false);
						fontsByName.put(defaultFont, defaultInfo);
					}
				}
				if (defaultInfo != null)
					loadResult = SortPair.of(new ForwardingFont(defaultInfo.getType()), true);
			}
			if (loadResult.first == null) {
				fontsByName.put(name, null);
				return null;
			}
			// The entry records the font and the flag from the load result, true when it forwards
			// to the default.
			fontsByName.put(name, new FontEntry(name, loadResult.first, loadResult.second));
			return loadResult.first;
		}
		FontEntry info = fontsByName.get(name);
		return info == null ? null : info.getType();
	}

	/**
	 * Get the reference with the given name, creating it if necessary.
	 *
	 * @param name reference name
	 * @return reference, not {@code null}
	 */
	public DrawingReference getDrawingReference(String name, String handle, boolean addIfNew) {
		// Root documents create a DrawingLoader that reports to a DocumentLoadListener. Nested
		// documents wrap the root's reference in a proxy, so all documents under one root share
		// one loader per name.
		synchronized (drawingReferences) {
			DrawingReference result = drawingReferences.get(name);
			if (result == null) {
				if (parent == null) {
					result = new DrawingLoader(this, name, handle);
					result.addListener(new DocumentLoadListener(this));
				} else {
					result = new ProxyDrawingReference(parent.getDrawingReference(name, handle, addIfNew), this);
				}
				drawingReferences.put(name, result);
			}
			// The load lock is acquired on every call, including cache hits;
			// releaseDrawingReference is the matching release.
			result.acquireLoadLock(addIfNew);
			return result;
		}
	}


	/**
	 * Enable/disable a reference
	 * @param ref reference
	 * @param enabled if {@code true}, enable
	 */
	public void releaseDrawingReference(DrawingReference ref, boolean enabled) {
		ref.releaseLoadLock(enabled);
	}

	/**
	 * Get list of references.
	 * @return list of references
	 */
	public List<DrawingReference> getDrawingReferences() {
		synchronized (drawingReferences) {
			// A copy, so callers can iterate without holding the map's lock.
			return new ArrayList<>(drawingReferences.values());
		}
	}

	/**
	 * Get reference for a name.
	 * @param name The reference name.
	 * @return Reference info, maybe {@code null} if not found.
	 */
	public DrawingReference getDrawingReferenceByName(String name) {
		synchronized (drawingReferences) {
			return drawingReferences.get(name);
		}
	}

	public void dispatch(DocumentLoader op, DocumentSource source) {
		// Uses the load context with TaskScheduler.DEFAULT as executor.
		dispatchWith(op, DefaultOptions.withExecutor(loadContext, TaskScheduler.DEFAULT), source);
	}

	void dispatchWith(DocumentLoader op, LoadContext loadContext, DocumentSource source) {
		EnumFlags<LoadFlag> flags = loadContext.getLoadFlags();
		// A single XRefLoadListener, shared by all references, is attached only when the load
		// flags include a recursive option.
		XRefLoadListener postLoadActions = flags.intersects(LoadFlag.recursiveOptions) ?
				new XRefLoadListener(this, flags, op, loadContext, source) : null;
		List<DrawingReference> dispatching;
		synchronized (drawingReferences) {
			dispatching = new ArrayList<>(drawingReferences.values());
		}
		// References are started outside the lock, from a snapshot taken under it; references
		// added meanwhile are not started by this call.
		for (DrawingReference ref: dispatching) {
			if (postLoadActions != null)
				ref.addListener(postLoadActions);
			ref.start(op, loadContext, source);
		}
	}

	final void relinkParentTables() {
		// Only child documents relink their tables against the parent.
		if (parent == null)
			return;
		getTables().relinkTables(parent);
	}

	public boolean hasDrawingReferences() {
		synchronized (drawingReferences) {
			return !drawingReferences.isEmpty();
		}
	}

	public Collection<FontEntry> getFontList() {
		// The cache keeps a null for each name that failed to load; those are no fonts of the list.
		final Collection<FontEntry> fonts = new ArrayList<>(fontsByName.values());
		fonts.removeAll(Collections.singleton(null));
		return fonts;
	}

	public Collection<RasterImageDef> getRasterImageDefs() {
		ObjectsSection objects = getObjects();
		if (objects == null)
			return Collections.emptyList();
		// Without an OBJECTS section the result is an empty list; otherwise it holds only those
		// objects that are RasterImageDef instances.
		Collection<RasterImageDef> results = Collections2.ofType(objects.getObjects(), RasterImageDef.class);
		return results;
	}

	public ValueSupplier<Document> getEventSource() {
		return eventSource;
	}

	public PropertyProvider getPropertyProvider() {
		return loadContext.getPropertyProvider();
	}

	public DwgBuilder createDwgBuilder() {
		// Sets reading, so clashing handles registered by the builder follow the rule for reading
		// in registerObject.
		reading = true;
		return new DwgReaderBridge(this);
	}

	public Map<String, Object> getProperties() {
		// Read-only view of the live properties map, such as the GerberRepair flag set while
		// reading.
		return Collections.unmodifiableMap(properties);
	}

	/**
	 * Returns the shared empty registry, typed for the given class.
	 *
	 * @param key Class of the registry elements
	 * @param <T> Registry element type
	 * @return empty registry
	 */
	@SuppressWarnings("unchecked")
	private <T> EmptyVersionList<T> getRegistry(Class<T> key) {
		// One instance serves every element type through an unchecked cast.
		return (EmptyVersionList)objectRegistry;
	}
}
