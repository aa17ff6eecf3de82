package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.eed.AcExtendedEntityData;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfKeywordGroup;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Dict;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Vector2D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The <code>TABLES</code> section.
 *
 */
public final class AcTables extends AcSection implements AcTableEntryCollector {

	public static final String ENDTAB = "ENDTAB";
	private static final DxfGroup GRP_ENDTAB = new DxfKeywordGroup((short) 0, ENDTAB);

	public static final String LAYERS_XDICT_KEY_LAYER_STATES = "ACAD_LAYERSTATES";

	private static final AcDimStyle[] EMPTY_DIM_STYLE_ARRAY = new AcDimStyle[0];
	private static final AcTextStyle[] EMPTY_TEXT_STYLE_ARRAY = new AcTextStyle[0];
	private static final AcLayer[] EMPTY_LAYER_ARRAY = new AcLayer[0];
	private static final AcLineType[] EMPTY_LINE_TYPE_ARRAY = new AcLineType[0];
	private static final AcView[] EMPTY_VIEW_ARRAY = new AcView[0];
	private static final AcVPort[] EMPTY_VPORT_ARRAY = new AcVPort[0];
	private static final AcUCS[] EMPTY_UCS_ARRAY = new AcUCS[0];
	private static final AcAppId[] EMPTY_APPID_ARRAY = new AcAppId[0];
	private static final AcBlockRecord[] EMPTY_BLOCK_RECORD_ARRAY = new AcBlockRecord[0];

	/**
	 * Each initializer pairs a table name with its standard handle and creates the table into the
	 * matching field.
	 */
	private static final TableCollection.TableInitializer<AcVPort> VPORT_TABLE_INITIALIZER = new TableCollection.TableInitializer<AcVPort>("VPORT", 8L) {
		@Override
		@NotNull
		protected TableCollection<AcVPort> makeAndSetInternally(@NotNull AcTables tables, long handle) {
			return tables.tableVPORT  = new TableCollection<>(tables.getDrawing(), name, handle);
		}
	};

	private static final TableCollection.TableInitializer<AcLineType> LTYPE_TABLE_INITIALIZER = new TableCollection.TableInitializer<AcLineType>("LTYPE", 5L) {
		@Override
		@NotNull
		protected TableCollection<AcLineType> makeAndSetInternally(@NotNull AcTables tables, long handle) {
			return tables.tableLTYPE  = new TableCollection<>(tables.getDrawing(), name, handle);
		}
	};

	private static final TableCollection.TableInitializer<AcLayer> LAYER_TABLE_INITIALIZER = new TableCollection.TableInitializer<AcLayer>("LAYER", 2L) {
		@Override
		@NotNull
		protected TableCollection<AcLayer> makeAndSetInternally(@NotNull AcTables tables, long handle) {
			return tables.tableLAYER  = new TableCollection<>(tables.getDrawing(), name, handle);
		}
	};

	private static final TableCollection.TableInitializer<AcTextStyle> STYLE_TABLE_INITIALIZER = new TableCollection.TableInitializer<AcTextStyle>("STYLE", 3L) {
		@Override
		@NotNull
		protected TableCollection<AcTextStyle> makeAndSetInternally(@NotNull AcTables tables, long handle) {
			return tables.tableSTYLE  = new TableCollection<>(tables.getDrawing(), name, handle);
		}
	};

	private static final TableCollection.TableInitializer<AcView> VIEW_TABLE_INITIALIZER = new TableCollection.TableInitializer<AcView>("VIEW", 6L) {
		@Override
		@NotNull
		protected TableCollection<AcView> makeAndSetInternally(@NotNull AcTables tables, long handle) {
			return tables.tableVIEW  = new TableCollection<>(tables.getDrawing(), name, handle);
		}
	};

	private static final TableCollection.TableInitializer<AcUCS> UCS_TABLE_INITIALIZER = new TableCollection.TableInitializer<AcUCS>("UCS", 7L) {
		@Override
		@NotNull
		protected TableCollection<AcUCS> makeAndSetInternally(@NotNull AcTables tables, long handle) {
			return tables.tableUCS  = new TableCollection<>(tables.getDrawing(), name, handle);
		}
	};

	private static final TableCollection.TableInitializer<AcAppId> APPID_TABLE_INITIALIZER = new TableCollection.TableInitializer<AcAppId>("APPID", 9L) {
		@Override
		@NotNull
		protected TableCollection<AcAppId> makeAndSetInternally(@NotNull AcTables tables, long handle) {
			return tables.tableAPPID  = new TableCollection<>(tables.getDrawing(), name, handle);
		}
	};

	public static final TableCollection.TableInitializer<AcDimStyle> DIMSTYLE_TABLE_INITIALIZER = new TableCollection.TableInitializer<AcDimStyle>("DIMSTYLE", 10L) {
		@Override
		@NotNull
		protected TableCollection<AcDimStyle> makeAndSetInternally(@NotNull AcTables tables, long handle) {
			return tables.tableDIMSTYLE  = new TableCollection<>(tables.getDrawing(), name, handle);
		}
	};

	/**
	 * This table only exists from R13 on.
	 */
	private static final TableCollection.TableInitializer<AcBlockRecord> BLOCK_RECORD_TABLE_INITIALIZER = new TableCollection.TableInitializer<AcBlockRecord>("BLOCK_RECORD", 1L, AcVersion.VERSION_ACAD_R13) {
		@Override
		@NotNull
		protected TableCollection<AcBlockRecord> makeAndSetInternally(@NotNull AcTables tables, long handle) {
			return tables.tableBLOCK_RECORD  = new TableCollection<>(tables.getDrawing(), name, handle);
		}
	};

	public static final String SECTION_NAME = "TABLES";
	public static final String I18N_TAG_ERROR_STANDARD_DELETE = "TABLES.STANDARD.REMOVE";

	@NotNull
	static AcTables addDefaultTablesSection(@NotNull Drawing drawing) {
		// The constructor creates all standard tables, so the default entries below can be added
		// at once.
		AcTables tables = new AcTables(drawing);
		AcDbBridge.BRIDGE.addSection(drawing, SECTION_NAME, tables);
		tables.createStandardLineTypes();
		tables.createLayer0();
		tables.createStyleStd();
		tables.createStandardDimStyle();

		// create active viewport and AppID's
		if (drawing.isR13orNewer()) {
			// The *Active viewport and the ACAD_PSEXT and ACAD_MLEADERVER application ids are only
			// made when the drawing was not read from DWG. ACAD is made for every R13 or newer
			// drawing, and before R13 none of these are made.
			if (drawing.getReadFormat() != FileFormat.Dwg) {
				AcVPort vp = new AcVPort("*Active", drawing);
				vp.getHandle().setValue(0xEA);
				vp.setUpperRightCorner(new Point2D(1, 1));
				vp.setViewCenter(new Point2D(50, 50));
				vp.setSnapSpacing(new Vector2D(10, 10));
				vp.setGridSpacing(new Vector2D(10, 10));
				vp.setViewDirection(new Vector3D(0, 0, 1));
				vp.setViewTarget(new Point3D());
				vp.setViewHeight(100);
				vp.setAspectRatio(1);
				tables.addTableEntry(vp);
			}

			AcAppId aid = new AcAppId("ACAD", drawing);
			aid.getHandle().setValue(0x12);
			tables.addTableEntry(aid);
			if (drawing.getReadFormat() != FileFormat.Dwg) {
				aid = new AcAppId("ACAD_PSEXT", drawing);
				aid.getHandle().setValue(0x9E);
				tables.addTableEntry(aid);

				aid = new AcAppId("ACAD_MLEADERVER", drawing);
				aid.getHandle().setValue(0x165);
				tables.addTableEntry(aid);
			}
		}
		return tables;
	}

	protected TableCollection<AcVPort> tableVPORT;
	protected TableCollection<AcLineType> tableLTYPE;
	protected TableCollection<AcLayer> tableLAYER;
	protected TableCollection<AcTextStyle> tableSTYLE;
	protected TableCollection<AcView> tableVIEW;
	protected TableCollection<AcUCS> tableUCS;
	protected TableCollection<AcAppId> tableAPPID;
	protected TableCollection<AcDimStyle> tableDIMSTYLE;
	protected TableCollection<AcBlockRecord> tableBLOCK_RECORD;

	/**
	 * Holds the standard tables in the order they were created, which is the order they are
	 * written.
	 */
	protected final List<TableCollection<?>> tables = new ArrayList<>(9);
	/**
	 * Stays null until the first unknown table or entry of an unknown table type is added.
	 */
	protected Collection<TableCollection<AcUnknownTable>> unknownTables;

