package de.torrino.ac;

import de.torrino.ac.db.AcAppId;
import de.torrino.ac.db.AcAttribute;
import de.torrino.ac.db.AcAttributeBase;
import de.torrino.ac.db.AcAttributeDefinition;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcBlocks;
import de.torrino.ac.db.AcClasses;
import de.torrino.ac.db.AcCodePage;
import de.torrino.ac.db.AcConverter;
import de.torrino.ac.db.AcDbColor;
import de.torrino.ac.db.AcDictionary;
import de.torrino.ac.db.AcDimAssoc;
import de.torrino.ac.db.AcDimStyle;
import de.torrino.ac.db.AcDsData;
import de.torrino.ac.db.AcEntities;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcGroup;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcHeader;
import de.torrino.ac.db.AcImageDef;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLayout;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMLeader;
import de.torrino.ac.db.AcMLeaderStyle;
import de.torrino.ac.db.AcMLine;
import de.torrino.ac.db.AcMLineStyle;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.db.AcObject;
import de.torrino.ac.db.AcObjectCollectionListener;
import de.torrino.ac.db.AcObjectSet;
import de.torrino.ac.db.AcObjects;
import de.torrino.ac.db.AcOle2Frame;
import de.torrino.ac.db.AcOleBase;
import de.torrino.ac.db.AcOleFrame;
import de.torrino.ac.db.AcPlotSettings;
import de.torrino.ac.db.AcPolyFaceMesh;
import de.torrino.ac.db.AcPolyMesh;
import de.torrino.ac.db.AcPolyline;
import de.torrino.ac.db.AcPolyline2D;
import de.torrino.ac.db.AcPolyline3D;
import de.torrino.ac.db.AcRasterVariables;
import de.torrino.ac.db.AcScale;
import de.torrino.ac.db.AcSection;
import de.torrino.ac.db.AcShape;
import de.torrino.ac.db.AcSortentsTable;
import de.torrino.ac.db.AcTable;
import de.torrino.ac.db.AcTableEntry;
import de.torrino.ac.db.AcTableStyle;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.AcThumbNailImage;
import de.torrino.ac.db.AcUCS;
import de.torrino.ac.db.AcVPort;
import de.torrino.ac.db.AcVertex;
import de.torrino.ac.db.AcView;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.db.AcVisualStyle;
import de.torrino.ac.db.AcWipeoutVariables;
import de.torrino.ac.db.AcXRecord;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DbAcBridge;
import de.torrino.ac.db.DimensionStyleAccess;
import de.torrino.ac.db.EntityMover;
import de.torrino.ac.db.FileFormat;
import de.torrino.ac.db.FlatCloneContext;
import de.torrino.ac.db.KeywordMapping;
import de.torrino.ac.db.LazyCloneContext;
import de.torrino.ac.db.LineTypeDefinition;
import de.torrino.ac.db.NameClashResolver;
import de.torrino.ac.db.NamedCollection;
import de.torrino.ac.db.ObjectFactory;
import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.ac.db.StandardNameClashResolver;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.fonts.AcFont;
import de.torrino.ac.fonts.AcFontFinder;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.fonts.ResolvedFont;
import de.torrino.ac.fonts.SubstitutedFont;
import de.torrino.ac.io.DrawingMetaData;
import de.torrino.ac.io.dwg.internal.DwgBridge;
import de.torrino.ac.io.dxf.DedicatedDxfFileInputStream;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.ac.io.shx.ShxFile;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.MatchSet;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.generics.function.Predicate1;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.IReference;
import de.torrino.generics.util.ThreadSafeCounter;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.gimmicks.ProgressShower;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IVector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.Utility;
import de.torrino.util.concurrent.PriorityExecutor;
import de.torrino.util.concurrent.TaskLifeCycleListener;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.FileLocationInfo;
import de.torrino.util.io.FilePath;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.LocationOpener;
import de.torrino.util.io.ZipLocationOpenerWrapper;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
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

/**
 * DXF datenbank
 */