	/**
	 * Create empty tables section.
	 *
	 * @param drawing the drawing.
	 */
	AcTables(@NotNull Drawing drawing) {
		this(drawing, true);
	}

	/**
	 * With withInitializers false the section starts without any table, which the clone path
	 * relies on.
	 */
	AcTables(@NotNull Drawing drawing, boolean withInitializers) {
		super(drawing, SECTION_NAME);
		if (withInitializers) {
			// Creates all nine standard tables in INITIALIZERS order with their standard handles,
			// whatever the version, and registers each handle with the drawing.
			for (TableCollection.TableInitializer<?> tableInitializer : TableCollection.INITIALIZERS) {
				AcHandledObject<?> hObj = tableInitializer.makeAndSet(this);
				AcDbBridge.BRIDGE.registerHandle(hObj);
			}
		}
	}

	// VPORT

	/**
	 * Create an empty viewport table.
	 * If already existing, return that.
	 *
	 * @param handle the (suggested) handle for the table.
	 * @return the viewport table.
	 */
	@NotNull
	public TableCollection<AcVPort> createViewportTable(final long handle) {
		// An existing table is returned as is, and the suggested handle is then ignored. The other
		// createXxxTable methods behave the same.
		if (tableVPORT == null) {
			tableVPORT = VPORT_TABLE_INITIALIZER.makeAndSet(this, handle);
		}
		return tableVPORT;
	}

	/**
	 * Return viewport by name.
	 *
	 * @param name the viewport name.
	 * @return the viewport or <code>null</code>.
	 */
	@Nullable
	public AcVPort getViewport(@NotNull String name) {
		return tableVPORT.getTableEntry(name);
	}

	@NotNull
	public AcVPort createViewport(@NotNull String name, boolean tryOnly) {
		final Drawing drawing = getDrawing();
		AcVPort vp = new AcVPort(name, drawing);
		// create always builds a new entry and leaves an existing name to the drawing's name clash
		// resolver. The require methods return an existing entry instead.
		drawing.getNameClashResolver().resolve(vp, tryOnly);
		vp.register();
		return vp;
	}

	@NotNull
	public AcVPort requireViewport(@NotNull String vportName) {
		AcVPort vport = getViewport(vportName);
		if (vport == null) {
			Debug.message("Requiring new VPORT '%0'", vportName);
			vport = new AcVPort(vportName, getDrawing());
			vport.register();
		}
		return vport;
	}

	@NotNull
	public List<AcVPort> getViewports(@NotNull String name) {
		return tableVPORT.getTableEntries(name);
	}

	public boolean removeViewport(@NotNull AcVPort vport) {
		return tableVPORT.removeTable(vport);
	}

	// LTYPE

	/**
	 * Create an empty linetype table.
	 * If already existing, return that.
	 *
	 * @param handle the (suggested) handle for the table.
	 * @return the line type table.
	 */
	@NotNull
	public TableCollection<AcLineType> createLineTypeTable(final long handle) {
		if (tableLTYPE == null) {
			tableLTYPE = LTYPE_TABLE_INITIALIZER.makeAndSet(this, handle);
		}
		return tableLTYPE;
	}

	/**
	 * Return linetype by name.
	 *
	 * @param lineTypeName the line type name.
	 * @return the line type or <code>null</code>.
	 */
	@Nullable
	public AcLineType getLineType(@Nullable String lineTypeName) {
		String key;
		if (lineTypeName == null) {
			// A null name looks up "Continuous". Any other name is upper-cased first, so "dashed"
			// becomes "DASHED".
			key = "Continuous";
		} else {
			key = lineTypeName.toUpperCase();
		}
		return tableLTYPE.getTableEntry(key);
	}

	@NotNull
	public AcLineType createLineType(@NotNull String lineTypeName) {
		final Drawing drawing = getDrawing();
		AcLineType lt = new AcLineType(lineTypeName, drawing);
		drawing.getNameClashResolver().resolve(lt);
		lt.register();
		return lt;
	}

	@NotNull
	public AcLineType requireLineType(@NotNull String lineTypeName) {
		return requireLineType(lineTypeName, 0L);
	}

	@NotNull
	private AcLineType requireLineType(@NotNull String lineTypeName, long handleValue) {
		AcLineType lineType = tableLTYPE.getTableEntry(lineTypeName);
		if (lineType == null) {
			Debug.message("Requiring new LTYPE '%0'", lineTypeName);
			lineType = new AcLineType(lineTypeName, getDrawing());
			// A handle value of 0 leaves the handle as created. A non-zero value fixes it, as for
			// the standard line types.
			if (handleValue != 0L) {
				lineType.getHandle().setValue(handleValue);
			}
			lineType.register();
		}
		return lineType;
	}

	public boolean removeLineType(@NotNull AcLineType lineType) {
		// Special line types cannot be removed. The exception carries table type and name.
		if (lineType.isSpecial()) {
			throw new AcRuntimeException(I18N_TAG_ERROR_STANDARD_DELETE, lineType.getTableType(), lineType.getName());
		}
		return tableLTYPE.removeTable(lineType);
	}

	// LAYER

	/**
	 * Create an empty layer table.
	 * If already existing, return that.
	 *
	 * @param handle the (suggested) handle for the table.
	 * @return the layer table.
	 */
	@NotNull
	public TableCollection<AcLayer> createLayerTable(final long handle) {
		if (tableLAYER == null) {
			tableLAYER = LAYER_TABLE_INITIALIZER.makeAndSet(this, handle);
		}
		return tableLAYER;
	}

	/**
	 * Return layer by name.
	 *
	 * @param layerName the layer name.
	 * @return the layer or <code>null</code>.
	 */
	@Nullable
	public AcLayer getLayer(@Nullable String layerName) {
		// A null name yields null without a lookup.
		if (layerName != null) {
			return tableLAYER.getTableEntry(layerName);
		}
		return null;
	}

	@NotNull
	public AcLayer createLayer(@NotNull String layerName) {
		final Drawing drawing = getDrawing();
		AcLayer l = new AcLayer(layerName, drawing);
		drawing.getNameClashResolver().resolve(l);
		l.register();
		return l;
	}

	@NotNull
	public AcLayer requireLayer(@NotNull String layerName) {
		AcLayer layer = tableLAYER.getTableEntry(layerName);
		if (layer == null) {
			Debug.message("Requiring new LAYER '%0'", layerName);
			layer = new AcLayer(layerName, getDrawing());
			layer.register();
		}
		return layer;
	}

	public boolean removeLayer(@NotNull AcLayer layer) {
		// Layer 0 cannot be removed.
		if (layer.isLayer0()) {
			throw new AcRuntimeException(I18N_TAG_ERROR_STANDARD_DELETE, layer.getTableType(), layer.getName());
		}
		return tableLAYER.removeTable(layer);
	}

	// STYLE

	/**
	 * Create an empty STYLE table.
	 * If already existing, return that.
	 *
	 * @param handle the (suggested) handle for the table.
	 * @return the style table.
	 */
	@NotNull
	public TableCollection<AcTextStyle> createTextStyleTable(final long handle) {
		if (tableSTYLE == null) {
			tableSTYLE = STYLE_TABLE_INITIALIZER.makeAndSet(this, handle);
		}
		return tableSTYLE;
	}

	/**
	 * Return text style by name.
	 *
	 * @param styleName the style name.
	 * @return the style or <code>null</code>.
	 */
	@Nullable
	public AcTextStyle getTextStyle(@NotNull String styleName) {
		return tableSTYLE.getTableEntry(styleName);
	}

	@NotNull
	public AcTextStyle createTextStyle(@NotNull String styleName) {
		final Drawing drawing = getDrawing();
		AcTextStyle s = new AcTextStyle(styleName, drawing);
		drawing.getNameClashResolver().resolve(s);
		s.register();
		return s;
	}

	@NotNull
	public AcTextStyle requireTextStyle(@NotNull String styleName) {
		AcTextStyle style = tableSTYLE.getTableEntry(styleName);
		if (style == null) {
			Debug.message("Requiring new STYLE '%0'", styleName);
			// base the new style on the standard style if available
			final AcTextStyle standardTextStyle = getTextStyle("Standard");
			if (standardTextStyle != null) {
				style = standardTextStyle.getClone();
				style.setName(styleName);
			} else {
				style = new AcTextStyle(styleName, getDrawing());
			}
			style.register();
		}
		return style;
	}

	public boolean removeTextStyle(@NotNull AcTextStyle style) {
		// The Standard text style cannot be removed.
		if (style.isStandard()) {
			throw new AcRuntimeException(I18N_TAG_ERROR_STANDARD_DELETE, style.getTableType(), style.getName());
		}
		return tableSTYLE.removeTable(style);
	}

	// VIEW

	/**
	 * Create an empty VIEW table.
	 * If already existing, return that.
	 *
	 * @param handle the (suggested) handle for the table.
	 * @return the view table.
	 */
	@NotNull
	public TableCollection<AcView> createViewTable(final long handle) {
		if (tableVIEW == null) {
			tableVIEW = VIEW_TABLE_INITIALIZER.makeAndSet(this, handle);
		}
		return tableVIEW;
	}

	/**
	 * Return view by name.
	 *
	 * @param viewName the view name.
	 * @return the view or <code>null</code>.
	 */
	@Nullable
	public AcView getView(@NotNull String viewName) {
		return tableVIEW.getTableEntry(viewName);
	}

	@NotNull
	public AcView createView(@NotNull String viewName) {
		final Drawing drawing = getDrawing();
		AcView v = new AcView(viewName, drawing);
		drawing.getNameClashResolver().resolve(v);
		v.register();
		return v;
	}

	@NotNull
	public AcView requireView(@NotNull String viewName) {
		AcView view = getView(viewName);
		if (view == null) {
			Debug.message("Requiring new VIEW '%0'", viewName);
			view = new AcView(viewName, getDrawing());
			view.register();
		}
		return view;
	}

	public boolean removeView(@NotNull AcView view) {
		return tableVIEW.removeTable(view);
	}

	// UCS

	/**
	 * Create an empty UCS table.
	 * If already existing, return that.
	 *
	 * @param handle the (suggested) handle for the table.
	 * @return the UCS table.
	 */
	@NotNull
	public TableCollection<AcUCS> createUserCoordinateSystemTable(final long handle) {
		if (tableUCS == null) {
			tableUCS = UCS_TABLE_INITIALIZER.makeAndSet(this, handle);
		}
		return tableUCS;
	}

	/**
	 * Return User Coordinate System by name.
	 *
	 * @param ucsName the UCS name.
	 * @return the UCS or <code>null</code>.
	 */
	@Nullable
	public AcUCS getUserCoordinateSystem(@NotNull String ucsName) {
		return tableUCS.getTableEntry(ucsName);
	}

	@NotNull
	public AcUCS createUserCoordinateSystem(@NotNull String name) {
		final Drawing drawing = getDrawing();
		AcUCS ucs = new AcUCS(name, drawing);
		drawing.getNameClashResolver().resolve(ucs);
		ucs.register();
		return ucs;
	}

	@NotNull
	public AcUCS requireUserCoordinateSystem(@NotNull String ucsName) {
		AcUCS ucs = getUserCoordinateSystem(ucsName);
		if (ucs == null) {
			Debug.message("Requiring new UCS '%0'", ucsName);
			ucs = new AcUCS(ucsName, getDrawing());
			ucs.register();
		}
		return ucs;
	}

	public boolean removeUserCoordinateSystem(@NotNull AcUCS ucs) {
		return tableUCS.removeTable(ucs);
	}

	// APPID

	/**
	 * Create an empty APPID table.
	 * If already existing, return that.
	 *
	 * @param handle the (suggested) handle for the table.
	 * @return the APPID table.
	 */
	@NotNull
	public TableCollection<AcAppId> createAppIdTable(final long handle) {
		if (tableAPPID == null) {
			tableAPPID = APPID_TABLE_INITIALIZER.makeAndSet(this, handle);
		}
		return tableAPPID;
	}

	@Nullable
	public AcAppId getApplicationID(@NotNull String appIdName) {
		return tableAPPID.getTableEntry(appIdName);
	}

	@NotNull
	public AcAppId createApplicationID(@NotNull String appIdName) {
		final Drawing drawing = getDrawing();
		AcAppId aid = new AcAppId(appIdName, drawing);
		drawing.getNameClashResolver().resolve(aid);
		aid.register();
		return aid;
	}

	@NotNull
	public AcAppId requireApplicationID(@NotNull String appIdName) {
		return requireApplicationID(appIdName, 0L);
	}

	/**
	 * @param appIdName   the application id (aka application name)
	 * @param handleValue the handle in case a new object must be created
	 * @return the requested/created application id.
	 */
	@NotNull
	public AcAppId requireApplicationID(@NotNull String appIdName, long handleValue) {
		AcAppId aid = getApplicationID(appIdName);
		if (aid == null) {
			Debug.message("Requiring new APPID '%0'", appIdName);
			aid = new AcAppId(appIdName, getDrawing());
			if (handleValue != 0L) {
				aid.getHandle().setValue(handleValue);
			}
			aid.register();
		}
		return aid;
	}

	public boolean removeApplicationID(@NotNull AcAppId aid) {
		// Only after the entry was really removed is its extended entity data cleared from every
		// handled object, which walks all objects of the drawing.
		if (tableAPPID.removeTable(aid)) {
			final String appid = aid.getName();
			// remove the extended entity data of this APPID from all handled objects
			for (AcHandledObject<?> obj : getDrawing().getHandledObjects()) {
				final AcExtendedEntityData eed = obj.getEED();
				if (eed != null) {
					eed.clearAppid(appid);
				}
			}

			return true;
		}
		return false;
	}

	// DIMSTYLE

	/**
	 * Create an empty DIMSTYLE table.
	 * If already existing, return that.
	 *
	 * @param handle the (suggested) handle for the table.
	 * @return the style table.
	 */
	@NotNull
	public TableCollection<AcDimStyle> createDimStyleTable(final long handle) {
		if (tableDIMSTYLE == null) {
			tableDIMSTYLE = DIMSTYLE_TABLE_INITIALIZER.makeAndSet(this, handle);
		}
		return tableDIMSTYLE;
	}

	public AcDimStyle getDimensionStyle(@NotNull String dimensionStyleName) {
		return tableDIMSTYLE.getTableEntry(dimensionStyleName);
	}

	@NotNull
	public AcDimStyle createDimensionStyle(@NotNull String dimensionStyleName) {
		final Drawing drawing = getDrawing();
		AcDimStyle ds = new AcDimStyle(dimensionStyleName, drawing);
		drawing.getNameClashResolver().resolve(ds);
		ds.register();
		return ds;
	}

	@NotNull
	public AcDimStyle requireDimensionStyle(@NotNull String dimensionStyleName) {
		AcDimStyle style = getDimensionStyle(dimensionStyleName);
		if (style == null) {
			Debug.message("Requiring new DIMSTYLE '%0'", dimensionStyleName);
			style = new AcDimStyle(dimensionStyleName, getDrawing());
			style.register();
		}
		return style;
	}

	public boolean removeDimensionStyle(@NotNull AcDimStyle style) {
		return tableDIMSTYLE.removeTable(style);
	}

	// BLOCK_RECORD

	/**
	 * Create / get the BLOCK_RECORD table.
	 *
	 * @param handleValue the standard handle.
	 * @return the (old/new) BLOCK_RECORD table.
	 */
	@NotNull
	public TableCollection<AcBlockRecord> createBlockRecordTable(long handleValue) {
		if (tableBLOCK_RECORD == null) {
			// For a pre-R13 drawing this only logs an error, and the table is still made.
			if (!getDrawing().getVersion().isR13orNewer()) {
				Debug.error("Creating BLOCK_RECORDS table for version %0!", getDrawing().getVersion());
			}
			tableBLOCK_RECORD = BLOCK_RECORD_TABLE_INITIALIZER.makeAndSet(this, handleValue);
		}
		return tableBLOCK_RECORD;
	}

	/**
	 * Create a block record and add it to the BLOCK_RECORD table.
	 *
	 * @param name        block record name (*MODEL_SPACE / *PAPER_SPACE ...)
	 * @param handleValue the handle for the record.
	 * @return the created block record.
	 */
	@NotNull
	AcBlockRecord createBlockRecords(@NotNull String name, long handleValue) {
		// Callers must create the BLOCK_RECORD table first, for example via
		// createBlockRecordTable.
		assert tableBLOCK_RECORD != null;
		AcBlockRecord modelRecord = new AcBlockRecord(name, getDrawing());
		// A handle value of 0 keeps the handle the record was created with.
		if (handleValue != 0) {
			modelRecord.getHandle().setValue(handleValue);
		}
		tableBLOCK_RECORD.addTable(modelRecord);
		return modelRecord;
	}