@SuppressWarnings("deprecation")
public class Drawing extends AcReporter.CollectingAcReporterWrapper
        implements AcObjectCollectionListener<AcHandledObject<?>>, ImageLoadingFinishedListener,
	TaskLifeCycleListener
{
	public static final String RELEASE_DATE = "2020-09-17 17:39";

	private static final AcVPort[] EMPTY_VPORT_ARRAY = new AcVPort[0];
	public static final List<String> DXF_MIME_TYPES;
	public static final List<String> DWG_MIME_TYPES;
	private static final boolean SKIP_OUT_OF_SECTION_ITEMS;

	//***********************************************************************************************
	//***********************************************************************************************

	// Statics

	static {

		I18n.addAppResourceBase("de.torrino.ac.AcResourceBundle");
		I18n.addAppResourceBase("de.torrino.ac.db.AcDrawingResourceBundle");

		DXF_MIME_TYPES = Types.asList("drawing/dxf",
			"image/dxf",
			"application/autocad.dxf",
			"application/autocad_dxf",
			"application/dxf",
			"image/vnd.dxf",
			"text/dxf",
			"application/x-dxf",
			"image/x-dxf"
		);
		DWG_MIME_TYPES = Types.asList("drawing/dwg",
			"application/autocad.dwf",
			"application/x-autocad",
			"image/vnd.dwg",
			"image/dwg",
			"application/dwg",
			"application/acad",
			"application/x-acad",
			"application/x-dwg",
			"image/x-dwg",
			"application/autocad_dwg"
		);

		// Off by default: a group code 0 outside any SECTION aborts the read; when this parameter
		// is set, such groups are skipped and counted instead.
		SKIP_OUT_OF_SECTION_ITEMS = Utility.getBooleanParameter("dxf.skipData.oos.items", false);
	}

	/**
	 * This is a dummy drawing.
	 * Does nothing except provide aid to determine supported entity types.
	 */
	static final Drawing DUMMY = createDefaultDrawing(true, true, null, DefaultAcSettings.WRITE_BACK_SETTINGS);

	//***********************************************************************************************
	//***********************************************************************************************



	public static @NotNull
	Drawing createDefaultDrawing(boolean isR14, boolean handlesEnabled, @Nullable AcReporter reporter, @NotNull AcSettings settings)
	{
		return createDefaultDrawing(isR14 ? AcVersion.VERSION_ACAD_R14 : AcVersion.VERSION_ACAD_R12, handlesEnabled, reporter, settings);
	}

	public static @NotNull
	Drawing createDefaultDrawing(@NotNull AcVersion version, boolean handlesEnabled, @Nullable AcReporter reporter, @NotNull AcSettings settings)
	{
		return createDefaultDrawing(null, version, handlesEnabled, reporter, settings);
	}

	public static @NotNull
	Drawing createDefaultDrawing(@Nullable Drawing parent, @NotNull AcVersion version,
	                             boolean handlesEnabled, @Nullable AcReporter reporter, @NotNull AcSettings settings)
	{
		return new Drawing(parent, version, handlesEnabled, reporter, settings, false);
	}

	public static @NotNull
	Drawing createDefaultDrawing(@NotNull AcVersion version, @NotNull AcSettings settings)
	{
		return createDefaultDrawing(version, true, null, settings);
	}

	public static @NotNull
	Drawing createDefaultDrawing(@NotNull AcVersion version)
	{
		return createDefaultDrawing(version, DefaultAcSettings.DEFAULT_SETTINGS);
	}

	/**
	 * Create drawing for DWG reading.
	 * @param parent            parent
	 * @param location          the location (may be {@code null})
	 * @param fallbackVersion   fallback version
	 * @param reporter          reporter to use (may be {@code null} to avoid reporting)
	 * @param settings          settings to use
	 * @return a drawing object
	 */
	public static @NotNull Drawing createForDwgReading(
		@Nullable Drawing parent,
		@Nullable LocationInfo location,
		@NotNull AcVersion fallbackVersion,
		@Nullable AcReporter reporter,
		@NotNull AcSettings settings)
	{
		final Drawing result = new Drawing(parent, fallbackVersion, true, reporter, settings, true);
		result.setLocation(location);
		result.setNameClashResolver(new StandardNameClashResolver());
		return result;
	}

	/**
	 * Create an instance for a test reason.
	 * @param parent        the parent, may be {@code null}
	 * @param fallbackVersion   the fallback version to use
	 * @param reporter          an optional reporter
	 * @param settings          the settings to use
	 * @param readFormat        the read format (for tests)
	 * @return the requested drawing object
	 */
	public static @NotNull Drawing createForTestReading(@Nullable final Drawing parent,
		@NotNull final AcVersion fallbackVersion,
		@Nullable final AcReporter reporter, @NotNull final AcSettings settings, @NotNull final FileFormat readFormat)
	{
		final Drawing result = new Drawing(parent, fallbackVersion, true, reporter, settings, true, readFormat);
		result.setFilename("foobar");
		result.setNameClashResolver(new StandardNameClashResolver());
		return result;
	}

	//***********************************************************************************************
	//***********************************************************************************************
	// Instance

	/** The drawing which is the root to this one. Will be {@code null} for all drawings not being external references. */
	private transient @Nullable Drawing root;

	/** The group access */
	protected transient DxfGroupAccess grp;

	/** The read format. */
	private final @NotNull FileFormat readFormat;

	/** The flag, that old handles will be changed into new ones on conflict */
	private boolean renumberOldHandlesOnConflict;

	/** The location */
	protected @Nullable LocationInfo location;

	/** The header section */
	protected AcHeader                  header;
	/** The tables section */
	protected AcTables                  tables;
	/** The blocks section */
	protected AcBlocks                  blocks;
	/** The entities section */
	protected AcEntities                entities;
	/** The thumbnail image. */
	protected AcThumbNailImage thumbNailImage;
	/** The ACSDS settings section. */
	protected AcDsData acdsData;
	/** The classes section */
	protected AcClasses                 classes;
	/** The objects section */
	protected AcObjects                 objects;

	protected final     AcSettings settings;

	/** All file sections. */
	private List<AcSection> sections = new LinkedList<>();

	/** Local fonts. */
	private final Map<String,AcFont> localFonts		= new HashMap<>();

	/** Registered external references. Map is case-insensitive. */
	private final Map<String, XRef>        externalReferences      = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/** The number of unfinished tasks. */
	private final Counter unfinishedTaskCounter = new ThreadSafeCounter();

	/** The {@link Runnable}s to call when all unfinished tasks were removed. */
	private final List<Runnable> backgroundTaskFinishedCallbacks = new LinkedList<>();

	/** Some additional properties. */
	private final Map<String, Object> additionalProperties = new HashMap<>();

	/** The map with all handles in the drawing. */
	private SortedMap<Long,AcHandle> handles = new TreeMap<>(AcHandle.UNSIGNED_LONG_COMPARATOR);

	/** The number of lines read or written. */
	private transient int nrLines = -1;

	/** Comments found during read. */
	private transient Collection<String> comments;

	/** Reported unknown entity types, mapped to whether they were reported as proxy. */
	private final Map<String,Boolean> reportedUnknownEntities = new HashMap<>();

	/** Active drawings are fully set up and ready for producing output. */
	private boolean active;

	/** The flat clone context. Created when required. */
	private transient CloneContext flatCloneContext;

	/**
	 * The {@link NameClashResolver}<br>
	 * Will never be {@code null}.
	 */
	private @NotNull NameClashResolver nameClashResolver;

	/** All fonts associated with this drawing. */
	private final transient Map<String, ResolvedFont> associatedFonts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/** The back reference to the underlying drawing. */
	private final @NotNull IReference<Drawing> drawingBackReference;

	/** Mode flag. */
	private boolean changeable;

	/** Mode flag. */
	private boolean live;

	/** The warned future entities. */
	private transient @Nullable Set<AcConverter.EntityTypeEnum> warnedFutureEntities;

	/** Objects unsupported by the drawing's version. */
	private final CollectionOfUnsupportedObjects<Object> unsupportedObjects = new CollectionOfUnsupportedObjects<>();

	//***********************************************************************************************
	//***********************************************************************************************

	/**
	 * Create a default drawing.
	 * @param parent          parent drawing, may be {@code null}
	 * @param version         drawing version
	 * @param handlesEnabled  enable handles (always enabled for R13 or newer)
	 * @param reporter        reporter, may be {@code null}
	 * @param settings        settings to use
	 * @param forReading      {@code true} if the drawing will be filled by a reader
	 */
	protected Drawing(@Nullable Drawing parent, @NotNull AcVersion version, boolean handlesEnabled,
	                  @Nullable AcReporter reporter, @NotNull AcSettings settings, boolean forReading)
	{
		this(parent, version, handlesEnabled, reporter, settings, forReading,
		     forReading ? FileFormat.Dwg : FileFormat.Unknown);
	}

	/**
	 * Create a default drawing.
	 * @param parent          parent drawing, may be {@code null}
	 * @param version         drawing version
	 * @param handlesEnabled  enable handles (always enabled for R13 or newer)
	 * @param reporter        reporter, may be {@code null}
	 * @param settings        settings to use
	 * @param forReading      {@code true} if the drawing will be filled by a reader
	 * @param readFormat      read format
	 */
	protected Drawing(@Nullable Drawing parent, @NotNull AcVersion version, boolean handlesEnabled,
	                  @Nullable AcReporter reporter, @NotNull AcSettings settings, boolean forReading,
	                  @Nullable FileFormat readFormat)
	{
		// A missing reporter becomes a NullAcReporter, so reporting calls never need a null check.
		super(reporter == null ? new AcReporter.NullAcReporter() : reporter);
		// Only readers may fill 2013+ drawings; building one from defaults for those versions is
		// rejected.
		if (!forReading && version.isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
			throw new IllegalArgumentException("Cannot create file of version " + version + "!");
		}
		// The root always points to the top drawing of a parent chain, never to an intermediate
		// one, so nesting stays one level deep.
		root = parent == null ? null : parent.getRoot();
		this.readFormat = readFormat;
		drawingBackReference = settings.getDrawingBackReferenceType().makeReference(this);
		initModeFromSettings(settings);
		// Duplicate names fail while the defaults are built; the read constructors use
		// NULL_RESOLVER instead.
		nameClashResolver = NameClashResolver.ERROR_RESOLVER;
		this.settings = settings;
		addSection(header = DbAcBridge.BRIDGE.createDefaultHeader(this, version, settings));
		// R13 and newer always use handles, whatever the caller passed in.
		final boolean useHandles = handlesEnabled | version.isR13orNewer();
		if (header.getVariable("$HANDLING") != null) {
			DbAcBridge.BRIDGE.setVariableValue(header, "$HANDLING",
			                                   new DxfInt16Group((short) 70, useHandles ? (short) 1 : (short) 0));
		}
		if (version.isR13orNewer()) {
			addSection(classes = DbAcBridge.BRIDGE.createDefaultClasses(this));
			if (forReading) {
				// A reader fills OBJECTS itself, so it starts empty; the default objects would
				// otherwise clash with the read ones.
				objects = DbAcBridge.BRIDGE.createEmptyObjects(this);
			}
			else {
				objects = DbAcBridge.BRIDGE.createDefaultObjects(this);
			}
		}
		// Tables are created before blocks and entities because later default content looks up
		// layers, line types and block records there.
		tables = DbAcBridge.BRIDGE.addDefaultTables(this);
		addSection(blocks = DbAcBridge.BRIDGE.createEmptyBlocks(this));
		DbAcBridge.BRIDGE.addDefaultBlocks(blocks, true);
		addSection(entities = DbAcBridge.BRIDGE.createDefaultEntities(this));
		// OBJECTS is added after ENTITIES so that the section order matches the DXF file layout.
		if (objects != null) {
			addSection(objects);
		}
		if (version.isR13orNewer() && !forReading) {
			// Default objects are populated only after all sections exist, because they may refer
			// to tables and blocks.
			assert objects != null;
			DbAcBridge.BRIDGE.populateDefaultObjects(objects);
		}
		if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
			addSection(acdsData = DbAcBridge.BRIDGE.createDefaultAcdsData(this));
		}
		// This must run after the tables exist and before activation, so the fixed handles below
		// are registered first.
		latePopulation();
		// Reading drawings activate later, in finishRead or through the DWG bridge.
		if (!forReading) {
			activate();
		}
	}

	/**
	 * Add the layer extension dictionaries with fixed handles.
	 */
	private void latePopulation() {
		if (getVersion().isR13orNewer()) {
			final AcDictionary layerDictionary = tables.getTableLAYER().requireExtensionDictionary();
			// Fixed handle values 511, 512 and 316 all lie below the first free value 0x400
			// (1024), so they cannot collide with newly assigned handles.
			DbAcBridge.BRIDGE.setHandleValue(layerDictionary.getHandle(), 511L);
			final AcDictionary layerStates = new AcDictionary(this, false);
			DbAcBridge.BRIDGE.setHandleValue(layerStates.getHandle(), 512L);
			layerDictionary.addEntry("ACAD_LAYERSTATES", layerStates);
			DbAcBridge.BRIDGE.setHandleValue(getDefaultLayer().requireExtensionDictionary().getHandle(), 316L);
		}
	}

	/**
	 * Set the mode flags according to the read mode of the settings.
	 * @param settings settings
	 */
	private void initModeFromSettings(@NotNull AcSettings settings) {
		boolean isChangeable = false;
		boolean isLive = false;
		switch (settings.getReadMode()) {
			case ReadForWriting:
				isChangeable = true;
				isLive = false;
				break;
			case ReadForLiveEditing:
				isChangeable = true;
				isLive = true;
				break;
			default:
				break;
		}
		changeable = isChangeable;
		live = isLive;
	}

	public Drawing(@NotNull String filename, @Nullable AcReporter reporter, @NotNull AcSettings settings) throws AcException {
		this(null, filename, reporter, settings);
	}

	public Drawing(@Nullable Drawing parent, @NotNull String filename, @Nullable AcReporter reporter,
	               @NotNull AcSettings settings) throws AcException
	{
		super(reporter == null ? new AcReporter.NullAcReporter() : reporter);
		// While reading, a handle clash renumbers the object already registered, so the one just
		// read keeps its file value; activate() turns this off.
		renumberOldHandlesOnConflict = true;
		root = parent == null ? null : parent.getRoot();
		drawingBackReference = settings.getDrawingBackReferenceType().makeReference(this);
		readFormat = FileFormat.Dxf;
		initModeFromSettings(settings);
		// During the read, name clashes are tolerated; ERROR_RESOLVER is set again once reading is
		// done.
		nameClashResolver = NameClashResolver.NULL_RESOLVER;
		this.settings = settings;
		grp = new DxfGroupAccess(filename, this, this);
		location = grp.getFileLocation();
		read();
		// Auto repair runs after the strict resolver is back in place.
		nameClashResolver = NameClashResolver.ERROR_RESOLVER;
		autoRepairBySettings();
	}

	public Drawing(@NotNull String filename, @Nullable AcReporter reporter) throws AcException {
		this(filename, reporter, DefaultAcSettings.DEFAULT_SETTINGS);
	}

	public Drawing(@NotNull String filename) throws AcException {
		this(filename, null);
	}

	public Drawing(@NotNull InputStream stream, @Nullable AcReporter reporter, @NotNull AcSettings settings)
		throws AcException
	{
		this(stream, -1L, reporter, null, settings);
	}

	public Drawing(@NotNull InputStream stream, @Nullable AcReporter reporter, @Nullable LocationInfo location,
	               @NotNull AcSettings settings) throws AcException
	{
		this(stream, location != null ? location.getStreamLength() : -1L, reporter, location, settings);
	}

	public Drawing(@NotNull InputStream stream, long streamLength, @Nullable AcReporter reporter,
	               @NotNull AcSettings settings) throws AcException
	{
		this(null, stream, streamLength, reporter, null, settings);
	}

	public Drawing(@NotNull InputStream stream, long streamLength, @Nullable AcReporter reporter,
	               @Nullable LocationInfo location, @NotNull AcSettings settings) throws AcException
	{
		this(null, stream, streamLength, reporter, location, settings);
	}

	public Drawing(@Nullable Drawing parent, @NotNull InputStream stream, long streamLength, @Nullable AcReporter reporter,
	               @Nullable LocationInfo location, @NotNull AcSettings settings) throws AcException
	{
		super(reporter == null ? new AcReporter.NullAcReporter() : reporter);
		renumberOldHandlesOnConflict = true;
		root = parent == null ? null : parent.getRoot();
		drawingBackReference = settings.getDrawingBackReferenceType().makeReference(this);
		readFormat = FileFormat.Dxf;
		initModeFromSettings(settings);
		nameClashResolver = NameClashResolver.NULL_RESOLVER;
		this.settings = settings;
		this.location = location;
		grp = new DxfGroupAccess(stream, streamLength, this, this);
		read();
		nameClashResolver = NameClashResolver.ERROR_RESOLVER;
		autoRepairBySettings();
	}

	public Drawing(@NotNull InputStream stream, @Nullable AcReporter reporter, @Nullable LocationInfo location)
		throws AcException
	{
		this(stream, reporter, location, DefaultAcSettings.DEFAULT_SETTINGS);
	}

	public Drawing(@NotNull InputStream stream, @Nullable AcReporter reporter) throws AcException {
		this(stream, reporter, (LocationInfo) null);
	}

	public Drawing(@NotNull InputStream stream) throws AcException {
		this(stream, (LocationInfo) null);
	}

	public Drawing(@NotNull InputStream stream, @Nullable LocationInfo location) throws AcException {
		this(stream, null, location, DefaultAcSettings.DEFAULT_SETTINGS);
	}

	public Drawing(@NotNull DedicatedDxfFileInputStream stream, @Nullable AcReporter reporter, @Nullable String name,
	               @NotNull AcSettings settings) throws AcException
	{
		super(reporter == null ? new AcReporter.NullAcReporter() : reporter);
		renumberOldHandlesOnConflict = true;
		drawingBackReference = settings.getDrawingBackReferenceType().makeReference(this);
		readFormat = FileFormat.Dxf;
		initModeFromSettings(settings);
		nameClashResolver = NameClashResolver.NULL_RESOLVER;
		this.settings = settings;
		grp = new DxfGroupAccess(stream, this, this);
		location = grp.getFileLocation();
		read();
		nameClashResolver = NameClashResolver.ERROR_RESOLVER;
		autoRepairBySettings();
	}

	public Drawing(@NotNull DedicatedDxfFileInputStream stream, @Nullable AcReporter reporter, @Nullable String name)
		throws AcException
	{
		this(stream, reporter, name, DefaultAcSettings.DEFAULT_SETTINGS);
	}

	public Drawing(@NotNull DedicatedDxfFileInputStream stream, @Nullable AcReporter reporter) throws AcException {
		this(stream, reporter, null);
	}

	public Drawing(@NotNull DedicatedDxfFileInputStream stream) throws AcException {
		this(stream, null, null);
	}

	/**
	 * Copy constructor.
	 * @param drawing drawing to copy
	 */
	public Drawing(@NotNull Drawing drawing) {
		super(drawing.getWrappedReporter());
		if (drawing.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
			throw new IllegalArgumentException(String.format("Sorry! Cloning of drawing with version %s is not yet implemented!",
			                                                 drawing.getVersion()));
		}
		readFormat = drawing.readFormat;
		renumberOldHandlesOnConflict = drawing.renumberOldHandlesOnConflict;
		drawingBackReference = drawing.settings.getDrawingBackReferenceType().makeReference(this);
		changeable = drawing.isChangeable();
		live = drawing.isLive();
		nameClashResolver = NameClashResolver.NULL_RESOLVER;
		final CloneContext context = new LazyCloneContext(this);
		// The copy starts with an empty handle map; cloned objects register their own handles
		// here.
		handles = new TreeMap<>();
		location = drawing.location;
		settings = drawing.settings;
		sections = new ArrayList<>(drawing.sections.size());
		// Two passes: first every section gets a shell clone, then contents are deep copied, so
		// references between sections can find their targets.
		final List<Pair<AcSection, AcSection>> clonedSections = new ArrayList<>(drawing.sections.size());
		for (AcSection section : drawing.sections) {
			final AcSection clone = DbAcBridge.BRIDGE.createBasicSectionClone(section, this, context);
			addSection(clone.getSectionName(), clone);
			clonedSections.add(Pair.createPair(section, clone));
		}
		for (Pair<AcSection, AcSection> pair : clonedSections) {
			DbAcBridge.BRIDGE.deepCopySection(pair.second, pair.first, context);
		}
		// Objects that were referenced but not yet cloned are created here, before activation.
		context.createMissingClones();
		activate();
		// Set last so the cloning itself is not stopped by name clashes.
		nameClashResolver = NameClashResolver.ERROR_RESOLVER;
	}

	/**
	 * Reset the drawing.
	 * Old root is forgotten, too!
	 * @param root   the new root
	 */
	void setRoot(@NotNull Drawing root) {
		this.root = root;
	}

	/**
	 * Returns the drawing's root drawing.<br>
	 * Will never be {@code null}.
	 * @return the drawing's root drawing
	 */
	public @NotNull Drawing getRoot() {
		return root == null ? this : root;
	}

	/**
	 * Automatic repair (after reading or creating the drawing).<br>
	 * Settings will be considered.
	 */
	public void autoRepairBySettings() {
		final EnumBitMask<RepairFlags> flags = settings.getAutoRepairFlags();
		if (!flags.isEmpty()) {
			// This reporter wraps the drawing itself, so the repair messages end up in the
			// drawing's own reporting.
			final RepairResult result = repair(flags, new AcReporterProgressDivider(this, 1.0, 1.0));
			// One status message when nothing was repaired, one warning for a single issue, and
			// one for several.
			switch (result.getRepairedIssues()) {
				case 0:
					showStatusRes("msgAutoRepairedNothing");
					break;
				case 1:
					showWarningRes("msgAutoRepaired1Issue");
					break;
				default:
					showWarningRes("msgAutoRepairedIssues", result.getRepairedIssues());
					break;
			}
		}
	}

	/**
	 * Repair the issues in this drawing.<br>
	 * <br>
	 * The passed flags indicate which method shall perform repairs.<br>
	 * All methods will perform their calls.<br>
	 * The result object collects the statistics about the performed actions.<br>
	 * <br>
	 * All the answers in the calls to unknown IDs or handles will be {@code yes}!
	 * @param flags the flags (order does not matter)
	 * @return the repair results with statistical information
	 */
	public @NotNull RepairResult repair(final @NotNull EnumBitMask<RepairFlags> flags) {
		return repair(flags, new AcReporter.NullAcReporter(), Repairer.ANSWER_YES);
	}

	/**
	 * Repair the issues in this drawing.<br>
	 * <br>
	 * The passed flags indicate which method shall perform repairs.<br>
	 * All methods will perform their calls.<br>
	 * The result object collects the statistics about the performed actions.<br>
	 * <br>
	 * All the answers in the calls to unknown IDs or handles will be {@code yes}!
	 * @param flags the flags (order does not matter)
	 * @param reporter the reporter to receive reports
	 * @return the repair results with statistical information
	 */
	public @NotNull RepairResult repair(final @NotNull EnumBitMask<RepairFlags> flags,
		final @NotNull AcReporter reporter)
	{
		return repair(flags, reporter, Repairer.ANSWER_YES);
	}

	/**
	 * Repair the issues in this drawing.<br>
	 * <br>
	 * The passed flags indicate which method shall perform repairs.<br>
	 * All methods will perform their calls.<br>
	 * The result object collects the statistics about the performed actions.
	 * @param flags the flags (order does not matter)
	 * @param reporter the reporter to receive reports
	 * @param answer the needed answer
	 * @return the repair results with statistical information
	 */
	public @NotNull RepairResult repair(final @NotNull EnumBitMask<RepairFlags> flags,
		final @NotNull AcReporter reporter,
		final @NotNull Predicate1<String> answer)
	{
		// Returns an empty list when no flag is set, which gives RepairResult.NULL below.
		List<RepairFlags> all = flags.getAllSet(RepairFlags.ALL_FLAGS);
		if (all.isEmpty()) {
			return RepairResult.NULL;
		}
		int index = 0;
		// Each flag gets an equal share of the progress range; with 4 flags the second one reports
		// from 0.25 to 0.5.
		double interval = 1.0 / all.size();
		RepairResult result = RepairResult.NULL;
		for (RepairFlags method : all) {
			final AcReporter sub = new AcReporterProgressDivider(reporter, interval * index, interval*(index + 1));
			index++;

			final RepairResult subResult = method.repair(this, sub, answer);
			result = result.add(subResult);
		}
		return result;
	}

	/**
	 * Returns a common flat {@link CloneContext} for this drawing.<br>
	 * This may be used for only flat clones of this drawing, i.e. handles
	 * do not refer to any objects not already existing in an empty
	 * drawing.
	 * @return the drawing's flat {@link CloneContext}
	 */
	public synchronized CloneContext getFlatCloneContext() {
		if (flatCloneContext == null) {
			flatCloneContext = new FlatCloneContext(this);
		}
		return flatCloneContext;
	}

	/**
	 * Close the group access.
	 * Reports all unresolved handles (as warning).
	 */
	private void closeGroupAccess() {
		// Copied into a list so the handles can be sorted for the debug output.
		final List<Long> unresolvedHandles = new ArrayList<>(grp.close());
		if (!unresolvedHandles.isEmpty()) {
			showWarningRes("warnUnresolvedHandles", unresolvedHandles.size());
			if (Debug.getWarningMode()) {
				Collections.sort(unresolvedHandles);
				StringBuilder sb = new StringBuilder();
				sb.append("Unresolved Handles:\n");
				for (long handle : unresolvedHandles) {
					// Prints each value as left-aligned hex, padded to 16 characters.
					sb.append(String.format("    %-16x\n", handle));
				}
				Debug.warn(sb.toString());
			}
		}
	}

	@Override
	public @NotNull AcReporter getSubReporter(final @NotNull String key) {
		return getWrappedReporter().getSubReporter(key);
	}

	/**
	 * Returns the read format of a drawing.<br>
	 * The method will be of little use, if the drawing was created
	 * with one of the many constructors, but more useful for
	 * objects created via the {@link de.torrino.ac.io.AcIO}
	 * methods.
	 * @return the drawing's read format
	 */
	public @NotNull FileFormat getReadFormat() {
		return readFormat;
	}

	/**
	 * Return a drawing's name clash resolver.
	 * @return drawing's name clash resolver
	 */
	public @NotNull NameClashResolver getNameClashResolver() {
		return nameClashResolver;
	}

	/**
	 * Set a name clash resolver to use on duplicated names for all
	 * named collections.
	 * @param nameClashResolver needed instance
	 */
	public void setNameClashResolver(final @NotNull NameClashResolver nameClashResolver) {
		this.nameClashResolver = nameClashResolver;
	}

	/**
	 * Set drawing name.<br>
	 * Sets the filename.
	 * @param name new name
	 */
	@Deprecated
	public void setName(final @NotNull String name) {
		setFilename(name);
	}

	/**
	 * Add a section.
	 * @param section section to add
	 */
	private void addSection(final @NotNull AcSection section) {
		addSection(section.getSectionName(), section);
	}

	/**
	 * Add a file section.
	 *
	 * @param key section key
	 * @param section section to add
	 */
	void addSection(final @NotNull String key, final @NotNull AcSection section) {
		// A section with the same name replaces the earlier one, so there is at most one section
		// per name.
		for (final Iterator<AcSection> it=sections.iterator();it.hasNext();) {
			if (key.equals(it.next().getSectionName())) {
				it.remove();
				break;
			}
		}
		// The new section goes to the end, so after a replacement the order follows the insertion
		// order.
		sections.add(section);

		// Keeps the typed fields in step with the list; unknown sections are only kept in the
		// list.
		switch (key) {
			case "HEADER":
				header = (AcHeader) section;
				break;
			case "CLASSES":
				classes = (AcClasses) section;
				break;
			case "TABLES":
				tables = (AcTables) section;
				break;
			case "BLOCKS":
				blocks = (AcBlocks) section;
				break;
			case "ENTITIES":
				entities = (AcEntities) section;
				break;
			case "OBJECTS":
				objects = (AcObjects) section;
				break;
			case "THUMBNAILIMAGE":
				thumbNailImage = (AcThumbNailImage) section;
				break;
			case "ACDSDATA":
				acdsData = (AcDsData) section;
				break;
			default:
				break;
		}
		// Before activation, attaching happens in bulk in activate(); afterwards each new section
		// is attached right away.
		if (active) {
			LinkedList<Runnable> tasks = new LinkedList<>();
			DbAcBridge.BRIDGE.attachSection(section, tasks);
			// Follow-up work is run FIFO after attaching, and any task a task adds is run as well.
			while (!tasks.isEmpty()) {
				tasks.removeFirst().run();
			}
		}
	}

	/**
	 * Clear all background tasks associated with this drawing.<br>
	 * Should be called before such a drawing is closed/deleted.
	 */
	public void clearBackgroundTasks() {
		final int cleared = getSettings().getBackgroundExecutor().removeTasksWithMark(this);
		if (cleared > 0) {
			Debug.warn("Removed %0 background tasks for drawing %1.", cleared, getFilename());
		}
	}

	/**
	 * Get the sections in this drawing.
	 *
	 * @return the requested sections
	 */
	public @NotNull List<AcSection> getSections() {
		return Collections.unmodifiableList(sections);
	}

	/**
	 * Reads an DXF file into the internal datastructure.
	 */
	private void read() throws AcException
	{
		boolean inEoos = false;
		boolean headerRead = false;
		int skipped = 0;

		try {
			for (;;) {
				// Each read() fetches one group, meaning a code line plus a value line; skipped
				// counts groups.
				grp.read();
				if (grp.getCode() == 0) {
					String key;
					// This assigns key as well as testing it; the EOF branch below relies on that.
					if ("SECTION".equals(key = grp.valToKeyword())) {
						inEoos = false;
						grp.read();
						if (grp.getCode() == 2) {
							key = grp.valToKeyword();
							if ("HEADER".equals(key)) {
								showStatusRes("msgReading", "HEADER");
								header = DbAcBridge.BRIDGE.createEmptyHeader(this);
								DbAcBridge.BRIDGE.readSection(header, grp);
								addSection(header);
								DbAcBridge.BRIDGE.finishSectionRead(header);
							}
							else if ("TABLES".equals(key)) {
								showStatusRes("msgReading", "TABLES");
								tables = DbAcBridge.BRIDGE.createEmptyTables(this);
								DbAcBridge.BRIDGE.readSection(tables, grp);
								addSection(tables);
								DbAcBridge.BRIDGE.finishSectionRead(tables);
							}
							else if ("BLOCKS".equals(key)) {
								if (tables == null) {
									tables = DbAcBridge.BRIDGE.addDefaultTables(this);
								}
								showStatusRes("msgReading", "BLOCKS");
								blocks = DbAcBridge.BRIDGE.createEmptyBlocks(this);
								DbAcBridge.BRIDGE.readSection(blocks, grp);
								addSection(blocks);
								DbAcBridge.BRIDGE.finishSectionRead(blocks);
							}
							else if ("ENTITIES".equals(key)) {
								if (tables == null) {
									tables = DbAcBridge.BRIDGE.addDefaultTables(this);
								}
								showStatusRes("msgReading", "ENTITIES");
								// ENTITIES is created once and reused, so a second ENTITIES
								// section adds to the first.
								if (entities == null) {
									entities = DbAcBridge.BRIDGE.createEmptyEntities(this);
									addSection(entities);
								}
								DbAcBridge.BRIDGE.readSection(entities, grp);
								DbAcBridge.BRIDGE.finishSectionRead(entities);
							}
							else if ("CLASSES".equals(key)) {
								showStatusRes("msgReading", "CLASSES");
								classes = DbAcBridge.BRIDGE.createEmptyClasses(this);
								DbAcBridge.BRIDGE.readSection(classes, grp);
								addSection(classes);
								DbAcBridge.BRIDGE.finishSectionRead(classes);
							}
							else if ("OBJECTS".equals(key)) {
								if (tables == null) {
									tables = DbAcBridge.BRIDGE.addDefaultTables(this);
								}
								showStatusRes("msgReading", "OBJECTS");
								objects = DbAcBridge.BRIDGE.createEmptyObjects(this);
								DbAcBridge.BRIDGE.readSection(objects, grp);
								addSection(objects);
								DbAcBridge.BRIDGE.finishSectionRead(objects);
							}
							else if ("THUMBNAILIMAGE".equals(key)) {
								showStatusRes("msgReading", "THUMBNAILIMAGE");
								thumbNailImage = DbAcBridge.BRIDGE.createEmptyThumbNailImage(this);
								DbAcBridge.BRIDGE.readSection(thumbNailImage, grp);
								addSection(thumbNailImage);
								DbAcBridge.BRIDGE.finishSectionRead(thumbNailImage);
							}
							else if ("ACDSDATA".equals(key)) {
								showStatusRes("msgReading", "ACDSDATA");
								acdsData = DbAcBridge.BRIDGE.createEmptyAcdsData(this);
								// Unlike the other sections, ACDSDATA is added before it is read.
								addSection(acdsData);
								DbAcBridge.BRIDGE.readSection(acdsData, grp);
								DbAcBridge.BRIDGE.finishSectionRead(acdsData);
							}
							else { // unknown section
								// Unknown sections are kept through a fallback reader rather than
								// rejected.
								final AcSection section = DbAcBridge.BRIDGE.createFallbackSection(this, key);
								DbAcBridge.BRIDGE.readSection(section, grp);
								addSection(section);
								DbAcBridge.BRIDGE.finishSectionRead(section);
							}
						}
						else {
							throw DedicatedDxfFileInputStream.createInvalidFormatException(grp.getLineNr());
						}
					}
					else if ("EOF".equals(key)) {
						showStatusRes("msgEOF");
						finishRead();
						return;
					}
					else {
						Debug.error("Error: Expecting SECTION or EOF, but got %0:%1 (@%2)", grp.getCode(), grp.valToString(), grp.getLineNr());
						if (!SKIP_OUT_OF_SECTION_ITEMS) {
							// The line is moved back by two, which points at the start of the
							// offending group.
							throw new AcException("err!Read", I18n.getString("err!Syntax"), grp.getLineNr() - 2);
						}
						inEoos = true;
						skipped++;
					}
				}
				else if (inEoos) {
					Debug.warn("Skipping group %0 (@%1)...", grp.getCode(), grp.getLineNr());
					skipped++;
				}
				else if (!headerRead && grp.getCode() == 9 && "$ACADVER".equals(grp.valToKeyword())) {
					// Handle the Gerber issue, where the HEADER section does not have the typical
					// {0:SECTION,2:HEADER}
					// lines, but the file simply starts with {9:$ACADVER}.
					showWarningRes("warnGerber");
					additionalProperties.put(KEY_GERBER_REPAIR, Boolean.TRUE);
					// Puts $ACADVER back so the header reader sees it as its first variable.
					grp.unread();
					showStatusRes("msgReading", "HEADER");
					header = DbAcBridge.BRIDGE.createEmptyHeader(this);
					DbAcBridge.BRIDGE.readSection(header, grp);
					addSection(header);
					DbAcBridge.BRIDGE.finishSectionRead(header);
				}
				else {
					throw new AcException("err!Read", I18n.getString("err!Syntax"), grp.getLineNr());
				}
				// Set after every group, so the headerless $ACADVER case only applies at the very
				// start of the file.
				headerRead = true;
			}
		} finally {
			// The group access is always closed, even when reading fails, and unresolved handles
			// are reported.
			closeGroupAccess();
			if (skipped > 0) {
				// Each skipped group is two lines, so 3 skipped groups are reported as 6 lines.
				int skippedLines = 2 * skipped;
				showWarningRes("warnSkippedLines", skippedLines);
			}
		}
	}

	/**
	 * Finish reading.<br>
	 * Adds missing header and entities sections.
	 */
	private void finishRead() {
		// Check for header
		if (header == null) {
			showWarningRes("warnNoHeader");
			addSection(header = DbAcBridge.BRIDGE.createEmptyHeader(this));
			DbAcBridge.BRIDGE.finishSectionRead(header);
		}
		// Check for entities
		if (entities == null) {
			addSection(entities = DbAcBridge.BRIDGE.createDefaultEntities(this));
			DbAcBridge.BRIDGE.finishSectionRead(entities);
		}
		// Afterworks
		AcAttributeBase.MULTILINE_ATTRIBUTE_PREPARER.convert(this);
		// Store number of lines
		nrLines = grp.getLineNr();
		// Activate
		activate();
	}

	/**
	 * Activates most entities in a drawing.
	 */
	private void activate() {
		LinkedList<Runnable> afterWork = new LinkedList<>();
		// Iterates over a copy, because attaching may add sections.
		for (AcSection section : new ArrayList<>(sections)) {
			DbAcBridge.BRIDGE.attachSection(section, afterWork);
		}
		while (!afterWork.isEmpty()) {
			afterWork.removeFirst().run();
		}
		active = true;
		// Once active, a clash renumbers the new handle instead and the existing one keeps its
		// value.
		renumberOldHandlesOnConflict = false;
	}

	/**
	 * Test, if a drawing object is active.
	 * @return {@code true}, if active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Writes the drawing.
	 * @param writer   writer
	 */
	public void write(@NotNull final DxfWriter writer) throws AcException {
		write(writer, null);
	}

	/**
	 * Writes the drawing.
	 * @param writer   writer
	 * @param shower   progress shower
	 */
	public void write(@NotNull final DxfWriter writer, final @Nullable ProgressShower shower) throws AcException {
		// Set up resolving instructions.
		resolveReferences();
		// Run preparation
		final ExtendedDxfWriter dxfWriter = new ExtendedDxfWriter(writer, shower);
		dxfWriter.startingPreparation(this);
		prepareWrite(dxfWriter);
		// Write out data
		dxfWriter.startingWrite(this);
		for (AcSection section : sections) {
			section.write(dxfWriter);
		}
		// The 999 comment groups come after EOF.
		dxfWriter.write(0, "EOF");
		dxfWriter.write(999, "Created by de.torrino DXF tools, " + new Date());
		String filename = getFilename();
		if (filename != null) {
			// Written through the raw writer, so this group is not counted in getGroupCount().
			writer.write(999, "original filename: " + filename);
		}
		dxfWriter.finishedWrite(this);
		// Store number of lines
		nrLines = 2 * dxfWriter.getGroupCount();
	}

	/**
	 * Prepare a drawing for writing.<br>
	 * Basically fill the header variables with correct values.
	 * @param writer   writer to write result into
	 */
	protected void prepareWrite(@NotNull final WritePreparator writer) {
		// Handle seed
		long handleMax = 0x03FF;
		if (isUsingHandles() && !handles.isEmpty()) {
			// handles is ordered as unsigned values, so lastKey is the largest handle even with
			// the top bit set.
			handleMax = handles.lastKey();
		}
		header.setHandleSeed(handleMax + 1L);
		// Model bounds
		header.setModelBounds(entities.getModelBoundingBox());
		header.setPaperBounds(entities.getPaperBoundingBox());
		// Last saved by
		try {
			final String userName = System.getProperty("user.name");
			header.setLastSavedBy(userName);
		} catch (final SecurityException ignored) { }
		// Tell others to prepare their write.
		for (AcSection section : sections) {
			section.prepareWrite(writer);
		}
	}

	/**
	 * Request the default layer.<br>
	 * Will return a valid layer even if the layers table did
	 * not contain the requested layer.
	 * @return the requested default layer
	 */
	public @NotNull AcLayer getDefaultLayer() {
		return tables.requireLayer("0");
	}

	/**
	 * Request the default line type.<br>
	 * Will return a valid line type even if the line types
	 * table did not contain the requested line type.
	 * @return the requested default line type
	 */
	public @NotNull
	AcLineType getDefaultLineType() {
		return tables.requireLineType("Continuous");
	}

	/**
	 * Request the byLayer line type.<br>
	 * Will return a valid line type even if the line types
	 * table did not contain the requested line type.
	 * @return the requested default line type
	 */
	public @NotNull
	AcLineType getByLayerLineType() {
		return tables.requireLineType("ByLayer");
	}

	/**
	 * Request the byBlock line type.<br>
	 * Will return a valid line type even if the line types
	 * table did not contain the requested line type.
	 * @return the requested default line type
	 */
	public @NotNull
	AcLineType getByBlockLineType() {
		return tables.requireLineType("ByBlock");
	}

	/**
	 * Request all layers defined in this drawing.
	 * @return drawing's layers
	 */
	public @NotNull AcLayer[] getLayers() {
		return tables.getLayers();
	}

	/**
	 * Returns the layer for a layer index.<br>
	 * Will return the default layer if the layer index is
	 * out of available range.
	 * @param index layer index to get
	 * @return the layer with the given index
	 */
	public @NotNull
	AcLayer getLayerByIndex(int index) {
		AcLayer[] layers = getLayers();
		// Any out-of-range index, negative ones included, gives layer "0".
		if (index >= 0 && index < layers.length) {
			return layers[index];
		}
		return getDefaultLayer();
	}

	/**
	 * Returns the linetype for a line type index.
	 * Will return the default lineType if the line type
	 * index is out of available range.
	 * @param index line type index to get
	 * @return the line type with the given index
	 */
	public @NotNull
	AcLineType getLineTypeByIndex(int index) {
		switch (index) {
			// -2 and -1 are taken as ByBlock and ByLayer; other negative values give Continuous.
			case -2:
				return getByBlockLineType();
			case -1:
				return getByLayerLineType();
			default:
				AcLineType[] lineTypes = getLineTypes();
				if (index >= 0 && index < lineTypes.length) {
					return lineTypes[index];
				}
				return getDefaultLineType();
		}
	}

	/**
	 * Request all line types defined in this drawing.
	 * @return drawing's line types
	 */
	public @NotNull AcLineType[] getLineTypes() {
		return tables.getLtypes();
	}

	/**
	 * Request all views defined in this drawing.
	 * @return drawing's views
	 */
	public @NotNull AcView[] getViews() {
		return tables.getViews();
	}

	/**
	 * Request all view ports defined in this drawing.
	 *
	 * @return drawing's view ports
	 */
	public @NotNull AcVPort[] getViewports() {
		return tables.getViewports();
	}

	/**
	 * Get the requested block.<br>
	 * Will return {@code null} if there is no blocks section or no such block.
	 *
	 * @param name block name
	 * @return the requested block, may be {@code null}
	 */
	public @Nullable AcBlock getBlock(final @NotNull String name) {
		return blocks != null ? blocks.getBlock(name) : null;
	}

	/**
	 * Creates a new viewport.<br>
	 * May return a viewport even for versions prior to
	 * R13, not containing any data.
	 * @param name viewport name
	 * @param defaultViewport add defaults to viewport
	 * @return the requested viewport object, will never be {@code null}
	 */
	public @NotNull
	AcVPort createViewport(final @NotNull String name, boolean defaultViewport) {
		return tables.createViewport(name, defaultViewport);
	}

	/**
	 * Request a named viewport (configuration) from this drawing.
	 * May return a viewport even for versions prior to
	 * R13, not containing any data.<br>
	 * May return {@code null} for nonexisting viewports.<br>
	 * To create viewports, use {@link #createViewport}.
	 *
	 * @param name viewport name
	 * @return the requested viewport object, may be {@code null}
	 * @see #createViewport
	 * @see #hasViewport
	 * @see #requireViewport
	 */
	public @Nullable AcVPort getViewport(final @NotNull String name) {
		return tables.getViewport(name);
	}

	/**
	 * Gets the viewport configuration for a given name.
	 * It is never {@code null}, but may be empty.
	 * This should be provided to the GUI software.<br>
	 * Special case: {@code *ACTIVE} is the active viewport configuration!
	 * @param name the viewport's name
	 * @return the viewport configuration
	 */
	public @NotNull
	AcVPort[] getViewportConfiguration(final @NotNull String name)
	{
		// Several VPORT entries can share a name; all of them are returned.
		return tables.getTableVPORT().getTableEntries(name).toArray(EMPTY_VPORT_ARRAY);
	}

	/**
	 * Gets the active viewport configuration.
	 * It is never {@code null}, but may be empty.
	 * This should be provided to the GUI software.
	 * @return the active viewport configuration
	 */
	public @NotNull
	AcVPort[] getActiveViewportConfiguration()
	{
		// This uses "*Active" while the javadoc says *ACTIVE; the lookup decides whether case
		// matters.
		return getViewportConfiguration("*Active");
	}

	/**
	 * Request a named viewport (configuration) from this drawing.
	 * May return a viewport even for versions prior to
	 * R13, not containing any data.<br>
	 * May not return {@code null}.<br>
	 * To create viewports, use {@link #createViewport}, 
	 * or one of the GUI
	 * methods for viewports.
	 *
	 * @param name viewport name
	 * @return the requested viewport object, may not be {@code null}
	 * @see #createViewport
	 * @see #getViewport
	 */
	public @NotNull AcVPort requireViewport(final @NotNull String name) {
		return tables.requireViewport(name);
	}

	/**
	 * Check for existence of a named viewport.
	 *
	 * @param name viewport name
	 * @return {@code true}, if it exists.
	 * @see #getViewport
	 * @see #createViewport
	 */
	public boolean hasViewport(final @NotNull String name) {
		return tables.getViewport(name) != null;
	}

	/**
	 * Creates a new line type.<br>
	 * May return a line type even for versions prior to
	 * R13, not containing any data.<br>
	 * May return {@code null}, if adding a new line type is impossible.
	 * @param name line type name
	 * @return the requested line type object, may be {@code null}
	 */
	public AcLineType createLineType(final @NotNull String name) {
		return tables.createLineType(name);
	}

	/**
	 * Request a named line type from this drawing.
	 * May return a line type even for versions prior to
	 * R13, not containing any data.<br>
	 * May return {@code null}.<br>
	 * To create line types, use {@link #createLineType}.
	 * @param name line type name
	 * @return the requested line type object, may be {@code null}
	 * @see #createLineType
	 * @see #hasLineType
	 * @see #requireLineType
	 */
	public @Nullable
	AcLineType getLineType(final @NotNull String name) {
		return tables.getLineType(name);
	}

	/**
	 * Request a named line type from this drawing.<br>
	 * May return a line type even for versions prior to
	 * R13, not containing any data.<br>
	 * May not return {@code null}.<br>
	 * To create line types, use {@link #createLineType},
	 * or one of the GUI 
	 * methods.
	 * @param name line type name
	 * @return the requested line type object, will never be {@code null}
	 * @see #createLineType
	 * @see #getLineType
	 */
	public @NotNull AcLineType requireLineType(final @NotNull String name) {
		return tables.requireLineType(name);
	}

	/**
	 * Check for existence of a named line type.
	 *
	 * @param name line type name
	 * @return {@code true}, if it exists.
	 * @see #getLineType
	 * @see #createLineType
	 */
	public boolean hasLineType(final @NotNull String name) {
		return tables.getLineType(name) != null;
	}

	/**
	 * Adds a new layer.<br>
	 * May return a layer even for versions prior to
	 * R13, not containing any data.
	 *
	 * @param name layer name
	 * @return the requested layer object, may be {@code null}
	 */
	public AcLayer createLayer(final @NotNull String name) {
		return tables.createLayer(name);
	}

	/**
	 * Request a named layer from this drawing.
	 * May return a layer even for versions prior to
	 * R13, not containing any data.<br>
	 * To create layers, use {@link #createLayer}
	 * , or one of the GUI
	 * methods.<br>
	 * May return {@code null} for nonexisting layers.<br>
	 *
	 * @param name layer name
	 * @return the requested layer object, may be {@code null}
	 * @see #createLayer
	 * @see #hasLayer
	 * @see #requireLayer
	 */
	public @Nullable AcLayer getLayer(final @NotNull String name) {
		return tables.getLayer(name);
	}

	/**
	 * Request a named layer from this drawing.
	 * May return a layer even for versions prior to
	 * R13, not containing any data.<br>
	 * To create layers, use {@link #createLayer}.<br>
	 * May not return {@code null}.
	 *
	 * @param name layer name
	 * @return the requested layer object, will never be {@code null}
	 * @see #createLayer
	 * @see #getLayer
	 */
	public @NotNull AcLayer requireLayer(final @NotNull String name) {
		return tables.requireLayer(name);
	}

	/**
	 * Check for existence of a named layer.
	 *
	 * @param name layer name
	 * @return {@code true}, if it exists.
	 * @see #getLayer
	 * @see #createLayer
	 */
	public boolean hasLayer(final @NotNull String name) {
		return tables.getLayer(name) != null;
	}

	/**
	 * Adds a new text style.<br>
	 * May return a text style even for versions prior to
	 * R13, not containing any data.
	 *
	 * @param name text style name
	 * @return the requested text style object
	 */
	public @NotNull AcTextStyle createTextStyle(final @NotNull String name) {
		return tables.createTextStyle(name);
	}

	/**
	 * Request a named text style from this drawing.
	 * May return a text style even for versions prior to
	 * R13, although not containing any data.<br>
	 * To create text styles, use {@link #createTextStyle}.<br>
	 * May return {@code null} for nonexisting text styles.<br>
	 *
	 * @param name text style name
	 * @return the requested text style object, may be {@code null}
	 * @see #createTextStyle
	 * @see #hasTextStyle
	 * @see #requireTextStyle
	 */
	public @Nullable AcTextStyle getTextStyle(final @NotNull String name) {
		return tables.getTextStyle(name);
	}

	/**
	 * Request a named text style from this drawing.
	 * May return a text style even for versions prior to
	 * R13, although not containing any data.<br>
	 * To create text styles, use {@link #createTextStyle}.<br>
	 * May not return {@code null}.
	 *
	 * @param name text style name
	 * @return the requested text style object will never be {@code null}
	 * @see #createTextStyle
	 * @see #getTextStyle
	 */
	public @NotNull AcTextStyle requireTextStyle(final @NotNull String name) {
		return tables.requireTextStyle(name);
	}

	/**
	 * Check for existence of a named text style.
	 *
	 * @param name text style name
	 * @return {@code true}, if it exists.
	 * @see #getTextStyle
	 * @see #createTextStyle
	 */
	public boolean hasTextStyle(final @NotNull String name) {
		return tables.getTextStyle(name) != null;
	}

	/**
	 * Creates a new view.<br>
	 * May return a view even for versions prior to
	 * R13, not containing any data.
	 *
	 * @param name view name
	 * @return the requested view object
	 */
	public @NotNull
	AcView createView(final @NotNull String name) {
		return tables.createView(name);
	}

	/**
	 * Request a named view from this drawing.
	 * May return a view even for versions prior to
	 * R13, although not containing any data.<br>
	 * To create views, use {@link #createView}.<br>
	 * May return {@code null} for nonexisting views.
	 *
	 * @param name view name
	 * @return the requested view object, may be {@code null}
	 * @see #createView
	 * @see #hasView
	 * @see #requireView
	 */
	public @Nullable AcView getView(final @NotNull String name) {
		return tables.getView(name);
	}

	/**
	 * Request a named view from this drawing.
	 * May return a view even for versions prior to
	 * R13, although not containing any data.<br>
	 * To create views, use {@link #createView}, or one of the GUI 
	 * methods.<br>
	 * May not return {@code null}.
	 *
	 * @param name view name
	 * @return the requested view object, will never be {@code null}
	 * @see #createView
	 * @see #getView
	 */
	public @NotNull AcView requireView(final @NotNull String name) {
		return tables.requireView(name);
	}

	/**
	 * Check for existence of a named view.
	 *
	 * @param name view name
	 * @return {@code true}, if it exists.
	 * @see #getView
	 * @see #createView
	 */
	public boolean hasView(final @NotNull String name) {
		return tables.getView(name) != null;
	}

	/**
	 * Creates a new UCS.<br>
	 * May not exist for versions prior to R13.
	 *
	 * @param name UCS name
	 * @return the requested UCS object, may be {@code null}
	 */
	public AcUCS createUserCoordinateSystem(final @NotNull String name) {
		return tables.createUserCoordinateSystem(name);
	}

	/**
	 * Request a named UCS from this drawing.<br>
	 * Does not exist for versions prior to R13.<br>
	 * To create ucs, use {@link #createUserCoordinateSystem}.<br>
	 * May return {@code null} for nonexisting UCS.
	 *
	 * @param name UCS name
	 * @return the requested UCS object, may be {@code null}
	 * @see #createUserCoordinateSystem
	 * @see #hasUserCoordinateSystem
	 * @see #requireUserCoordinateSystem
	 */
	public @Nullable AcUCS getUserCoordinateSystem(final @NotNull String name) {
		return tables.getUserCoordinateSystem(name);
	}

	/**
	 * Request a named UCS from this drawing.<br>
	 * Does not exist for versions prior to R13.<br>
	 * To create UCS, use {@link #createUserCoordinateSystem}, or one of the GUI 
	 * methods.<br>
	 * May not return {@code null}.
	 *
	 * @param name UCS name
	 * @return the requested UCS object, will never be {@code null}
	 * @see #createUserCoordinateSystem
	 * @see #getUserCoordinateSystem
	 */
	public @NotNull AcUCS requireUserCoordinateSystem(final @NotNull String name) {
		return tables.requireUserCoordinateSystem(name);
	}

	/**
	 * Check for existence of a named UCS.
	 *
	 * @param name UCS name
	 * @return {@code true}, if it exists.
	 * @see #getUserCoordinateSystem
	 * @see #createUserCoordinateSystem
	 */
	public boolean hasUserCoordinateSystem(final @NotNull String name) {
		return tables.getUserCoordinateSystem(name) != null;
	}

	/**
	 * Requests an {@link AcAppId} from this drawing.<br>
	 * Does not exist for versions prior to R13.<br>
	 * To create app ids, use {@link #requireApplicationID}.<br>
	 * May return {@code null} for nonexisting app ids.
	 *
	 * @param name app id name
	 * @return the requested app id object, may be {@code null}
	 * @see #requireApplicationID
	 * @see #hasApplicationID
	 */
	public @Nullable AcAppId getApplicationID(final @NotNull String name) {
		return tables.getApplicationID(name);
	}

	/**
	 * Request an {@link AcAppId} from this drawing.<br>
	 * Does not exist for versions prior to R13.<br>
	 * May not return {@code null}.
	 *
	 * @param name app id name
	 * @return the requested app id object, will never be {@code null}
	 * @see #getApplicationID
	 */
	public AcAppId requireApplicationID(final @NotNull String name) {
		return tables.requireApplicationID(name);
	}

	/**
	 * Check for existence of a named app id.
	 *
	 * @param name app id name
	 * @return {@code true}, if it exists.
	 * @see #getApplicationID
	 */
	public boolean hasApplicationID(final @NotNull String name) {
		return tables.getApplicationID(name) != null;
	}

	/**
	 * Creates a new dimension style.
	 *
	 * @param name dimension style name
	 * @return the requested dimension style object
	 */
	public @NotNull
	AcDimStyle createDimensionStyle(final @NotNull String name) {
		return tables.createDimensionStyle(name);
	}

	/**
	 * Request a named dimension style from this drawing.<br>
	 * To create dimension styles, use {@link #createDimensionStyle}.<br>
	 * May return {@code null} for nonexisting styles.
	 *
	 * @param name dimension style name
	 * @return the requested dimension style object, may be {@code null}
	 * @see #createDimensionStyle
	 * @see #hasDimensionStyle
	 * @see #requireDimensionStyle
	 */
	public @Nullable AcDimStyle getDimensionStyle(final @NotNull String name) {
		return tables.getDimensionStyle(name);
	}

	/**
	 * Request a named dimension style from this drawing.<br>
	 * To create styles, use {@link #createDimensionStyle}, or one of the GUI 
	 * methods.<br>
	 * May not return {@code null}.
	 *
	 * @param name dimension style name
	 * @return the requested dimension style object, will never be {@code null}
	 * @see #createDimensionStyle
	 * @see #getDimensionStyle
	 */
	public @NotNull AcDimStyle requireDimensionStyle(final @NotNull String name) {
		return tables.requireDimensionStyle(name);
	}

	/**
	 * Check for existence of a named dimension style.
	 *
	 * @param name dimension style name
	 * @return {@code true}, if it exists.
	 * @see #getDimensionStyle
	 * @see #createDimensionStyle
	 */
	public boolean hasDimensionStyle(final @NotNull String name) {
		return tables.getDimensionStyle(name) != null;
	}

	/**
	 * Get a multi line style from the standard multi line style dictionary.
	 * @param name style name
	 * @return the style, or {@code null} if not found or not supported by the version
	 */
	public @Nullable AcMLineStyle getMultiLineStyle(final @NotNull String name) {
		if (getVersion().isR13orNewer()) {
			final AcObjects objects = getObjects();
			if (objects != null) {
				final AcDictionary mLineDictionary = objects.getStandardDictionary("ACAD_MLINESTYLE");
				if (mLineDictionary != null) {
					return mLineDictionary.getObjectAs(name, AcMLineStyle.class);
				}
			}
		}
		return null;
	}

	/**
	 * Get the requested block record.
	 *
	 * @param name block name
	 * @return the requested block, may be {@code null}
	 */
	public @Nullable AcBlockRecord getBlockRecord(final @NotNull String name) {
		return tables.getBlockRecord(name);
	}

	/**
	 * Request the default text style.<br>
	 * Will return a valid text style even if the text style table did
	 * not contain the requested style.
	 *
	 * @return the requested default text style
	 */
	public @NotNull AcTextStyle getDefaultTextStyle() {
		return tables.requireTextStyle("Standard");
	}

	/**
	 * Returns the layer mapping.
	 *
	 * @return layer mapping
	 */
	public KeywordMapping<List<AcLayer>> getLayerTable() {
		return tables.getLayerTable();
	}

	/**
	 * Returns the view ports mapping.
	 *
	 * @return view ports mapping
	 */
	public KeywordMapping<List<AcVPort>> getVPortTable() {
		return tables.getViewportTable();
	}

	/**
	 * Returns the views mapping.
	 *
	 * @return views mapping
	 */
	public KeywordMapping<List<AcView>> getViewTable() {
		return tables.getViewTable();
	}

	/**
	 * Returns the styles mapping.
	 *
	 * @return text styles mapping
	 */
	public KeywordMapping<List<AcTextStyle>> getStyleTable() {
		return tables.getTextStyleTable();
	}

	/**
	 * Returns the length of the layer table.
	 * @return layer table length
	 */
	public int getLayerTableLength() {
		return tables.getLayerTableLength();
	}

	/**
	 * Convert a complete drawing using a converter.
	 *
	 * @param converter To use converter.
	 */
	public void convert(@NotNull AcConverter<?> converter) {
		converter.convert(this);
	}

	/**
	 * Retrieves drawings' code page.<br>
	 * This is the code page all text entities inside this drawing
	 * shall have.<br>
	 * It never returns {@code null}. If the header is missing or
	 * its code page is unset, the default code page from the settings
	 * is returned.
	 *
	 * @return the drawing's code page
	 * @see #getDrawingCodePage
	 */
	public @NotNull AcCodePage getCodePage() {
		// Falls back to the settings' code page when there is no header as well as when the value
		// is unset.
		final AcCodePage codePage = header != null ? header.getCodePage() : AcCodePage.CODEPAGE_UNSET;
		// If code page is unset, return the settings' default
		return codePage == AcCodePage.CODEPAGE_UNSET ? settings.getDefaultCodePage() : codePage;
	}

	/**
	 * Returns the drawing code page as stored in the header.<br>
	 * If the header is missing or its drawing code page is unset,
	 * the default code page from the settings is returned.
	 * @return the drawing's code page
	 */
	public @NotNull AcCodePage getDrawingCodePage() {
		final AcCodePage codePage = header != null ? header.getDrawingCodePage() : AcCodePage.CODEPAGE_UNSET;
		// If code page is unset, return the settings' default
		return codePage == AcCodePage.CODEPAGE_UNSET ? settings.getDefaultCodePage() : codePage;
	}

	/**
	 * Request the header section from this drawing.
	 *
	 * @return the requested header section, may be {@code null}
	 */
	public @Nullable AcHeader getHeader() {
		return header;
	}

	/**
	 * Require the header section of the drawing.<br>
	 * Create and return a header, if none is present.
	 *
	 * @return the drawing's header.
	 */
	public @NotNull
	AcHeader requireHeader() {
		if (header == null) {
			// Always creates an R12 header, and it is not added to the section list.
			header = DbAcBridge.BRIDGE.createDefaultHeader(this, AcVersion.VERSION_ACAD_R12, settings);
		}
		return header;
	}

	/**
	 * Request the header dimension settings.
	 * Uses the header section as backing store.
	 * @return the access to the header dimension settings object, or {@code null} if there is no header
	 * @see #requireHeaderDimensionSettings
	 */
	public @Nullable DimensionStyleAccess getHeaderDimensionSettings() {
		return header == null ? null : new DimensionStyleAccess(header, this, true);
	}

	/**
	 * Request the header dimension settings.
	 * Uses the header section as backing store, creating it if necessary.
	 * @return the access to the header dimension settings object.
	 * @see #getHeaderDimensionSettings
	 */
	public @NotNull DimensionStyleAccess requireHeaderDimensionSettings() {
		return new DimensionStyleAccess(requireHeader(), this, true);
	}

	/**
	 * Request the tables section from this drawing.
	 *
	 * @return the requested tables section
	 */
	public @NotNull AcTables getTables() {
		return tables;
	}

	/**
	 * Request the blocks section from this drawing.
	 *
	 * @return the requested blocks section, may be {@code null}
	 */
	public @Nullable AcBlocks getBlocks() {
		return getBlocks(false);
	}

	/**
	 * Require that a blocks section exists in this drawing.
	 * Creates the blocks section if it is missing.
	 *
	 * @return the drawing's blocks section
	 */
	public @NotNull AcBlocks requireBlocks() {
		final AcBlocks blocks = getBlocks(true);
		assert blocks != null;
		return blocks;
	}

	/**
	 * Request the objects section from this drawing.<br>
	 * Does not exist for versions prior to R13.
	 *
	 * @return the requested objects section, may be {@code null}
	 */
	public @Nullable AcObjects getObjects() {
		return objects;
	}

	/**
	 * Require that an objects section exists in this drawing.
	 * Cannot create the objects section. If there is none an
	 * exception is thrown.
	 *
	 * @return the drawing's objects section
	 * @throws AcInternalException if there is no objects section
	 */
	public @NotNull
	AcObjects requireObjects() {
		if (objects == null)
			throw new AcInternalException("Requested OBJECTS for to early version " + getVersion() + "!");
		return objects;
	}

	/**
	 * Return / Create (if needed) the classes section of
	 * a R13 or newer drawing.
	 *
	 * @return the classes section, may be {@code null}
	 */
	public @Nullable AcClasses getClasses() {
		if ((classes == null) && isR13orNewer()) {
			classes = DbAcBridge.BRIDGE.createDefaultClasses(this);
			// Inserted at index 1, right after HEADER, assuming HEADER is first in the list.
			sections.add(1, classes);
		}
		return classes;
	}

	/**
	 * Request the thumb nail image from this drawing.
	 *
	 * @return the requested thumbnail image section, may be {@code null}
	 */
	public @Nullable AcThumbNailImage getThumbNailImage() {
		return thumbNailImage;
	}

	/**
	 * Request the ACSDS data from this drawing.<br>
	 * Does not exist for versions prior to R2013.
	 *
	 * @return the requested ACDSDATA section, may be {@code null}
	 */
	public @Nullable AcDsData getAcdsData() {
		return acdsData;
	}

	/**
	 * Returns a (AWT) {@link Image} of the drawing, if there is one.
	 *
	 * @return image of the drawing or {@code null}, if none exists
	 */
	public @Nullable Image getThumbNail() {
		if (thumbNailImage != null) {
			return thumbNailImage.getImage();
		}
		return null;
	}

	/**
	 * Request the blocks section from this drawing.
	 *
	 * @param create Create, if not existing
	 * @return the requested blocks section, may be {@code null}
	 */
	protected @Nullable AcBlocks getBlocks(boolean create) {
		if ((blocks == null) && create) {
			blocks = DbAcBridge.BRIDGE.createEmptyBlocks(this);
			DbAcBridge.BRIDGE.addDefaultBlocks(blocks, false);
			int index = 0;
			for (AcSection section : sections) {
				// BLOCKS goes in before ENTITIES, or at the end if there is no ENTITIES section.
				if ("ENTITIES".equals(section.getSectionName()))
					break;
				index++;
			}
			sections.add(index, blocks);
		}
		return blocks;
	}

	/**
	 * Request the entity section from this drawing.
	 *
	 * @return the requested entity section, may not be {@code null}, though may be empty
	 */
	public @NotNull
	AcEntities getEntities() {
		if (entities == null)
			throw new AcInternalException("Accessing entities before read!");
		return entities;
	}

	/**
	 * Request the entity section from this drawing.
	 *
	 * @return the requested entity section, may be {@code null}
	 */
	@Nullable AcEntities getEntitiesInternally() {
		return entities;
	}

	/**
	 * Set the filename.<br>
	 * Will also set {@link #location} to a suitable {@link FileLocationInfo}.
	 *
	 * @param fileName new name, may be {@code null}
	 */
	@Deprecated
	public void setFilename(final @Nullable String fileName) {
		if (fileName == null) {
			setLocation(null);
		}
		else {
			setLocation(new FileLocationInfo(fileName, Utility.areWeOnDOS()));
		}
	}

	/**
	 * Get the filename, if the drawing has been created from a file.
	 * Will return {@code null}, if the drawing does not have a location.
	 *
	 * @return name of the file this drawing was read from
	 */
	public @Nullable String getFilename() {
		return location != null ? location.getLocationId() : null;
	}

	/**
	 * Provide an identifier for tracing/debugging.<br>
	 * Providing the string representation of the identifier
	 * and the objects hash code should make the run time object
	 * identifiable.
	 * @return tracing/debugging identifier
	 */
	public @NotNull String getRunTimeId() {
		final String name = getFilename();
		if (name != null) {
			return String.format("%s (%d)", name, hashCode());
		}
		return Integer.toString(hashCode());
	}

	/**
	 * Request the URL of a read drawing.
	 * @return the URL of the file, if any.
	 */
	public @Nullable URL getURL() {
		if (location != null) {
			final String url = location.getLocationUrl();
			try {
				return url != null ? new URL(url) : null;
			} catch (final MalformedURLException ex) {
				Debug.warn(ex);
			}
		}
		return null;
	}

	/**
	 * Returns the read mode from the settings.
	 *
	 * @return the drawing's read mode
	 */
	public @NotNull AcSettings.ReadMode getReadMode() {
		return settings.getReadMode();
	}

	/**
	 * Returns the drawing's settings.<br>
	 * For zipped drawings the location opener is wrapped.
	 * @return the drawing's settings.
	 */
	public @NotNull AcSettings getSettings() {
		if (isZipped()) {
			// A new wrapped settings object is built on every call for zipped drawings.
			return DefaultAcSettings.withLocationOpener(settings, new ZipLocationOpenerWrapper(settings.getLocationOpener()));
		}
		return settings;
	}

	/**
	 * Returns all named layouts in the drawing.<br>
	 * Returns an empty collection if there is no objects section.
	 *
	 * @return the layouts
	 */
	public @NotNull NamedCollection<AcLayout> getLayouts() {
		// Older versions share one empty, read-only collection; add and remove throw.
		return objects == null ? unsupported(AcLayout.class) : objects.getLayouts();
	}

	/**
	 * Returns the named layout with the given name.
	 *
	 * @param name wanted name
	 * @return the layout, or {@code null}, if it does not exist.
	 */
	public @Nullable AcLayout getLayout(final @NotNull String name) {
		return objects == null ? null : objects.getLayouts().get(name);
	}

	/**
	 * Returns all named materials in the drawing.<br>
	 * Returns an empty collection if there is no objects section.
	 *
	 * @return the materials
	 */
	public @NotNull NamedCollection<AcMaterial> getMaterials() {
		return objects == null ? unsupported(AcMaterial.class) : objects.getMaterials();
	}

	/**
	 * Returns the named material for a given name.
	 *
	 * @param name wanted name
	 * @return the material, or {@code null}, if it does not exist.
	 */
	public @Nullable AcMaterial getMaterial(final @NotNull String name) {
		return objects == null ? null : objects.getMaterials().get(name);
	}

	public @NotNull NamedCollection<AcDbColor> getNamedColors() {
		return objects == null ? unsupported(AcDbColor.class) : objects.getColors();
	}

	public @Nullable AcDbColor getNamedColor(final @NotNull String name) {
		return objects == null ? null : objects.getNamedColor(name);
	}

	public @NotNull NamedCollection<AcScale> getScales() {
		return objects == null ? unsupported(AcScale.class) : objects.getScales();
	}
	
	public AcScale getScale(final @NotNull String name) {
		return getScales().get(name);
	}

	public @NotNull NamedCollection<AcGroup> getGroups() {
		return objects == null ? unsupported(AcGroup.class) : objects.getGroups();
	}

	public @NotNull NamedCollection<AcTableStyle> getTableStyles() {
		return objects == null ? unsupported(AcTableStyle.class) : objects.getTableStyles();
	}

	public AcTableStyle getTableStyle(final @NotNull String name) {
		return getTableStyles().get(name);
	}

	/**
	 * Get this drawing's version.
	 *
	 * @return this drawing's version
	 */
	public @NotNull AcVersion getVersion() {
		// Without a header the version is taken to be R12.
		return header != null ? header.getVersion() : AcVersion.VERSION_ACAD_R12;
	}

	/**
	 * Adds an entity to the drawing.
	 *
	 * @param entity Entity to add.
	 */
	public void addEntity(@NotNull final AcEntity<?> entity) {
		entities.addEntity(entity);
	}

	/**
	 * Adds entities to the drawing.
	 *
	 * @param entities Entities to add.
	 */
	public void addEntities(@NotNull final AcEntity<?>... entities) {
		for (final AcEntity<?> entity: entities) {
			addEntity(entity);
		}
	}

	/**
	 * Remove an entity from the drawing.
	 *
	 * @param entity entity to remove
	 * @return {@code true}, if removed
	 */
	public boolean removeEntity(@NotNull final AcEntity<?> entity) {
		return entities.removeEntity(entity);
	}

	/**
	 * Returns {@code true}, if the drawing does use handles.
	 *
	 * @return using handles?
	 */
	public boolean isUsingHandles() {
		return header != null ? header.getBooleanVar("$HANDLING", isR13orNewer()) : isR13orNewer();
	}

	/**
	 * Retrieves the next free handle value.
	 *
	 * @return the next free handle value
	 */
	public long getNextFreeHandleValue() {
		if (handles == null) {
			Debug.error("Requiring handle value for file w/o handles!");
			return 0;
		}
		if (handles.isEmpty()) {
			// Numbering starts at 0x400 (1024); lower values stay free for the fixed handles.
			return 0x400;
		}
		return handles.lastKey() + 1L;
	}

	/**
	 * Register a handled object's handle.
	 * @param handledObject object to register
	 * @see #registerHandle(AcHandle)
	 */
	void registerHandle(@NotNull final AcHandledObject<?> handledObject) {
		registerHandle(handledObject.getHandle());
	}

	/**
	 * Register a handle.<br>
	 * If the passed handle's value is 0, it will get the next free handle value.<br>
	 * If the value is already used by another handle, either the other handle
	 * (while old handles are renumbered on conflict, i.e. during reading) or
	 * the passed handle is renumbered to the next free handle value.
	 * @param handle handle to register
	 */
	private void registerHandle(@NotNull final AcHandle handle) {
		checkInDrawing(handle);

		// A value of 0 means "not assigned yet" and always gets a new value.
		if (handle.getValue() == 0L) {
			DbAcBridge.BRIDGE.setHandleValue(handle, getNextFreeHandleValue());
		}
		else {
			final AcHandle existingHandle = handles.get(handle.getValue());
			if (existingHandle != null) {
				// Registering the same handle object again does nothing.
				if (existingHandle == handle) return;
				if (renumberOldHandlesOnConflict) {
					// After renumbering, the displaced handle is no longer in the map under its
					// new value; this method does not add it back.
					DbAcBridge.BRIDGE.setHandleValue(existingHandle, getNextFreeHandleValue());
				}
				else {
					DbAcBridge.BRIDGE.setHandleValue(handle, getNextFreeHandleValue());
				}
			}
		}
		// For a handle from the same drawing the map key always equals the handle value here,
		// which updateHandle relies on.
		handles.put(handle.getValue(), handle);
	}

	/**
	 * Re-registers a handle whose value has changed.
	 *
	 * @param oldValue old handle value of the updated handle object
	 */
	void updateHandle(long oldValue) {
		// Looked up by the old key: the map still holds the handle there after its value changed.
		final AcHandle handle = getHandle(oldValue);
		if (handle == null) {
			return;
		}
		if (handle.getValue() != oldValue) {
			handles.remove(oldValue);
			registerHandle(handle);
		}
	}

	private void checkInDrawing(@NotNull final AcHandle handle) {
		if (handle.getDrawing() != this)
			throw new AcRuntimeException(I18N_ERR_OBJECT_DIFFERENT_DRAWINGS);
	}

	void checkInDrawing(final @Nullable AcHandledObject<?> refObj) {
		if ((refObj != null) && (refObj.getDrawing() != this))
			throw new AcRuntimeException(I18N_ERR_OBJECT_DIFFERENT_DRAWINGS);
	}

	void unregisterHandle(@NotNull final AcHandledObject<?> handledObject) {
		final AcHandle handle = handledObject.getHandle();
		handles.remove(handle.getValue());
	}

	/**
	 * Returns the handle registered for a handle value.
	 *
	 * @param value handle value
	 * @return the registered handle, may be {@code null}
	 * @see #getNextFreeHandleValue
	 */
	public @Nullable AcHandle getHandle(final long value) {
		return handles.get(value);
	}

	/**
	 * Returns {@code true}, if the drawing is for
	 * AutoCAD version R13 or newer.
	 * @return {@code true}, if the drawing is for
	 *          AutoCAD version R13 or newer
	 */
	public boolean isR13orNewer() {
		return (header != null) && header.isR13orNewer();
	}

	/**
	 * Add a table entry.
	 * @param entry entry to add
	 * @deprecated use {@link #addTableEntry(AcTableEntry)}
	 */
	@Deprecated
	public void addTable(@NotNull final AcTableEntry<?> entry) {
		addTableEntry(entry);
	}

	/**
	 * Add a table entry.
	 * @param entry entry to add
	 */
	public void addTableEntry(@NotNull final AcTableEntry<?> entry) {
		getTables().addTableEntry(entry);
	}

	/**
	 * Adds a block to the drawing.<br>
	 * For drawings of version R13 or newer an associated block record will be added.
	 *
	 * @param block block to add
	 */
	public void addBlock(@NotNull final AcBlock block) {
		getBlocks(true).addBlock(block);
		if (isR13orNewer()) {
			addTableEntry(new AcBlockRecord(block));
		}
	}

	/**
	 * Returns the global line type scale.
	 *
	 * @return global line type scale or 1.0
	 */
	public double getGlobalLtScale() {
		return (header != null) ? header.getLTSCALE() : 1.0;
	}

	/**
	 * Warn once per entity type about an entity not supported by the drawing's version.
	 *
	 * @param entity the entity
	 */
	void warnFutureEntity(@NotNull final AcEntity<?> entity) {
		final AcConverter.EntityTypeEnum entityTypeEnum = entity.getEntityTypeEnum();
		if ((warnedFutureEntities == null) || !warnedFutureEntities.contains(entityTypeEnum)) {
			if (warnedFutureEntities == null) {
				warnedFutureEntities = new HashSet<>();
			}
			warnedFutureEntities.add(entityTypeEnum);
			// Only the first entity of each type is warned about, and its start line is the one
			// reported.
			showWarningRes("warnFutureEntity", entity.getEntityType(), getVersion(), entity.getStartLine());
		}
	}

	/**
	 * This will return the proper block (not necessarily a modelspace or paperspace block) referenced by a
	 * given block record (handle).
	 * @param recordRef   record handle
	 * @return the requested block (may be {@code null})
	 */
	public @Nullable AcBlock getBlockViaBlockRecord(@Nullable AcHandle recordRef) {
		if (recordRef != null) {
			AcBlockRecord record = recordRef.getObjectAs(AcBlockRecord.class);
			if (record != null) {
				return getBlock(record.getName());
			}
		}
		return null;
	}

	/**
	 * Returns the number of lines contained in this drawing object.
	 *
	 * @return number of lines (raw lines = TYPE+VALUE)
	 */
	public int getNumberLines() {
		return nrLines;
	}

	/**
	 * Called whenever a comment was read during the read process.
	 *
	 * @param string comment
	 */
	public void encounteredComment(@NotNull final String string) {
		if(comments == null)
			comments = new LinkedList<>();
		comments.add(string);
	}

	/**
	 * Returns all comments found during the reading.<br>
	 * It will be empty, if no comments were found.<br>
	 * Will not return {@code null}.
	 *
	 * @return all comments in the drawing
	 */
	public @NotNull Collection<String> getComments() {
		return comments == null ? Collections.emptyList() : Collections.unmodifiableCollection(comments);
	}

	/**
	 * Returns all handled objects in the drawing.
	 * @return drawings handled objects
	 */
	public @NotNull Collection<AcHandledObject<?>> getHandledObjects() {
		return Types.map(new ArrayList<>(handles.size()), handles.values(), HANDLE_TO_OBJECT_MAPPER);
	}

	/**
	 * Returns a set of all handles in the drawing.<br>
	 * Is not live, i.e. will not return changes in the handle settings.<br>
	 * If you need the current set, just call this method again.
	 * @return current set of handles in the drawing
	 */
	public @NotNull Set<AcHandle> getHandles() {
		return new TreeSet<>(handles.values());
	}

	/**
	 * Returns whether paper space is active.
	 * Will return {@code true}, if there is no header.
	 *
	 * @return {@code true}, if the current block is paperspace
	 */
	public boolean isPaperSpaceActive() {
		return header == null || header.isPaperSpaceActive();
	}

	/**
	 * Get a line type definition usable in a pattern definition by giving a name.
	 *
	 * @param name linetype name
	 * @return linetype definition id
	 */
	public @NotNull LineTypeDefinition getLineTypeDefinition(final @NotNull String name) {
		if ("ByBlock".equalsIgnoreCase(name)) {
			return AcLineType.LTYPE_BYBLOCK;
		}
		if ("ByLayer".equalsIgnoreCase(name)) {
			return AcLineType.LTYPE_BYLAYER;
		}
		return requireLineType(name);
	}

	/**
	 * Return the model bounds from the header, if they are available.
	 * @return the model bounds (may be {@code null} )
	 */
	public @Nullable Bounds3D getHeaderModelBounds() {
		return header != null ? header.getModelBounds() : null;
	}

	/**
	 * Return the paper bounds from the header, if they are available.
	 * @return the paper bounds (may be {@code null})
	 */
	public @Nullable Bounds3D getHeaderPaperBounds() {
		return header != null ? header.getPaperBounds() : null;
	}

	/**
	 * Reports a unknown entity.
	 * @param entityType entity type
	 */
	public void warnUnknownEntity(final @NotNull String entityType) {
		warnUnknownEntity(entityType, false);
	}

	public void warnUnknownEntity(final @NotNull String entityType, boolean isProxy) {
		// At most two warnings per type: one when it is first seen, and one more when it later
		// shows up as a proxy.
		final Boolean hadProxy = reportedUnknownEntities.get(entityType);
		if (hadProxy == null) {
			reportedUnknownEntities.put(entityType, isProxy);
			if (!isProxy) {
				showWarningRes("warnUnknownEntity", entityType);
			} else {
				showWarningRes("warnUnknownEntityProxy", entityType);
			}
		} else if (!hadProxy && isProxy) {
			showWarningRes("warnUnknownEntityProxy", entityType);
			reportedUnknownEntities.put(entityType, Boolean.TRUE);
		}
	}

	/**
	 * Move a complete drawing.
	 *
	 * @param dx    x offset
	 * @param dy    y offset
	 * @param dz    z offset
	 * @param flags mover flags
	 * @return  {@code true}, if all entities could be moved
	 */
	public boolean move(final double dx, final double dy, final double dz, final int flags) {
		final EntityMover eMevo = new EntityMover(dx, dy, dz, flags);
		eMevo.convert(this);
		return eMevo.getUnmovableEntities().isEmpty();
	}

	/**
	 * Have any unknown entities been read?
	 * @return  {@code true}, if the drawings contain any unknown entities
	 */
	public boolean hasUnknownEntities() {
		return !reportedUnknownEntities.isEmpty();
	}
	
	/**
	 * Returns all unknown entity types currently known.
	 * @return all unknown entity types
	 */
	public @NotNull Collection<String> getUnknownEntityTypes() {
		return reportedUnknownEntities.keySet();
	}

	/**
	 * Returns all unknown entity types currently known.
	 * @return all unknown entity types
	 */
	public @NotNull Map<String, Boolean> getUnknownEntityTypesProxyMap() {
		return Collections.unmodifiableMap(reportedUnknownEntities);
	}

	/**
	 * Returns all unknown entity types currently known that are proxy or not.
	 * @param wantProxy {@code true} for proxy entity types, {@code false} for non-proxy ones
	 * @return all unknown entity types
	 */
	public @NotNull Collection<String> getUnknownEntityTypes(final boolean wantProxy) {
		// Types.map drops the null results, so only the matching keys are kept.
		return Types.map(reportedUnknownEntities.entrySet(),
			entry -> entry.getValue() == wantProxy ? entry.getKey() : null,
			null);
	}

	/**
	 * Returns a drawing's string representation.
	 *
	 * @return drawing's string representation
	 */
	@Override
	public String toString() {
		return String.format("Drawing{%s}", getFilename());
	}

	/**
	 * Returns an indication, if the entity with that name can be rendered.<br>
	 * The VERTEX entity is an exception - it can be rendered within the
	 * corresponding entity.
	 * @param entityType entity type
	 * @return {@code true} if the entity type is rendered
	 */
	public boolean isRenderedEntity(final @NotNull String entityType) {
		switch (entityType) {
			case "VERTEX":
				return true;
			default:
				// Both the VERTEX check and this lookup compare a trimmed, upper-cased name, but
				// createEntity gets the original string.
				if (settings.getObjectFactory().isSupportedEntity(entityType.trim().toUpperCase())) {
					return !settings.getObjectFactory().createEntity(DUMMY, entityType).isUnknownEntity();
				}
				return false;
		}
	}

	/**
	 * Returns an indication, if the entity with the given name is supported.<br>
	 * The VERTEX entity is an exception - it can be handled within the
	 * corresponding entity.
	 * @param entityType entity type
	 * @return {@code true} if the entity type is supported
	 */
	public static boolean isSupportedEntity(final @NotNull String entityType) {
		return DUMMY.isRenderedEntity(entityType);
	}

	/**
	 * Returns the possible name variants, respecting the different
	 * possible case mappings.
	 * @param nameTag main name tag
	 * @param suffix place suffix (e.g. ".shx")
	 * @param fileSeparator file separator to use (e.g. "/")
	 * @param opener location opener to use
	 * @return all name variants
	 */
	public static @NotNull Iterable<String> getPossibleNames(final @NotNull String nameTag, final @NotNull String suffix,
		final @NotNull String fileSeparator, final @NotNull LocationOpener opener)
	{
		return getPossibleNames(nameTag, suffix, fileSeparator, !opener.canHandleCaseInsensitivity());
	}

	/**
	 * Returns the possible name variants, respecting the different
	 * possible case mappings.
	 * @param nameTag main name tag
	 * @param suffix place suffix (e.g. ".shx")
	 * @param fileSeparator file separator to use (e.g. "/")
	 * @param addCaseVariants add variants for case insensitivity
	 * @return all name variants
	 */
	public static @NotNull Iterable<String> getPossibleNames(final @NotNull String nameTag, final @NotNull String suffix,
		final @NotNull String fileSeparator, final boolean addCaseVariants)
	{
		String namePre = nameTag;
		final Collection<String> parentPaths = new LinkedList<>();
		if (namePre.lastIndexOf('\\') >= 0) {
			final String[] components = DOS_PATH_SPLIT.split(namePre);
			namePre = components[components.length-1];
			StringBuilder builder = new StringBuilder();
			for (int i=components.length-2;i>=0;i--) { 
				// Each pass puts the next higher component in front of the prefix built so far, so
				// the parent paths go from nearest to farthest; for "a\b\c" this gives "b" and
				// then "a/b".
				builder.insert(0, builder.length() > 0 ? components[i] + fileSeparator : components[i]);
				parentPaths.add(builder.toString());
			}
		}
		if (namePre.lastIndexOf('/') >= 0) {
			final String[] components = UNIX_PATH_SPLIT.split(namePre);
			namePre = components[components.length-1];
			StringBuilder builder = new StringBuilder();
			for (int i=components.length-2;i>=0;i--) { 
				builder.insert(0, builder.length() > 0 ? components[i] + fileSeparator : components[i]);
				parentPaths.add(builder.toString());
			}
		}

		// Without case variants there is one name per path: for "x" and ".shx", just "x.shx" plus
		// the prefixed forms.
		if (!addCaseVariants) {
			Collection<String> result = new ArrayList<>(1 + parentPaths.size());
			final String full = namePre + suffix;
			result.add(full);
			for (String path : parentPaths) {
				result.add(path + fileSeparator + full);
			}
			return result;
		}

		// Add case variants
		final Collection<String> suffixVariant = new MatchSet<>();
		suffixVariant.add(suffix);
		suffixVariant.add(suffix.toLowerCase());
		suffixVariant.add(suffix.toUpperCase());
		final Collection<String> nameVariant = new MatchSet<>();
		nameVariant.add(namePre);
		nameVariant.add(namePre.toLowerCase());
		nameVariant.add(namePre.toUpperCase());
		// Title case is only added for names with more than one character, as a single letter is
		// already covered by the upper-case form.
		if (namePre.length() > 1) {
			nameVariant.add(Character.toTitleCase(namePre.charAt(0)) + namePre.substring(1).toLowerCase());
		}

		final Collection<String> allVariants = new ArrayList<>(nameVariant.size() * suffixVariant.size());
		for (final String nva : nameVariant) {
			for (final String suv : suffixVariant) {
				allVariants.add(nva + suv);
			}
		}

		if (!parentPaths.isEmpty()) {
			// Iterates over a snapshot so the list can be extended while looping; bare names come
			// first, then the ones with parent paths.
			final Collection<String> immutableVariants = new ArrayList<>(allVariants);
			for (String path : parentPaths) {
				for (String fullName : immutableVariants) {
					allVariants.add(path + fileSeparator + fullName);
				}
			}
		}
		return allVariants;
	}

	/**
	 * Returns the drawing's main dictionary or {@code null}, if the objects
	 * section is not present.
	 * @return drawing's main dictionary
	 */
	public @Nullable AcDictionary getMainDictionary() {
		return objects != null ? objects.getRootDictionary() : null;
	}

	/**
	 * Return the raster variables, if present.
	 * @return the raster variables
	 */
	public @Nullable AcRasterVariables getRasterVariables() {
		return objects != null ? objects.getRasterVariables() : null;
	}

	/**
	 * Return the wipeout variables, if present.
	 * @return the wipeout variables
	 */
	public @Nullable AcWipeoutVariables getWipeoutVariables() {
		return objects != null ? objects.getWipeoutVariables() : null;
	}

	/**
	 * Tells whether the drawing is a zipped drawing (*.dwz)
	 * @return {@code true}, if the drawing is a zipped drawing
	 */
	public boolean isZipped()
	{
		return grp != null && grp.isZipped();
	}

	//***********************************************************************************************
	// Live support
	//***********************************************************************************************


	void objectAdded(@NotNull final AcHandledObject<?> object) {
		if (object.getHandle().getDrawing() != this)
			throw new AcRuntimeException(I18N_ERR_OBJECT_DIFFERENT_DRAWINGS);

		DbAcBridge.BRIDGE.activate(object);
	}

	void objectRemoved(@NotNull final AcHandledObject<?> object) {
		DbAcBridge.BRIDGE.deactivate(object);
	}

	@Override
	public void objectAdded(@NotNull final AcObjectSet<? extends AcHandledObject<?>> source, @NotNull final AcHandledObject<?> object) {
		objectAdded(object);
	}

	@Override
	public void objectRemoved(@NotNull final AcObjectSet<? extends AcHandledObject<?>> source, @NotNull final AcHandledObject<?> object) {
		objectRemoved(object);
	}

	@Override
	public void objectReplaced(@NotNull final AcObjectSet<? extends AcHandledObject<?>> source,
	                           @NotNull final AcHandledObject<?> oldObject, @NotNull final AcHandledObject<?> newObject) {
		objectRemoved(oldObject);
		objectAdded(newObject);
	}

	@Override
	public @NotNull Object getMarker() {
		return this;
	}

	/**
	 * Collect reference resolvances for all sections.<br>
	 * Will do nothing for version prior to R13.
	 */
	private void resolveReferences() {
		if (!isR13orNewer()) return;
		for (AcSection section : sections) {
			DbAcBridge.BRIDGE.resolveReferenvces(section);
		}
	}

	//***********************************************************************************************
	// Image loading
	//***********************************************************************************************

	void registerImageDef(final @NotNull AcImageDef source) {
		source.loadImage().addImageLoadingFinishedListener(this);
	}

	void unregisterImageDef(final @NotNull AcImageDef source) {
		source.getImageLoadResult().removeImageLoadingFinishedListener(this);
	}

	/**
	 * Called, when the image loading is finished.<br>
	 * Will remove this drawing as listener from the load result.<br>
	 * Does not update anything within the drawing!
	 * @param result the load result
	 */
	@Override
	public void finishedImageLoading(final @NotNull BasicImageLoadResult result) {
		result.removeImageLoadingFinishedListener(this);
	}

	//***********************************************************************************************
	// Task life cycle
	//***********************************************************************************************

	@Override
	public void taskEnqueued() {
		synchronized (unfinishedTaskCounter) {
			unfinishedTaskCounter.add1();
		}
	}

	@Override
	public void taskStarting() { }

	@Override
	public void taskFinished() {
		synchronized (unfinishedTaskCounter) {
			if (unfinishedTaskCounter.substract1() == 0) {
				for (final Runnable backgroundTaskFinishedCallback: backgroundTaskFinishedCallbacks) {
					backgroundTaskFinishedCallback.run();
				}
				backgroundTaskFinishedCallbacks.clear();
			}
		}
	}

	/**
	 * Register a call back runnable executed when all unfinished tasks are finished.<br>
	 * If there are no unfinished tasks it is run immediately.
	 * @param backgroundTaskFinishedCallback the runnable
	 */
	public void registerBackgroundTasksFinishedCallback(final @NotNull Runnable backgroundTaskFinishedCallback) {
		synchronized (unfinishedTaskCounter) {
			if (unfinishedTaskCounter.getValue() != 0) {
				backgroundTaskFinishedCallbacks.add(backgroundTaskFinishedCallback);
			}
			else {
				backgroundTaskFinishedCallback.run();
			}
		}
	}

	//***********************************************************************************************
	// Extension objects
	//***********************************************************************************************

	void registerExtensionObject(@NotNull AcObject<?> object) {
		AcObjects objects = getObjects();
		if (objects != null) {
			DbAcBridge.BRIDGE.registerExtensionObject(objects, object);
		}
	}

	void unregisterExtensionObject(@NotNull AcObject<?> object) {
		AcObjects objects = getObjects();
		if (objects != null) {
			DbAcBridge.BRIDGE.unregisterExtensionObject(objects, object);
		}
	}

	/**
	 * Return the drawing's default plotstyle.
	 * @return the default plotstyle (may be {@code null})
	 */
	public @Nullable AcObject<?> getDefaultPlotStyle() {
		AcObjects objects = getObjects();
		if (objects != null) {
			return objects.getDefaultPlotStyle();
		}
		return null;
	}

	/**
	 * Create and add a block with the given name.<br>
	 * For versions >= R13 an associated block record will be registered.<br>
	 * If the name clash resolver asks to substitute an existing block
	 * of that name, that block will be returned.
	 * @param name new block name
	 * @return the created block
	 */
	public @NotNull AcBlock createBlock(final @NotNull String name) {
		String convertedName = name;
		if (!getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
			convertedName = name.toUpperCase();
		}
		AcBlock result;
		result = DbAcBridge.BRIDGE.createBlock(this, convertedName);
		switch (nameClashResolver.resolve(result)) {
			case SubstituteOld: {
				AcBlock block = getBlock(convertedName);
				if (block != null) {
					return block;
				}
				break;
			}
			case SubstituteStandard:
				throw new AcInternalException("NameClashResolver return SubstituteStandard for BLOCK!");
			default:
				break;
		}
		if (isR13orNewer()) {
			final AcBlockRecord record = new AcBlockRecord(result);
			DbAcBridge.BRIDGE.registerTableEntry(record);
		}
		requireBlocks().addBlock(result);
		return result;
	}

	/**
	 * Create and register a block record with the given name.
	 * @param name new block record name
	 * @return the created block record
	 */
	private @NotNull AcBlockRecord createBlockRecord(final @NotNull String name) {
		if (!isR13orNewer()) {
			throw new AcRuntimeException("err!UnsupportedOperationForVersion", getVersion());
		}
		AcBlockRecord result;
		result = DbAcBridge.BRIDGE.createBlockRecord(this, name);
		switch (nameClashResolver.resolve(result)) {
			case SubstituteOld: {
				final AcBlockRecord record = getBlockRecord(name);
				if (record != null) {
					return record;
				}
				break;
			}
			case SubstituteStandard:
				throw new AcInternalException("NameClashResolver return SubstituteStandard for BLOCK!");
			default:
				break;
		}
		DbAcBridge.BRIDGE.registerTableEntry(result);
		return result;
	}

	/**
	 * Test for existence of a block with that name.
	 * @param name block name
	 * @return {@code true} if it exists
	 */
	public boolean hasBlock(@NotNull final String name) {
		return blocks != null && blocks.getBlock(name) != null;
	}

	//***********************************************************************************************
	//***********************************************************************************************
	// Mode handling

	public boolean isChangeable() {
		return changeable;
	}

	public boolean isLive() {
		return live;
	}

	//***********************************************************************************************
	//***********************************************************************************************
	// Location

	/**
	 * Sets a new location.<br>
	 *     Will overwrite the old location, if existing.<br>
	 *     Will also update the filename.
	 * @param location new location (if present)
	 */
	public void setLocation(final @Nullable LocationInfo location) {
		Debug.message("Setting drawing location to %0 (case-insensitive: %1)",
				location,
				location != null ? location.isCaseInsensitive() : "?");
		this.location = location;
	}

	/**
	 * Returns the {@link LocationInfo} for this drawing, if present.
	 * @return the drawing's location.
	 */
	public @Nullable LocationInfo getLocation() {
		return location;
	}

	/**
	 * Looks for a (fallback) local file with the given name.<br>
	 *     This will look relative to the drawing's location, respecting
	 *     the given {@code name} parameter as path relative to it.
	 * @param name partial filename
	 * @return location info
	 */
	public @Nullable LocationInfo findReferencedFile(final @NotNull String name)
	{
		if (location != null) {
			final FilePath filePath = new FilePath(name);
			if (location.isCaseInsensitive()) {
				Debug.message("Looking for %0 under %1 via location.", name, location);
				return location.find(filePath);
			}
			Debug.message("Looking for %0 under %1 using a choice of separate names.", name, location);
			// Returns -1 when there is no separator, which makes relative empty and nameOnly the
			// whole name.
			final int separatorIndex = Math.max(name.lastIndexOf('\\'), name.lastIndexOf('/'));
			// There's a relative path?
			final String relative = name.substring(0, separatorIndex+1);
			final String nameOnly = name.substring(separatorIndex+1);
			final int extensionIndex = nameOnly.lastIndexOf('.');
			// nameOnly must contain a '.', because substring(0, -1) throws; "x.shx" splits into
			// "x" and ".shx".
			for (final String possibility : getPossibleNames(
				nameOnly.substring(0, extensionIndex), nameOnly.substring(extensionIndex), "/",
				true
				))
			{
				final LocationInfo candidate = location.find(new FilePath(relative + possibility));
				if (candidate != null) {
					return candidate;
				}
			}
		} else {
			Debug.warn("Looking for local resources w/o location!");
		}
		return null;
	}

	/**
	 * Returns the realm the drawing resides in.
	 * @return the drawing's realm.
	 */
	public @NotNull LocationOpener.Realm getRealm() {
		return location != null ? location.getRealm() : LocationOpener.Realm.Nowhere;
	}

	//***********************************************************************************************
	//***********************************************************************************************
	// Fonts

	/**
	 * Returns a possible {@link ShxFile} with that font name in the drawings local installation.<br>
	 *     Will return {@code null} if no drawings location exists or {@link #findReferencedFile}
	 *     cannot find a file.
	 * @param name font name
	 * @return the file
	 */
	public @Nullable AcFont getLocalFont(final @NotNull String name) {
		if (settings.searchLocallyForShx() && location != null) {
			// Only the first part of a complex font name is used.
			final String tmpName = AcFontFinder.splitComplexFontName(name)[0];
			// Remove .shx
			final String baseName;
			if (tmpName.toLowerCase().endsWith(".shx")) {
				// Strips the last 4 characters, which is the ".shx" suffix in any letter case.
				baseName = tmpName.substring(0, tmpName.length() - 4);
			} else {
				baseName = tmpName;
			}
			if ("".equals(baseName)) {
				return null;
			}
			synchronized (localFonts) {
				AcFont font = localFonts.get(name);
				// A stored null marks a failed lookup, so missing fonts are not searched again.
				if (font == null && !localFonts.containsKey(name)) {
					final LocationInfo fontLocation = findReferencedFile(baseName + ".shx");
					if (fontLocation != null) {
						final ShxFile file = new ShxFile(baseName, fontLocation.getLocationId());
						try (final InputStream inputStream = fontLocation.openLocation()) {
							file.read(inputStream);
							// Cached under the full requested name, not under the base name.
							localFonts.put(name, file);
							return file;
						} catch (IOException ex) {
							Debug.error(ex);
						}
					}
					localFonts.put(name, null);
				}
				return font;
			}
		}
		return null;
	}

	/**
	 * Get a font file from an AcIO supported realm.<br>
	 *     The method will check the drawing's location, if the
	 *     filename is relative.
	 *
	 * @param name name passed in the drawing (not the complete localFont name)
	 * @return the font file
	 * @param listener a font load listener
	 */
	public @Nullable AcFont getFont(final @NotNull String name, final @Nullable AcFontLoadListener listener) {
		return settings.getFontLoader().getFont(this, name, listener);
	}

	/**
	 * Get a font file from an AcIO supported realm.<br>
	 *     The method will check the drawing's location, if the
	 *     filename is relative.
	 * @param name name passed in the drawing (not the complete localFont name)
	 * @return the font file, may be {@code null}
	 */
	public @Nullable AcFont getFont(final @NotNull String name) {
		return getFont(name, null);
	}

	/**
	 * Get a bigfont file from an AcIO supported realm.<br>
	 *     The method will check the drawing's location, if the
	 *     filename is relative.
	 *
	 * @param name name passed in the drawing (not the complete localFont name)
	 * @return the font file
	 * @param listener a font load listener
	 */
	public @Nullable AcFont getBigFont(@NotNull String name,
		@Nullable final AcFontLoadListener listener) {
		return settings.getFontLoader().getBigFont(this, name, listener);
	}

	/**
	 * Get a bigfont file from an AcIO supported realm.<br>
	 *     The method will check the drawing's location, if the
	 *     filename is relative.
	 * @param name name passed in the drawing (not the complete localFont name)
	 * @return the font file, may be {@code null}
	 */
	public @Nullable AcFont getBigFont(final @NotNull String name) {
		return getBigFont(name, null);
	}

	/**
	 * Get or load an AutoCAD font.<br>
	 * Falls back to a substitute of the default font if the font cannot be loaded.
	 * @param name name
	 * @param reportFont name of the default font
	 * @param listener a font load listener
	 * @return the loaded font
	 */
	@Nullable AcFont getFont(final @NotNull String name, final @NotNull String reportFont,
		@Nullable final AcFontLoadListener listener) {
		// A cached null means this font could not be loaded, and that result is returned as is.
		if (!associatedFonts.containsKey(name)) {
			OrderedPair<AcFont, Boolean> fontPair = AcFontFinder.getFont(name, this, null, listener);
			if (fontPair.first == null) {
				ResolvedFont default_ = associatedFonts.get(reportFont);
				if (default_ == null && !associatedFonts.containsKey(reportFont)) {
					fontPair = AcFontFinder.getFont(reportFont, this, null, listener);
					if (fontPair.first == null) {
						Debug.error("Cannot load default font %0!", reportFont);
						associatedFonts.put(reportFont, null);
					} else {
						default_ = new ResolvedFont(reportFont, fontPair.first, false);
						associatedFonts.put(reportFont, default_);
					}
				}
				if (default_ != null) {
					// The substitute is marked as substituted, with true as the second value.
					fontPair = OrderedPair.create(new SubstitutedFont(default_.getFont()), Boolean.TRUE);
				}
			}
			if (fontPair.first == null) {
				associatedFonts.put(name, null);
				return null;
			}
			associatedFonts.put(name, new ResolvedFont(name, fontPair.first, fontPair.second));
			return fontPair.first;
		}
		final ResolvedFont resolvedFont = associatedFonts.get(name);
		return  resolvedFont == null ? null : resolvedFont.getFont();
	}

	//***********************************************************************************************
	//***********************************************************************************************
	// XREF handling

	public boolean isXRef() {
		return root != null;
	}

	/**
	 * Register an external reference.
	 * @param refName   name
	 * @param filename  filename (may be relative)
	 * @param isOverlay overlay or standard xref
	 * @return the registered external reference
	 */
	public @NotNull XRef registerXRef(@NotNull final String refName, @NotNull final String filename, final boolean isOverlay) {
		XRef xRef;
		synchronized (externalReferences) {
			xRef = externalReferences.get(refName);
			if (xRef == null) {
				XRef newXRef;
				// Only the root drawing holds real XRefs; in child drawings a proxy shares the
				// root's entry for the same name.
				if (root == null) {
					newXRef = new BasicXRef(this, refName, filename);
					newXRef.addLoadStateChangeListener(
						(source, oldState, newState) -> {
							if (newState == XRef.LoadState.Loaded) {
								// Once an external drawing is loaded, its tables are connected to
								// the root.
								source.getExternalDrawing().connectTables();
							}
						}
					);
				}
				else {
					newXRef = new ProxyXRef(
						root.registerXRef(refName, filename, isOverlay),
						this);
				}
				externalReferences.put(refName, newXRef);
				xRef = newXRef;
			}
			// The reference count goes up on every call, also when the entry already existed.
			xRef.increaseReferences(isOverlay);
		}
		return xRef;
	}

	/**
	 * Remove an external reference.<br>
	 * Use this instead of {@link XRef#decreaseReferences} directly.
	 * @param xRef external reference to remove
	 * @param isOverlay the overlay state to unlink
	 */
	public void unregisterXRef(@NotNull final XRef xRef, final boolean isOverlay) {
		xRef.decreaseReferences(isOverlay);
	}

	public @NotNull List<XRef> getExternalReferences() {
		synchronized (externalReferences) {
			return new ArrayList<>(externalReferences.values());
		}
	}

	public @Nullable XRef getExternalReference(@NotNull String name) {
		synchronized (externalReferences) {
			return externalReferences.get(name);
		}
	}

	/**
	 * Trigger the resolving of all external references.<br>
	 * The resolving will consider the settings regarding resolving
	 * recursively.
	 * @param loader the drawing loader to use
	 * @param errorHandler error handler for read failures, may be {@code null}
	 */
	public void resolveExternalReferences(@NotNull final AcDrawingLoader loader, @Nullable final ReadErrorHandler errorHandler) {
		// Resolve with direct execution instead of background tasks.
		resolveExternalReferences(loader,
			DefaultAcSettings.withBackgroundExecutor(settings, PriorityExecutor.DIRECT_EXECUTOR),
			errorHandler);
	}

	private void resolveExternalReferences(@NotNull final AcDrawingLoader loader,
		@NotNull final AcSettings settings, @Nullable final ReadErrorHandler errorHandler)
	{
		final EnumBitMask<XRefLoadFlags> xRefFlags = settings.getXRefHandling();
		// No listener is needed when no recursion flag is set.
		final XRef.LoadStateChangeListener next = xRefFlags.isSetAny(XRefLoadFlags.ANY_RECURSION)
			?
			(source, oldState, newState) -> {
				if (       newState == XRef.LoadState.Loaded
					&& (  (source.isUsedDirectly() && xRefFlags.isSet(XRefLoadFlags.LoadXRefsRecursively))
					|| (source.isUsedAsOverlay() && xRefFlags.isSet(XRefLoadFlags.LoadOverlaysRecursively))))
				{
					source.getExternalDrawing().resolveExternalReferences(loader, settings, errorHandler);
				}
			}
			: null;
		final List<XRef> xrefList;
		synchronized (externalReferences) {
			// A snapshot is taken so that resolving can register further XRefs without changing
			// the list during the loop.
			xrefList = new ArrayList<>(externalReferences.values());
		}
		for (final  XRef xRef : xrefList) {
			if (next != null) {
				xRef.addLoadStateChangeListener(next);
			}
			xRef.resolve(loader, settings, errorHandler);
		}
	}

	/**
	 * Connect relevant tables to our root drawing.<br>
	 */
	private void connectTables() {
		// Only for drawings which have a root
		if (root == null) {
			return;
		}
		getTables().connectToRoot(root);
	}

	/**
	 * Returns {@code true}, if at least one external reference has been registered.
	 * Does not state, whether all external references are resolved.
	 * @return  {@code true}, if at least one external reference has been registered.
	 */
	public boolean hasExternalReferences() {
		synchronized (externalReferences) {
			return !externalReferences.isEmpty();
		}
	}

	/**
	 * Returns all associated fonts.
	 * @return the associated fonts.
	 */
	public @NotNull Collection<ResolvedFont> getAssociatedFonts() {
		return associatedFonts.values();
	}

	/**
	 * Return all associated images.
	 * @return the associated images
	 */
	public Collection<AcImageDef> getAssociatedImages() {
		AcObjects objects = getObjects();
		if (objects == null) {
			return Collections.emptyList();
		}
		return Types.extract(objects.getObjects(), AcImageDef.class);
	}

	/**
	 * Get the back reference.
	 * @return the back reference
	 */
	public @NotNull IReference<Drawing> getDrawingBackReference() {
		return drawingBackReference;
	}

	/**
	 * Get the drawing's {@link ObjectFactory}.<br>
	 * This method will never return {@code null}.
	 * @return the drawing's object factory
	 */
	public @NotNull ObjectFactory getObjectFactory() {
		return settings.getObjectFactory();
	}

	/**
	 * Retrieve the summary information, if available or {@code null} otherwise.
	 * @return the summary information, may be {@code null}
	 */
	public @Nullable SummaryInfo getSummaryInfo() {
		SummaryInfo result = (SummaryInfo) additionalProperties.get(KEY_SUMMARY_INFO);
		if (result == null && objects != null) {
			// The summary is built from the DWGPROPS record once and then cached.
			final AcXRecord record = objects.getRootDictionary().getObjectAs("DWGPROPS", AcXRecord.class);
			if (record != null) {
				result = SummaryInfo.fromRecord(record);
				additionalProperties.put(KEY_SUMMARY_INFO, result);
			}
		}
		return result;
	}

	/**
	 * Get the drawings meta data.<br>
	 * Utility method to avoid accessing several other objects.
	 * @return a new drawing's meta data object
	 */
	public @NotNull DrawingMetaData getMetaData() {
		return new DrawingMetaData(getFilename(), getHeader(), getSummaryInfo());
	}

	//***********************************************************************************************
	// DWG thing

	/**
	 * Create a bridge object for use inside the DWG import.<br>
	 *     The bridge will change the handling of this drawing to allow
	 *     replacing old handle by newer ones.<br>
	 *<br>
	 * @return the dwg bridge
	 */
	public @NotNull DwgBridge createDwgBridge() {
		// The bridge switches back to the reading behaviour, where a clash renumbers the existing
		// handle, until activate() is called.
		renumberOldHandlesOnConflict = true;
		return new DwgBridge() {
			@Override
			public @NotNull
			AcBlockRecord createBlockRecord(@NotNull final String blockName) {
				return Drawing.this.createBlockRecord(blockName);
			}

			@Override
			public @NotNull
			AcBlock createBlock(@NotNull final AcBlockRecord blockRecord) {
				return DbAcBridge.BRIDGE.createAssociatedBlock(blockRecord);
			}

			@Override
			public @NotNull
			AcAttributeDefinition createAttDef() {
				return DbAcBridge.BRIDGE.createAttDef(Drawing.this);
			}

			@Override
			public @NotNull
			AcAttribute createAttrib() {
				return DbAcBridge.BRIDGE.createAttrib(Drawing.this);
			}

			@Override
			public @NotNull
			AcShape createShape() {
				return DbAcBridge.BRIDGE.createShape(Drawing.this);
			}

			@Override
			public @NotNull
			AcLayout createLayout() {
				return DbAcBridge.BRIDGE.createLayout(Drawing.this);
			}

			@Override
			public @NotNull
			AcMLine createMultiLine() {
				return DbAcBridge.BRIDGE.createMultiLine(Drawing.this);
			}

			@Override
			public @NotNull
			AcGroup createGroup() {
				return DbAcBridge.BRIDGE.createGroup(Drawing.this);
			}

			@Override
			public @NotNull
			AcTable createAcadTable() {
				return DbAcBridge.BRIDGE.createAcadTable(Drawing.this);
			}

			@Override
			public @NotNull
			AcDbColor createDbColor() {
				return DbAcBridge.BRIDGE.createDbColor(Drawing.this);
			}

			@Override
			public @NotNull
			AcDimAssoc createDimAssoc() {
				return DbAcBridge.BRIDGE.createDimAssoc(Drawing.this);
			}

			@Override
			public void setDimAssocDimension(@NotNull final AcDimAssoc dimAssoc, @NotNull final AcHandle dimension) {
				DbAcBridge.BRIDGE.setDimAssocDimension(dimAssoc, dimension);
			}

			@Override
			public @NotNull
			AcOleFrame createOleFrame() {
				return DbAcBridge.BRIDGE.createOleFrame(Drawing.this);
			}

			@Override
			public @NotNull
			AcOle2Frame createOle2Frame() {
				return DbAcBridge.BRIDGE.createOle2Frame(Drawing.this);
			}

			@Override
			public void setOleData(@NotNull final AcOleBase<?> oleObject, final short ole_37, @NotNull final byte[] data) {
				DbAcBridge.BRIDGE.setOleData(oleObject, ole_37, data);
			}

			@Override
			public @NotNull
			AcImageDef createImageDef() {
				return DbAcBridge.BRIDGE.createImageDef(Drawing.this);
			}

			@Override
			public void setTypeFlags(@NotNull final AcPolyline<?, ?, ?> object, @NotNull final EnumBitMask<AcPolyline.TypeFlags> value) {
				DbAcBridge.BRIDGE.setTypeFlags(object, value);
			}

			@Override
			public void setTypeFlags(@NotNull final AcVertex<?, ?> object, @NotNull final EnumBitMask<AcVertex.TypeFlags> value) {
				DbAcBridge.BRIDGE.setTypeFlags(object, value);
			}

			@Override
			public @NotNull AcPolyline2D.Vertex createPolyline2DVertex() {
				return DbAcBridge.BRIDGE.createPolyline2DVertex(Drawing.this);
			}

			@Override
			public @NotNull AcPolyline3D.Vertex createPolyline3DVertex() {
				return DbAcBridge.BRIDGE.createPolyline3DVertex(Drawing.this);
			}

			@Override
			public @NotNull AcPolyMesh.Vertex createPolyMeshVertex() {
				return DbAcBridge.BRIDGE.createPolyMeshVertex(Drawing.this);
			}

			@Override
			public @NotNull AcPolyFaceMesh.Vertex createPolyFaceMeshVertex() {
				return DbAcBridge.BRIDGE.createPolyFaceMeshVertex(Drawing.this);
			}

			@Override
			public @NotNull AcPolyFaceMesh.Face createPolyFaceMeshFace() {
				return DbAcBridge.BRIDGE.createPolyFaceMeshFace(Drawing.this);
			}

			@Override
			public @NotNull
			AcSortentsTable createSortEntsTable() {
				return DbAcBridge.BRIDGE.createSortEntsTable(Drawing.this);
			}

			@Override
			public @NotNull
			AcMaterial createMaterial() {
				return DbAcBridge.BRIDGE.createMaterial(Drawing.this);
			}

			@Override
			public @NotNull
			AcVisualStyle createVisualStyle() {
				return DbAcBridge.BRIDGE.createVisualStyle(Drawing.this);
			}

			@Override
			public @NotNull
			AcPlotSettings createPlotSettings() {
				return DbAcBridge.BRIDGE.createPlotSettings(Drawing.this);
			}

			@Override
			public @NotNull
			AcMLeader createMultiLeader() {
				return DbAcBridge.BRIDGE.createMultiLeader(Drawing.this);
			}

			@Override
			public @NotNull
			AcMLeaderStyle createMultiLeaderStyle() {
				return DbAcBridge.BRIDGE.createMultiLeaderStyle(Drawing.this);
			}

			@Override
			public void setOwnerBlockRecord(@NotNull final AcSortentsTable sortentsTable,
			                                @NotNull final AcBlockRecord blockRecord) {
				DbAcBridge.BRIDGE.setOwnerBlockRecord(sortentsTable, blockRecord);
			}

			@Override
			public void renumberHandle(@NotNull final AcHandle handle, long newValue) {
				DbAcBridge.BRIDGE.setHandleValue(handle, newValue);
			}

			@Override
			public void addProperty(@NotNull String key, @NotNull Object object) {
				additionalProperties.put(key, object);
				// Also make sure, that the variables are filled.
				if (KEY_SUMMARY_INFO.equals(key)) {
					final SummaryInfo summaryInfo = (SummaryInfo) object;
					// Copies the summary fields into the header, so they are also written to DXF.
					header.setTitle(summaryInfo.getTitle());
					header.setSubject(summaryInfo.getSubject());
					header.setKeywords(summaryInfo.getKeywords());
					header.setAuthor(summaryInfo.getAuthor());
					header.setComments(summaryInfo.getComments());
					header.setLastSavedBy(summaryInfo.getLastSavedBy());
				}
			}

			@Override
			public void addPersistentReactor(@NotNull AcHandledObject<?> object, @NotNull AcHandle persistentReactor) {
				DbAcBridge.BRIDGE.addPersistentReactor(object, persistentReactor);
			}

			@Override
			public @NotNull AcDsData createAcDsDataSection() {
				if (acdsData != null) {
					return acdsData;
				}
				// Create and add to sections
				Drawing.this.addSection(DbAcBridge.BRIDGE.createDefaultAcdsData(Drawing.this));
				return acdsData;
			}

			@Override
			public boolean initViewport(@NotNull AcViewport viewport) {
				return DbAcBridge.BRIDGE.initViewport(viewport);
			}

			@Override
			public void activate() {
				Drawing.this.activate();
			}
		};
	}

	public Map<String, Object> getAdditionalProperties() {
		return Collections.unmodifiableMap(additionalProperties);
	}

	@SuppressWarnings("unchecked")
	private @NotNull <T> CollectionOfUnsupportedObjects<T> unsupported(@NotNull Class<T> type) {
		return (CollectionOfUnsupportedObjects<T>) unsupportedObjects;
	}

	/**
	 * Manual / heuristic auto fix for active viewport, i.e. call this method
	 * to make sure that the active VPORT makes the drawing visible.
	 */
	public void fixActiveViewport() {
		final BoundingBox3D modelBoundingBox = getEntities().getModelBoundingBox();
		// Without a valid model box the viewport is left unchanged.
		if (modelBoundingBox.isValid()) {
			final AcVPort activeViewport = requireViewport("*Active");

			final IVector3D extent = modelBoundingBox.getExtent();
			// The ratio is only set for a box with non-zero height, as the division is by Y.
			if (extent.getY() != 0) {
				activeViewport.setAspectRatio(extent.getX() / extent.getY());
			}
			activeViewport.setViewHeight(extent.getY());
			activeViewport.setViewCenter(modelBoundingBox.getCenter().as2D());
			// Looks along +Z from a distance equal to the box diagonal.
			activeViewport.setViewDirection(IVector3D.Z_AXIS.mult(extent.length()));
			activeViewport.setViewTarget(modelBoundingBox.getCenter());
		}
	}

	//***********************************************************************************************
	// Inner class
	//***********************************************************************************************

	/**
	 * Collection with no elements.<br>
	 *     Only for handling of objects not supported by the drawing's version.
	 * @param <T> element type
	 */
	private class CollectionOfUnsupportedObjects<T> extends AbstractCollection<T> implements NamedCollection<T>
	{
		@Override
		public @NotNull
		Iterator<T> iterator() {
			return new Iterator<T>() {
				@Override public boolean hasNext() { return false; }
				// hasNext() is always false, so next() is never expected to be called.
				@Override public T next() { return null; }
				@Override public void remove() { }
			};
		}

		@Override
		public int size() {
			return 0;
		}

		/**
		 * Unsupported …
		 * @throws AcRuntimeException UnsupportedOperationException for version
		 */
		@Override
		public boolean add(final T element) {
			throw new AcRuntimeException("err!UnsupportedOperationForVersion", getVersion());
		}

		@Override
		public boolean isEmpty() {
			return true;
		}

		@Override
		public @Nullable T get(final @NotNull String key) {
			return null;
		}

		/**
		 * Unsupported …
		 * @throws AcRuntimeException UnsupportedOperationException for version
		 */
		@Override
		public @Nullable T remove(final @NotNull String key) {
			throw new AcRuntimeException("err!UnsupportedOperationForVersion", getVersion());
		}

		@Override
		public @NotNull Set<String> nameSet() {
			return Collections.emptySet();
		}
	}

	//***********************************************************************************************
	// Constants
	//***********************************************************************************************

	private static final Function1<AcHandledObject<?>, AcHandle> HANDLE_TO_OBJECT_MAPPER = AcHandle::getObject;

	/** Object already added to the drawing. */
	public static final String I18N_ERR_OBJECT_ADDED_TWICE = "err!ObjectAddedTwice";
	/** Object belongs to a different drawing. */
	public static final String I18N_ERR_OBJECT_DIFFERENT_DRAWINGS = "err!ObjectTwoDrawings";
	public static final String KEY_SUMMARY_INFO = "AcDb:SummaryInfo";
	public static final String KEY_GERBER_REPAIR = "GerberRepair";
	/** Function not supported by this drawing version. */
	public static final String I18N_ERR_UNSUPPORTED_FOR_VERSION = "err!UnsupportedForVersion";

	private static final Pattern DOS_PATH_SPLIT = Pattern.compile("\\\\");
	private static final Pattern UNIX_PATH_SPLIT = Pattern.compile("/");

	public static final String EXTENSION_DWG = ".dwg";
	public static final String EXTENSION_DXF = ".dxf";
}