	// ---------- read/load ---------
	@Override
	void read(@NotNull DxfGroupAccess reader) throws AcException {
		String keyword;

		while (true) {
			// Each pass expects a 0/TABLE group. Any other group ends the loop, and only 0/ENDSEC
			// then counts as a proper end of the section; anything else throws.
			reader.read();

			keyword = reader.valToKeyword();

			if (reader.getCode() != 0 || !"TABLE".equals(keyword)) {
				break;
			}

			// ---------- get table info ----------
			reader.read();
			// The name is converted before its group code is checked. A group other than 2 throws
			// below.
			String tableName = reader.valToKeyword();

			// table name is mandatory!
			if (reader.getCode() != 2) {
				throw new AcException("err!UnexpectedGroup", reader.getCode());
			}

			TableCollection<?> table = null;

			// The lookup ignores case. For a table name without a standard initializer this is
			// null, so table stays null and the header groups are skipped, while readTables still
			// reads the entries.
			TableCollection.TableInitializer<?> tableInitializer = TableCollection.DEFAULT_TABLE_VALUES.get(tableName);

			// table handle is optional
			reader.read();
			// A 5 group carries the table handle, and 0 there means the standard handle. With an
			// unknown table name the handle group is consumed and dropped.
			if (reader.getCode() == 5) {
				if (tableInitializer != null) {
					long handleValue = AcHandle.parseUnsignedLong(reader.valToString());
					if (handleValue == 0L) {
						table = tableInitializer.makeAndSet(this);
					} else {
						table = tableInitializer.makeAndSet(this, handleValue);
					}
				}
			} else if (tableInitializer != null) {
				// Old standard handle
				table = tableInitializer.makeAndSet(this);
				// Without a handle group the table gets its standard handle. The group just read
				// is pushed back so the header loop below sees it.
				reader.unread();
			}

			// ---------- read table info ----------
			DxfGroup group;
			// read table data
			while (true) {
				group = reader.readGroup();
				// exit on end of table data
				if (reader.getCode() == 70) {
					if (reader.valToInt16() <= 0) {
						break;
					}
				} else if (reader.getCode() == 0) {
					// This 0 group starts the first entry or ENDTAB, so it is pushed back for
					// readTables.
					reader.unread();
					break;
				} else if (table != null) {
					group.readTo(reader.getReadState(), table);
				}

			}

			// Read the entries of this table
			reader.readTables(this);
		}

		if ("ENDSEC".equals(keyword)) {
			return;
		}
		throw new AcException("err!UnexpectedGroup", reader.getCode());
	}

	@NotNull
	AcLayer createLayer0() {
		AcLayer layer0 = getLayer("0");
		if (layer0 == null) {
			layer0 = new AcLayer("0", getDrawing());
			layer0.getHandle().setValue(0x10);
			addTableEntry(layer0);
		}
		return layer0;
	}

	void createStandardLineTypes() {
		if (getDrawing().isR13orNewer()) {
			// 0x14 --- the handle for BYBLOCK
			requireLineType("ByBlock", 20);
			// 0x15 --- the handle for BYLAYER
			requireLineType("ByLayer", 21);
			// 0x16 --- the handle for CONTINUOUS
			requireLineType("Continuous", 22);
		} else {
			// 0x16 --- the handle for CONTINUOUS
			requireLineType("Continuous", 22);
		}
	}

	private void createStyleStd() {
		if (getTextStyle("Standard") == null) {
			AcTextStyle ts = new AcTextStyle("Standard", getDrawing());
			ts.getHandle().setValue(0x11); // handle of "Standard"
			ts.setFontName(getDrawing().getSettings().getDefaultFont());
			addTableEntry(ts);
			ts.finishRead(new DxfReadState(getDrawing()));
		}

	}

	private void createStandardDimStyle() {
		if (getDimensionStyle("STANDARD") == null) {
			// handle of std. dim.style is 1B0
			AcDimStyle std = new AcDimStyle("STANDARD", getDrawing());
			std.getHandle().setValue(0x1B0);
			addTableEntry(std);
			std.finishRead(new DxfReadState(getDrawing()));
		}
	}

	@Override
	void finishRead() {
		super.finishRead();
		// Create missing tables
		AcVersion version = getDrawing().getVersion();
		// Names of the tables already existing
		final Set<String> knownTables = Types.map(new HashSet<>(), tables, TableCollection::getName);
		// Find missing default tables
		for (TableCollection.TableInitializer<?> tableInitializer : TableCollection.INITIALIZERS) {
			// If the table is not supported do not initialize it!
			if (!tableInitializer.isUsedFor(version)) {
				// Tables whose first version is newer than the drawing's are never created, so
				// BLOCK_RECORD is not added before R13.
				continue;
			}

			// Tables are matched by the exact names collected above. A missing table is created
			// with its standard handle.
			if (!knownTables.contains(tableInitializer.getName())) {
				tableInitializer.makeAndSet(this);
			}
		}

		// These defaults need their tables, so they come after the missing tables exist. Unlike a
		// new drawing, no STANDARD dimension style is added here.
		createStandardLineTypes();
		createLayer0();
		createStyleStd();
	}

	// -----------------------------------------------------

	public void addTableEntry(final @NotNull AcTableEntry<?> entry) {
		// The entry calls back the addTableEntry overload for its own type, which picks the
		// matching table.
		entry.addToCollector(this);
	}

	/**
	 * @param entry the table to remove.
	 * @return the entry if it was removed.
	 * @deprecated Renamed to {@link #removeTableEntry(AcTableEntry)}.
	 */
	@Deprecated
	AcTableEntry<?> removeTable(AcTableEntry<?> entry) {
		return removeTableEntry(entry);
	}

	AcTableEntry<?> removeTableEntry(AcTableEntry<?> entry) {
		// Returns the entry when it was found and removed, otherwise null.
		return entry.removeFromCollector(this) ? entry : null;
	}

	// Supplier methods from lists

	/**
	 * Return a clone of all dimension styles.
	 *
	 * @return a clone of all dimension styles in this file.
	 */
	@NotNull
	public AcDimStyle[] getDimensionStyles() {
		return tableDIMSTYLE.getTableEntries().toArray(EMPTY_DIM_STYLE_ARRAY);
	}

	/**
	 * Return a clone of all text styles.
	 *
	 * @return a clone of all text styles in this file.
	 */
	@NotNull
	public AcTextStyle[] getTextStyles() {
		return tableSTYLE.getTableEntries().toArray(EMPTY_TEXT_STYLE_ARRAY);
	}

	/**
	 * Return a clone of all layers.
	 *
	 * @return a clone of all layers in this file.
	 */
	@NotNull
	public AcLayer[] getLayers() {
		return tableLAYER.getTableEntries().toArray(EMPTY_LAYER_ARRAY);
	}

	/**
	 * Return a clone of all line types.
	 *
	 * @return a clone of all line types in this file.
	 */
	@NotNull
	public AcLineType[] getLtypes() {
		return tableLTYPE.getTableEntries().toArray(EMPTY_LINE_TYPE_ARRAY);
	}

	/**
	 * Return a clone of all views.
	 *
	 * @return a clone of all views in this file.
	 */
	@NotNull
	public AcView[] getViews() {
		return tableVIEW.getTableEntries().toArray(EMPTY_VIEW_ARRAY);
	}

	/**
	 * Return a clone of all viewports.
	 *
	 * @return a clone of all viewports in this file.
	 */
	@NotNull
	public AcVPort[] getViewports() {
		return tableVPORT.getTableEntries().toArray(EMPTY_VPORT_ARRAY);
	}

	/**
	 * Return a clone of all user coordinate systems.
	 *
	 * @return a clone of all ucs's in this file.
	 */
	@NotNull
	public AcUCS[] getUserCoordinateSystems() {
		return tableUCS.getTableEntries().toArray(EMPTY_UCS_ARRAY);
	}

	/**
	 * Return a clone of all application IDs.
	 *
	 * @return a clone of all APPIDs in this file.
	 */
	@NotNull
	public AcAppId[] getAPPIDs() {
		return tableAPPID.getTableEntries().toArray(EMPTY_APPID_ARRAY);
	}

	/**
	 * Return a clone of all block records.
	 *
	 * @return a clone of all block records in this file.
	 */
	@NotNull
	public AcBlockRecord[] getBlockRecords() {
		// Without a BLOCK_RECORD table an empty array is returned.
		if (tableBLOCK_RECORD == null) {
			return EMPTY_BLOCK_RECORD_ARRAY;
		}
		return tableBLOCK_RECORD.getTableEntries().toArray(EMPTY_BLOCK_RECORD_ARRAY);
	}

	/**
	 * Return the block with the specified name.
	 *
	 * @param blockName name of block (<code>*MODEL_SPACE</code>, ...)
	 * @return the corresponding BLOCK_RECORD or <code>null</code>.
	 */
	@Nullable
	public AcBlockRecord getBlockRecord(@NotNull String blockName) {
		return tableBLOCK_RECORD != null ? tableBLOCK_RECORD.getTableEntry(blockName) : null;
	}

	/**
	 * @return copy of the name mapping of the layer table
	 */
	public KeywordMapping<List<AcLayer>> getLayerTable() {
		return tableLAYER.getNameMap();
	}

	/**
	 * @return copy of the name mapping of the viewport table
	 */
	public KeywordMapping<List<AcVPort>> getViewportTable() {
		return tableVPORT.getNameMap();
	}

	/**
	 * @return copy of the name mapping of the view table
	 */
	public KeywordMapping<List<AcView>> getViewTable() {
		return tableVIEW.getNameMap();
	}

	/**
	 * @return copy of the name mapping of the text style table
	 */
	public KeywordMapping<List<AcTextStyle>> getTextStyleTable() {
		return tableSTYLE.getNameMap();
	}

	/**
	 * @return copy of the name mapping of the application id table
	 */
	KeywordMapping<List<AcAppId>> getApplicationIdTable() {
		return tableAPPID.getNameMap();
	}

	/**
	 * @return copy of the name mapping of the dimension style table
	 */
	KeywordMapping<List<AcDimStyle>> getDimensionStyleTable() {
		return tableDIMSTYLE.getNameMap();
	}

	/**
	 * @return the number of elements in the layer table.
	 */
	public int getLayerTableLength() {
		return tableLAYER.size();
	}

	@Override
	public void addTableEntry(@NotNull AcVPort entry) {
		tableVPORT.addTable(entry);
	}

	@Override
	public void addTableEntry(@NotNull AcLineType entry) {
		tableLTYPE.addTable(entry);
	}

	@Override
	public void addTableEntry(@NotNull AcLayer entry) {
		tableLAYER.addTable(entry);
	}

	@Override
	public void addTableEntry(@NotNull AcTextStyle entry) {
		tableSTYLE.addTable(entry);
	}

	@Override
	public void addTableEntry(@NotNull AcView entry) {
		tableVIEW.addTable(entry);
	}

	@Override
	public void addTableEntry(@NotNull AcUCS entry) {
		tableUCS.addTable(entry);
	}

	@Override
	public void addTableEntry(@NotNull AcAppId entry) {
		tableAPPID.addTable(entry);
	}

	@Override
	public void addTableEntry(@NotNull AcDimStyle entry) {
		tableDIMSTYLE.addTable(entry);
	}

	@Override
	public void addTableEntry(@NotNull AcBlockRecord entry) {
		if (tableBLOCK_RECORD == null) {
			// Unlike createBlockRecordTable, adding a record to a pre-R13 drawing without the
			// table throws.
			if (!getDrawing().getVersion().isR13orNewer()) {
				throw new AcInternalException("No BLOCK_RECORDs for this version!");
			}
			// table is created with its standard handle
			BLOCK_RECORD_TABLE_INITIALIZER.makeAndSet(this);
		}
		tableBLOCK_RECORD.addTable(entry);
	}

	@Override
	public void addTableEntry(@NotNull AcUnknownTable table) {
		final String tableType = table.getTableType();
		TableCollection<AcUnknownTable> collection = null;
		// Unknown tables are grouped by table type in creation order. The collection is only
		// created with the first such entry, so getUnknownTables returns null until then.
		if (unknownTables == null) {
			unknownTables = new LinkedList<>();
		} else {
			for (TableCollection<AcUnknownTable> t : unknownTables) {
				final String name = t.getName();
				if (name.equals(tableType)) {
					collection = t;
					break;
				}
			}
		}
		if (collection == null) {
			// A new unknown table gets no suggested handle (0).
			collection = new TableCollection<>(getDrawing(), tableType, 0L);
			unknownTables.add(collection);
		}
		collection.addTable(table);
	}

	// -----------------

	@Override
	public boolean removeTableEntry(@NotNull AcVPort table) {
		return tableVPORT.removeTable(table);
	}

	@Override
	public boolean removeTableEntry(@NotNull AcLineType table) {
		return tableLTYPE.removeTable(table);
	}

	@Override
	public boolean removeTableEntry(@NotNull AcLayer table) {
		return tableLAYER.removeTable(table);
	}

	@Override
	public boolean removeTableEntry(@NotNull AcTextStyle table) {
		return tableSTYLE.removeTable(table);
	}

	@Override
	public boolean removeTableEntry(@NotNull AcView table) {
		return tableVIEW.removeTable(table);
	}

	@Override
	public boolean removeTableEntry(@NotNull AcUCS table) {
		return tableUCS.removeTable(table);
	}

	@Override
	public boolean removeTableEntry(@NotNull AcAppId table) {
		return tableAPPID.removeTable(table);
	}

	@Override
	public boolean removeTableEntry(@NotNull AcDimStyle table) {
		return tableDIMSTYLE.removeTable(table);
	}

	@Override
	public boolean removeTableEntry(@NotNull AcBlockRecord table) {
		if (tableBLOCK_RECORD == null) {
			throw new AcInternalException("No BLOCK_RECORDs!");
		}
		return tableBLOCK_RECORD.removeTable(table);
	}

	@Override
	public boolean removeTableEntry(@NotNull AcUnknownTable table) {
		if (unknownTables != null) {
			final String tableType = table.getTableType();
			// Only the first unknown table whose name matches the type is searched.
			for (TableCollection<AcUnknownTable> t : unknownTables)
				if (t.getName().equals(tableType)) {
					return t.removeTable(table);
				}
		}
		return false;
	}

	// ----------

	public TableCollection<AcVPort> getTableVPORT() {
		return tableVPORT;
	}

	public TableCollection<AcLineType> getTableLTYPE() {
		return tableLTYPE;
	}

	public TableCollection<AcLayer> getTableLAYER() {
		return tableLAYER;
	}

	public TableCollection<AcTextStyle> getTableSTYLE() {
		return tableSTYLE;
	}

	public TableCollection<AcView> getTableVIEW() {
		return tableVIEW;
	}

	public TableCollection<AcUCS> getTableUCS() {
		return tableUCS;
	}

	public TableCollection<AcAppId> getTableAPPID() {
		return tableAPPID;
	}

	public TableCollection<AcDimStyle> getTableDIMSTYLE() {
		return tableDIMSTYLE;
	}

	@Nullable
	public TableCollection<AcBlockRecord> getTableBLOCK_RECORD() {
		return tableBLOCK_RECORD;
	}


	public Collection<AcTables.TableCollection<AcUnknownTable>> getUnknownTables() {
		return unknownTables;
	}

	@Override
	public void prepareWrite(final @NotNull WritePreparator preparator) {
		// Standard tables are prepared and written in the order of the tables list, followed by
		// the unknown tables.
		for (TableCollection<?> tableCollection : tables) {
			tableCollection.prepareWrite(preparator);
		}

		if (unknownTables != null)
			for (TableCollection<?> unknownTable : unknownTables) {
				unknownTable.prepareWrite(preparator);
			}
	}

	@Override
	public void write(final @NotNull ExtendedDxfWriter writer) throws AcException {
		// write section 2 TABLES
		super.writePreamble(writer);

		// Write each table
		for (TableCollection<?> tableCollection : tables) {
			tableCollection.write(writer);
		}

		if (unknownTables != null)
			for (TableCollection<?> unknownTable : unknownTables) {
				unknownTable.write(writer);
			}

		// end section
		writeEndsec(writer);
	}

	@Override
	@NotNull
	AcSection createBasicClone(@NotNull Drawing targetDrawing, @NotNull CloneContext ignored) {
		// Tables are not created here, they are copied in deepCopyFrom()
		return new AcTables(targetDrawing, false);
	}

	@Override
	void deepCopyFrom(@NotNull AcSection o, @NotNull CloneContext context) {
		// Source tables are cloned in the fixed order below and appended to tables. The clone
		// therefore writes them in this order even when the source listed them in file order.
		super.deepCopyFrom(o, context);
		// Section data will be cloned here
		final AcTables sat = (AcTables) o;
		{
			if (sat.tableVPORT != null) {
				tableVPORT = sat.tableVPORT.getDeepClone(context);
				tables.add(tableVPORT);
			}
		}
		{
			if (sat.tableLTYPE != null) {
				tableLTYPE = sat.tableLTYPE.getDeepClone(context);
				tables.add(tableLTYPE);
			}
		}
		{
			if (sat.tableLAYER != null) {
				tableLAYER = sat.tableLAYER.getDeepClone(context);
				tables.add(tableLAYER);
			}
		}
		{
			if (sat.tableSTYLE != null) {
				tableSTYLE = sat.tableSTYLE.getDeepClone(context);
				tables.add(tableSTYLE);
			}
		}
		{
			if (sat.tableVIEW != null) {
				tableVIEW = sat.tableVIEW.getDeepClone(context);
				tables.add(tableVIEW);
			}
		}
		{
			if (sat.tableUCS != null) {
				tableUCS = sat.tableUCS.getDeepClone(context);
				tables.add(tableUCS);
			}
		}
		{
			if (sat.tableAPPID != null) {
				tableAPPID = sat.tableAPPID.getDeepClone(context);
				tables.add(tableAPPID);
			}
		}
		{
			if (sat.tableDIMSTYLE != null) {
				tableDIMSTYLE = sat.tableDIMSTYLE.getDeepClone(context);
				tables.add(tableDIMSTYLE);
			}
		}
		{
			if (sat.tableBLOCK_RECORD != null) {
				tableBLOCK_RECORD = sat.tableBLOCK_RECORD.getDeepClone(context);
				tables.add(tableBLOCK_RECORD);
			}
		}
		{
			if (sat.unknownTables != null) {
				// Unknown tables are cloned in their original order.
				unknownTables = new ArrayList<>(sat.unknownTables.size());
				for (TableCollection<AcUnknownTable> table : sat.unknownTables) {
					unknownTables.add(table.createDeepClone(context));
				}
			}
		}
	}

	// ----------
	// Delegator methods for tables
	// ----------
	public Collection<TableCollection<?>> getTables() {
		// Builds a new list on each call, with standard tables first, then unknown ones. Changes
		// to it do not affect this section.
		List<TableCollection<?>> result = new LinkedList<>(this.tables);
		if (unknownTables != null) result.addAll(unknownTables);
		return result;
	}

	@Override
	void attach(@NotNull Collection<Runnable> collection) {
		super.attach(collection);
		for (TableCollection<?> tableCollection : tables) {
			tableCollection.activate();
		}
		if (unknownTables != null) {
			for (TableCollection<?> unknownTable : unknownTables) {
				unknownTable.activate();
			}
		}
	}

	public void connectToRoot(@NotNull Drawing drawing) {
		for (TableCollection<?> tableCollection : tables) {
			tableCollection.connectToRoot(drawing);
		}
	}

	/**
	 * Holds the entries of one table, both as a list in insertion order and as a name map where
	 * several entries may share a name. Each entry refers to the table through its owner handle.
	 */
	public static class TableCollection<T extends AcTableEntry<?>> extends AcHandledObject<TableCollection<T>>
			implements AcObjectCollectionListener<T>, Iterable<T> {
		public static final String DXF_RECORD_NAME = "TABLE";
		public static final String AUTOCAD_CLASS_NAME = "AcDbSymbolTable";
		public static final String AUTOCAD_CLASS_DIMSTYLE_TABLE = "AcDbDimStyleTable";

		/**
		 * This order is the creation order of standard tables in a new section and so their
		 * default write order.
		 */
		static final Indexable<TableInitializer<?>> INITIALIZERS = Indexable.viewArray(new TableInitializer[]{
				VPORT_TABLE_INITIALIZER,
				LTYPE_TABLE_INITIALIZER,
				LAYER_TABLE_INITIALIZER,
				STYLE_TABLE_INITIALIZER,
				VIEW_TABLE_INITIALIZER,
				UCS_TABLE_INITIALIZER,
				APPID_TABLE_INITIALIZER,
				DIMSTYLE_TABLE_INITIALIZER,
				BLOCK_RECORD_TABLE_INITIALIZER
		});

		public static final Dict<String, TableInitializer<?>> DEFAULT_TABLE_VALUES;

		static {
			Map<String, TableInitializer<?>> map = new LinkedHashMap<>();
			for (TableInitializer<?> initializer : INITIALIZERS) {
				map.put(initializer.getName(), initializer);
			}
			DEFAULT_TABLE_VALUES = new Dict.Base<String, TableInitializer<?>>() {
				@Override
				@Nullable
				public TableInitializer<?> get(String key) {
					// Keys are upper-cased, so lookups ignore case and "layer" finds the LAYER
					// initializer. A null key finds nothing.
					return map.get(key != null ? key.toUpperCase() : null);
				}

				@Override
				@NotNull
				public Countable<Dict.Entry<String, TableInitializer<?>>> entries() {
					return Countable.viewCollection(map.entrySet(), Dict.Entry::viewMapEntry);
				}
			};
		}

		private String name;
		private final KeywordMapping<List<T>> nameMap = new KeywordMapping<>();
		private final AcObjectCollection<T> list;
		/**
		 * This stays null until a 71 or 340 group is read, a clone copies it, or
		 * requireDimStyleHandles is called.
		 */
		private List<AcHandle> dimstyleHandles = null;

		// Listens for element name changes and moves them in the nameMap
		private final PropertyChangeListener nameChangeListener = evt -> {
			final List<T> oldList = nameMap.get((String) evt.getOldValue());
			if (oldList != null) {
				T theElement = null;

				for (ListIterator<T> it = oldList.listIterator(); it.hasNext(); ) {
					T elem = it.next();
					if (elem == evt.getSource()) {
						// has to be SAME instance
						it.remove();
						theElement = elem;
						break;
					}
				}

				if (theElement != null) {
					if (oldList.isEmpty()) {
						nameMap.remove((String) evt.getOldValue());
					}
					List<T> newList = nameMap.get((String) evt.getNewValue());
					if (newList == null) {
						newList = new LinkedList<>();
						nameMap.put((String) evt.getNewValue(), newList);
					}
					newList.add(theElement);
				}
			}
		};

		/**
		 * Constructor.
		 *
		 * @param drawing the drawing.
		 * @param name    the table name.
		 * @param handleValue a suggested handle.
		 */
		TableCollection(@NotNull Drawing drawing, @NotNull String name, long handleValue) {
			super(drawing);
			this.name = name;
			this.list = new AcObjectCollection<>(drawing);
			if (handleValue != 0L) {
				// A handle value of 0 keeps the handle set up by the superclass.
				getHandle().setValue(handleValue);
			}
			// The listener sets or clears the owner handle of added and removed entries.
			list.addObjectCollectionListener(this);
		}

		@Override
		protected void deepCopyFrom(@NotNull AcHandledObject<?> o, @NotNull CloneContext context) {
			// Handle of source table will be cloned here
			super.deepCopyFrom(o, context);
			@SuppressWarnings("unchecked") final TableCollection<T> other = (TableCollection<T>) o;
			// Members of source table will be cloned here
			name = other.name;

			// Each source handle gets a null placeholder at its own index, which the clone
			// listener fills with the cloned target. Once cloning has finished, placeholders still
			// null are dropped. For example, [a, b, c] with b not cloned ends as [a', c'].
			if (other.dimstyleHandles != null) {
				dimstyleHandles = new ArrayList<>(other.dimstyleHandles.size());
				for (AcHandle tgt : other.dimstyleHandles) {
					// The index is taken before the placeholder is added, so each listener fills
					// its own slot.
					final int target = dimstyleHandles.size();
					dimstyleHandles.add(null);
					context.addCloneListener(tgt, CloneContext.CloneCreation.SharedCreate, (oldTarget, newTarget) -> {
						@SuppressWarnings("unused")
						AcHandle oldTgt = dimstyleHandles.set(target, newTarget);
					});
					// drop the handles which were not cloned
					context.addFinishedCloningListener(getHandle(), (oldObj, newObj, ctxt) -> {
						for (Iterator<AcHandle> it = dimstyleHandles.iterator(); it.hasNext(); ) {
							AcHandle h = it.next();
							if (h == null) it.remove();
						}
					});
				}
			}
			// Entries are deep cloned and added through addTable, so the name map and rename
			// listener are set up too.
			for (T entry : other.list) {
				@SuppressWarnings("unchecked")
				final T cloned = (T) entry.createDeepClone(context);
				addTable(cloned);
			}
		}

		@Override
		protected void collectReferences(@NotNull HandleCollector collector) {
			super.collectReferences(collector);

			collector.addHandles(this.dimstyleHandles);
			collector.addObjects(this.list);
		}

		@Override
		@Nullable
		public TableCollection<T> getSameObject(@NotNull Drawing targetDrawing) {
			// Matches by table name, unknown tables included.
			for (TableCollection<?> table : targetDrawing.getTables().getTables()) {
				if (table.getName().equals(this.name)) {
					// table names are unique in a drawing
					@SuppressWarnings("unchecked")
					final TableCollection<T> ret = (TableCollection<T>) table;

					return ret;
				}
			}

			return null;
		}

		/**
		 * Create a new empty copy of this table.
		 *
		 * @param d the drawing for the table.
		 * @return the new table.
		 */
		@NotNull
		@Override
		protected TableCollection<T> create(@NotNull Drawing d) {
			// The copy keeps this table's handle value.
			return new TableCollection<>(d, this.name, getHandle().getValue());
		}

		@Override
		protected boolean needsClassRegister(@NotNull AcVersion version) {
			// Don't handle them as classes
			return false;
		}

		// -------------
		// Table specific code
		// -------------

		/**
		 * Ask whether this table contains an entry with the given name.
		 *
		 * @param name the name of an entry.
		 * @return <code>true</code> iff contained in this table.
		 */
		public boolean containsKey(@NotNull String name) {
			return nameMap.containsKey(name);
		}

		/**
		 * Adds a new table entry.<br>
		 * The new element is added to the name mapping and to the list of entries,
		 * unless it is already contained.
		 *
		 * @param entry the entry to add.
		 */
		void addTable(@NotNull T entry) {
			// Entries are kept per name. An entry already in its name list (by equals) is ignored,
			// while a different entry with the same name is appended.
			List<T> list = nameMap.get(entry.getName());
			if (list == null) {
				list = new LinkedList<>();
				nameMap.put(entry.getName(), list);
			} else if (list.contains(entry)) {
				// Already added
				return;
			}
			list.add(entry);
			this.list.addObject(entry);

			// This listener keeps the name map in step when the entry is renamed later.
			entry.getPropertyChangeSupport().addPropertyChangeListener("ac.namedObject.name", nameChangeListener);
		}

		/**
		 * Removes all entries with the given name.
		 *
		 * @param tableName name of the entries
		 * @return the removed entries, or <code>null</code> if there was no entry with the given name
		 */
		@Nullable
		List<T> removeTable(@NotNull String tableName) {
			// Removes every entry with that name and detaches each one from this table.
			List<T> elements = this.nameMap.remove(tableName);
			if (elements != null) {
				for (T ae : elements) {
					this.list.removeObject(ae);
					ae.setSoftHandleToOwnerObject(null);
					ae.getPropertyChangeSupport().removePropertyChangeListener("ac.namedObject.name", nameChangeListener);
				}
				return elements;
			}
			return null;
		}

		/**
		 * Removes the specified entry.
		 *
		 * @param entry instance to remove.
		 * @return Whether the entry was removed.
		 */
		boolean removeTable(final @NotNull T entry) {
			List<T> elements = this.nameMap.get(entry.getName());
			// Returns false without changes if the entry is not listed under its current name.
			if ((elements != null) && elements.remove(entry)) {
				if (elements.isEmpty()) {
					this.nameMap.remove(entry.getName());
				}
				this.list.removeObject(entry);
				entry.setSoftHandleToOwnerObject(null);
				entry.getPropertyChangeSupport().removePropertyChangeListener("ac.namedObject.name", nameChangeListener);
				return true;
			}
			return false;
		}


		// -------------
		// List
		// -------------
		/**
		 * Get the last table entry with the given name in the name map.
		 *
		 * @param name the name for the entry.
		 * @return <code>null</code> if there is no entry with the given name, the last one otherwise.
		 */
		@Nullable
		public T getTableEntry(@NotNull String name) {
			// When several entries share a name, the last one added is returned.
			return KeywordMapping.getLast(nameMap, name);
		}

		/**
		 * @param name the name of the entry.
		 * @return entry list or empty list, if not found.
		 */
		@NotNull
		public List<T> getTableEntries(final String name) {
			List<T> entries = this.nameMap.get(name);
			// The result is a read-only view of the live list, so it reflects later changes to
			// that name.
			return entries == null ? Collections.emptyList() : Collections.unmodifiableList(entries);
		}

		/**
		 * @return an unmodifiable list of the objects in this table.
		 */
		@NotNull
		public List<T> getTableEntries() {
			// This is a read-only view that follows later additions and removals.
			return Collections.unmodifiableList(list.objects);
		}

		/**
		 * Return an iterator over the entries.
		 *
		 * @return the iterator for the entries.
		 * @deprecated Renamed to {@link #iterator()}.
		 */
		@Deprecated
		@NotNull
		public Iterator<T> entries() {
			return iterator();
		}

		@Override
		@NotNull
		public Iterator<T> iterator() {
			return list.objects.iterator();
		}

		/**
		 * @return Iterator of the entry names <em>actual data</em>. <strong>do not modify</strong>
		 */
		@NotNull
		public Iterator<String> names() {
			return nameMap.keys().iterator();
		}

		/**
		 * @return the number of elements in this table.
		 */
		public int size() {
			return list.objects.size();
		}

		// ------ handles to DIMSTYLEs ------
		@Nullable
		public List<AcHandle> getDimStyleHandles() {
			return dimstyleHandles;
		}

		/**
		 * @return The list of dimension style handles (create, if missing).
		 */
		@NotNull
		public List<AcHandle> requireDimStyleHandles() {
			if (dimstyleHandles == null) dimstyleHandles = new LinkedList<>();
			return dimstyleHandles;
		}

		// ------ get copy of map of names to elements ------
		public KeywordMapping<List<T>> getNameMap() {
			return new KeywordMapping<>(nameMap);
		}

		// ------ section reader/writer ------

		@Override
		public void prepareWrite(@NotNull WritePreparator preparator) {
			// Entries are only prepared when the table is written for the drawing's version.
			super.prepareWrite(preparator);

			// Only if the table is known by the version
			if (isWritten()) {
				// Prepare Table Entries
				for (T entry : list) {
					entry.prepareWrite(preparator);
				}
			}
		}

		@Override
		public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
			// Tables introduced after the drawing's version are not written at all.
			if (!isWritten()) return;
			final boolean isR13 = getDrawing().isR13orNewer();
			if (size() > 0 || isR13) { // Table will always be written if we write R13
				writer.startWrite(this);
				writer.write(0, DXF_RECORD_NAME);
				writer.write(2, name);

				if (isR13) {
					writeHandles(writer);
					writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
				}
				// The count comes from the entry list, never from the 70 value read from file.
				writer.writeInt16(70, size());
				// From DXF 2000 on, the DIMSTYLE table also carries a subclass marker, a 71 count
				// and one 340 group per handle in dimstyleHandles. A missing list is written as
				// count 0.
				if (isR13 && ("DIMSTYLE".equals(name)) && getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
					writeSubclassMarker(writer, AUTOCAD_CLASS_DIMSTYLE_TABLE);
					if (dimstyleHandles != null) {
						writer.writeInt16(71, dimstyleHandles.size());
						for (AcHandle handle : dimstyleHandles) {
							writer.write(340, handle);
						}
					} else {
						writer.writeInt16(71, 0);
					}
				}
				for (T entry : list) {
					entry.write(writer);
				}

				// Closes the table with 0/ENDTAB.
				writer.write(GRP_ENDTAB);
			}
		}

		private boolean isWritten() {
			// This lookup ignores case.
			TableInitializer<?> initializer = DEFAULT_TABLE_VALUES.get(name);
			if (initializer == null) {
				// unknown tables are always written
				return true;
			}
			// For example, BLOCK_RECORD is written only for R13 and newer, while the other
			// standard tables are written for every version.
			return getVersion().isSameOrNewer(initializer.getInitialDxfVersion());
		}

		// --------- implement abstract members --------------
		@Override
		@NotNull
		public String getDxfRecordName() {
			return DXF_RECORD_NAME;
		}

		@Override
		@NotNull
		public String getMainAutocadClassName() {
			return AUTOCAD_CLASS_NAME;
		}

		@Override
		public boolean setGroup(short gc, double value, @NotNull DxfReadState data) {
			return super.setGroup(gc, value, data);
		}


		@Override
		public boolean setGroup(short gc, @NotNull String value, @NotNull DxfReadState data) {
			switch (gc) {
				case 340: {
					// A handle of 0 is skipped. Other handles are appended when the resolver runs,
					// so the list order follows resolution order.
					Long h = AcHandle.parseHandle(value);
					if (h != 0L) {
						data.getHandle(h); // ensure handle
						if (dimstyleHandles == null) dimstyleHandles = new LinkedList<>();
						data.addHandleResolver(h, handle -> dimstyleHandles.add(handle));
					}
				}
				// The group counts as handled even when it held 0.
				return true;

				default:
					return super.setGroup(gc, value, data);
			}
		}

		@Override
		public boolean setGroup(short gc, short value, @NotNull DxfReadState data) {
			switch (gc) {
				// The count is recomputed from the entries on write.
				case 70:
					// IGNORE
					return true;

				case 71:
					// Creates a list of handles to DIMSTYLEs
					if (value > 0) {
						// A positive 71 value replaces any list built so far, so it has to come
						// before its 340 groups. A value of 0 or less keeps the current list.
						dimstyleHandles = new ArrayList<>(value);
					}
					return true;

				default:
					return super.setGroup(gc, value, data);
			}
		}

		@Override
		public boolean setGroup(short gc, int value, @NotNull DxfReadState data) {
			return super.setGroup(gc, value, data);
		}

		@Override
		public boolean setGroup(short gc, @NotNull byte[] value, @NotNull DxfReadState data) {
			return super.setGroup(gc, value, data);
		}

		@Override
		public boolean finishRead(@NotNull DxfReadState data) {
			// Sub table entries need to be finished too
			for (T entry : list) {
				// Every entry is finished, and the result is always true.
				entry.finishRead(data);
			}
			return true;
		}

		/**
		 * @return the name of this table.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Clone this table into the given drawing. If the target drawing already has a table
		 * with the same name, only the entries are cloned, otherwise the table is added
		 * to the unknown tables of the target drawing.
		 *
		 * @param context       the clone context.
		 * @param targetDrawing the drawing for the table elements.
		 * @return the registered clone.
		 */
		@Override
		protected TableCollection<T> createAndRegisterDeepClone(@NotNull CloneContext context, @NotNull Drawing targetDrawing) {
			// Looks first among the standard tables by exact name, then among the unknown ones,
			// where the last match is used.
			TableCollection<?> ttable = null;
			for (TableCollection<?> table : targetDrawing.getTables().getTables()) {
				if (table.getName().equals(this.name)) {
					ttable = table;
					break;
				}
			}

			if (ttable == null && targetDrawing.getTables().getUnknownTables() != null) {
				// check the unknown tables
				for (TableCollection<?> utable : targetDrawing.getTables().getUnknownTables()) {
					if (utable.getName().equals(this.name)) {
						ttable = utable;
					}
				}
			}

			if (ttable == null) {
				// If the target lacks the table, a full clone joins its unknown tables. Otherwise
				// only the entries are cloned into the existing table.
				final AcTables targetTables = targetDrawing.getTables();
				if (targetTables.unknownTables == null) {
					targetTables.unknownTables = new LinkedList<>();
				}
				targetTables.unknownTables.add((TableCollection<AcUnknownTable>) getDeepClone(context));
			} else {
				// clone table entries
				for (AcTableEntry<?> table : list) {
					table.createAndRegisterDeepClone(context, targetDrawing);
				}
			}

			// Return registered object
			return context.getRegisteredClone(this);
		}


		// ----------------- properties -------------

		@Override
		public void collectProperties(@NotNull Consumer<PropertyInfo> data) {
			super.collectProperties(data);
			data.accept(ObjectPropertyInfo.get("infTableName", this.name, 2));
		}

		@Override
		protected void onActivation() {
			// The listener is registered again because onDeactivation removes it. All entries get
			// this table as owner.
			super.onActivation();
			list.attach();
			list.addObjectCollectionListener(this);

			// Set this table as owner of all elements in the list
			final AcHandle owner = getHandle();
			for (T elem : list) {
				elem.setSoftHandleToOwnerObject(owner);
			}
		}

		@Override
		protected void onDeactivation() {
			// While the table is inactive its entries have no owner handle.
			list.removeObjectCollectionListener(this);
			for (T elem : list) {
				elem.setSoftHandleToOwnerObject(null);
			}
			list.detach();
			super.onDeactivation();
		}

		@Override
		public void objectAdded(@NotNull AcObjectSet<? extends T> tables, @NotNull T addedTable) {
			addedTable.setSoftHandleToOwnerObject(getHandle());
		}

		@Override
		public void objectRemoved(@NotNull AcObjectSet<? extends T> tables, @NotNull T removedTable) {
			removedTable.setSoftHandleToOwnerObject(null);
		}

		@Override
		public void objectReplaced(@NotNull AcObjectSet<? extends T> tables, @NotNull T oldTable, @NotNull T newTable) {
			oldTable.setSoftHandleToOwnerObject(null);
			newTable.setSoftHandleToOwnerObject(getHandle());
		}

		// ----------------- delegators -------------
		public void addObjectCollectionListener(@NotNull AcObjectCollectionListener<? super T> listener) {
			list.addObjectCollectionListener(listener);
		}

		public boolean removeObjectCollectionListener(@NotNull AcObjectCollectionListener<? super T> listener) {
			return list.removeObjectCollectionListener(listener);
		}

		public boolean removeObjectCollectionListenerByMarker(final @NotNull Object marker) {
			return list.removeObjectCollectionListenerByMarker(marker);
		}

		@NotNull
		@Override
		public Object getMarker() {
			return this;
		}

		/**
		 * @return a short description of this table.
		 */
		@Override
		public String toString() {
			return String.format("TABLE %s", this.name);
		}

		// ------------- Emptiness -------------------------
		@NotNull
		@Override
		public MissingSeverity getMissingSeverity() {
			return MissingSeverity.Substantial;
		}

		// ----------------- Privacy Leak -------------
		@NotNull
		@Override
		public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
			// NOT sure about the name, it might be the table name, not the objects
			return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
		}

		@NotNull
		@Override
		public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
			return PrivacyLeakFlags.ALL;
		}

		/**
		 * Connect all entries to the given drawing.
		 *
		 * @param target the new file.
		 */
		void connectToRoot(@NotNull Drawing target) {
			for (T entry : list) {
				entry.connectToRoot(target);
			}
		}

		// ----------------------------------- inner classes -----------------------------------
		// Initializer
		public abstract static class TableInitializer<T extends AcTableEntry<T>> {
			@NotNull
			protected final String name;
			protected final long standardHandleValue;
			@NotNull
			protected final AcVersion initialDxfVersion;

			/**
			 * The default first version means the table exists in every version.
			 */
			TableInitializer(@NotNull String name, long standardHandleValue) {
				this(name, standardHandleValue, AcVersion.VERSION_PREHISTORIC);
			}

			TableInitializer(@NotNull String name, long standardHandleValue, @NotNull AcVersion initialDxfVersion) {
				super();
				this.name = name;
				this.standardHandleValue = standardHandleValue;
				this.initialDxfVersion = initialDxfVersion;
			}

			@NotNull
			private TableCollection<T> makeAndSet(@NotNull AcTables tables) {
				return makeAndSet(tables, standardHandleValue);
			}

			@NotNull
			protected final TableCollection<T> makeAndSet(@NotNull AcTables tables, long handleValue) {
				// A handle value of 0 means "none given" and falls back to the standard handle.
				// For example, LAYER with 0 gets handle 2, and with 0x1F gets 0x1F.
				// makeAndSetInternally also stores the table in its AcTables field.
				TableCollection<T> table = makeAndSetInternally(tables, handleValue != 0L ? handleValue : standardHandleValue);
				// Every call appends to the tables list, whose order is the write order. The
				// createXxxTable methods and finishRead only call this while the table is missing.
				tables.tables.add(table);
				return table;
			}

			@NotNull
			abstract protected TableCollection<T> makeAndSetInternally(@NotNull AcTables tables, long handleValue);

			@NotNull
			public String getName() {
				return name;
			}

			public long getHandleValue() {
				return standardHandleValue;
			}

			@NotNull
			public AcVersion getInitialDxfVersion() {
				return initialDxfVersion;
			}

			public boolean isUsedFor(final @NotNull AcVersion version) {
				// True when the version is the same as or newer than the table's first version.
				return version.isSameOrNewer(this.initialDxfVersion);
			}
		}
	} // end class *TABLE
}
