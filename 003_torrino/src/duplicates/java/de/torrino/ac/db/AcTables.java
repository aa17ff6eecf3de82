package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The TABLES section of a drawing.
 */
@SuppressWarnings("WeakerAccess")  // Public API
public final class AcTables
        extends AcSection
        implements AcTableEntryCollector {

    //--- Constants -------------------------------------------------

    /** Value of DXF TABLE section end */
    public static final String ENDTAB = "ENDTAB";

    /** ENDTAB as a group object */
    private final static DxfGroup GRP_ENDTAB = new DxfKeywordGroup((short) 0, ENDTAB);

    /**
     * XDICTIONARY key for layer states.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String LAYERS_XDICT_KEY_LAYER_STATES = "ACAD_LAYERSTATES";

    // EMPTY TABLE to save memory
    private static final AcDimStyle[] EMPTY_DIM_STYLE_ARRAY = new AcDimStyle[0];
    private static final AcTextStyle[] EMPTY_TEXT_STYLE_ARRAY = new AcTextStyle[0];
    private static final AcLayer[] EMPTY_LAYER_ARRAY = new AcLayer[0];
    private static final AcLineType[] EMPTY_LINE_TYPE_ARRAY = new AcLineType[0];
    private static final AcView[] EMPTY_VIEW_ARRAY = new AcView[0];
    private static final AcVPort[] EMPTY_VPORT_ARRAY = new AcVPort[0];
    private static final AcUCS[] EMPTY_UCS_ARRAY = new AcUCS[0];
    private static final AcAppId[] EMPTY_APPID_ARRAY = new AcAppId[0];
    private static final AcBlockRecord[] EMPTY_BLOCK_RECORD_ARRAY = new AcBlockRecord[0];

    /** Section name */
    public final static String SECTION_NAME = "TABLES";

    /** {@code i18n} tag for no delete of built-in tables */
    public static final String I18N_TAG_ERROR_STANDARD_DELETE = "TABLES.STANDARD.REMOVE";

    //--- Static methods ---------------------------------------------

    /**
     * Creates and adds a TABLES section to a drawing.
     *
     * @param drawing the drawing to change
     * @return the newly generated TABLES section
     */
    @NotNull
    static AcTables addDefaultTablesSection(@NotNull Drawing drawing) {
        AcTables answer = new AcTables(drawing);
        AcDbBridge.BRIDGE.addSection(drawing, SECTION_NAME, answer);
        // The order matters. Line types come first, so layer 0 and later entries can find
        // Continuous, and AcTables must already be added to the drawing before entries register.
        answer.createStandardLineTypes();
        answer.createLayer0();
        answer.createStyleStd();
        answer.createStandardDimStyle();

        // The active viewport and the standard application IDs are created only for R13+ drawings.
        // The viewport is skipped when the drawing was read from DWG.
        if (drawing.isR13orNewer()) {
            if (drawing.getReadFormat() != FileFormat.Dwg) {
                AcVPort vport = new AcVPort("*Active", drawing);
                vport.getHandle().setValue(0xEA);
                vport.setUpperRightCorner(new Point2D(1, 1));
                vport.setViewCenter(new Point2D(50, 50));
                vport.setSnapSpacing(new Vector2D(10, 10));
                vport.setGridSpacing(new Vector2D(10, 10));
                vport.setViewDirection(new Vector3D(0, 0, 1));
                vport.setViewTarget(new Point3D());
                vport.setViewHeight(100);
                vport.setAspectRatio(1);
                answer.addTableEntry(vport);
            }

            AcAppId acad = new AcAppId("ACAD", drawing);
            acad.getHandle().setValue(0x12);
            answer.addTableEntry(acad);
            AcAppId acad_psext = new AcAppId("ACAD_PSEXT", drawing);
            acad_psext.getHandle().setValue(0x9E);
            answer.addTableEntry(acad_psext);
            AcAppId acad_mleaderver = new AcAppId("ACAD_MLEADERVER", drawing);
            acad_mleaderver.getHandle().setValue(0x165);
            answer.addTableEntry(acad_mleaderver);
        }

        return answer;
    }

    //--- Members ----------------------------------------------------

    // Table entries
    @SuppressWarnings("NotNullFieldNotInitialized")
    protected TableCollection<AcVPort> tableVPORT;
    @SuppressWarnings("NotNullFieldNotInitialized")
    protected TableCollection<AcLineType> tableLTYPE;
    @SuppressWarnings("NotNullFieldNotInitialized")
    protected TableCollection<AcLayer> tableLAYER;
    @SuppressWarnings("NotNullFieldNotInitialized")
    protected TableCollection<AcTextStyle> tableSTYLE;
    @SuppressWarnings("NotNullFieldNotInitialized")
    protected TableCollection<AcView> tableVIEW;
    @SuppressWarnings("NotNullFieldNotInitialized")
    protected TableCollection<AcUCS> tableUCS;
    @SuppressWarnings("NotNullFieldNotInitialized")
    protected TableCollection<AcAppId> tableAPPID;
    @SuppressWarnings("NotNullFieldNotInitialized")
    protected TableCollection<AcDimStyle> tableDIMSTYLE;
    @SuppressWarnings("NotNullFieldNotInitialized")
    protected TableCollection<AcBlockRecord> tableBLOCK_RECORD;

    // List of the known tables for easier read
    protected final List<TableCollection<?>> tables = new ArrayList<>(9);

    // Values for unknown tables.
    protected Collection<TableCollection<AcUnknownTable>> unknownTables = null;

    //--- Constructors -----------------------------------------------

    private AcTables(@NotNull Drawing drawing, boolean generateTables) {
        super(drawing, SECTION_NAME);
        // Every typed field is always set, even when generateTables is false. In that case the
        // tables list stays empty and no handles are registered, because deepCopyFrom replaces the
        // fields and fills the list.
        for (TableCollection.TableInitializer ini : TableCollection.INITIALIZERS) {
            TableCollection<?> table = ini.makeAndSet(this);
            if (generateTables) {
                tables.add(table);
                AcDbBridge.BRIDGE.registerHandle(table);
            }
        }
    }

    AcTables(@NotNull Drawing drawing) {
        this(drawing, true);
    }

    //--- Getter/Setter ----------------------------------------------

    /**
     * Tries to get a viewport with a given name.
     *
     * @param name the name of the viewport to look for
     * @return the found viewport, or {@code null} if no such viewport exists
     */
    @Nullable
    public AcVPort getViewport(@NotNull String name) {
        return tableVPORT.getTableEntry(name);
    }

    /**
     * Creates a new viewport with a given name.
     *
     * @param name the name of the desired viewport
     * @param mode flag handed to the name clash resolver
     * @return the newly created viewport
     */
    public AcVPort createViewport(@NotNull String name, boolean mode) {
        Drawing drawing = getDrawing();
        AcVPort vport = new AcVPort(name, drawing);
        // Unlike the other create methods, the mode flag is passed to the clash resolver.
        drawing.getNameClashResolver().resolve(vport, mode);
        vport.register();
        return vport;
    }

    /**
     * Makes sure that a viewport exists with the given name.
     *
     * @param name the name of the desired viewport
     * @return an existing or newly created viewport.
     */
    @NotNull
    public AcVPort requireViewport(@NotNull String name) {
        AcVPort vport = getViewport(name);
        if (vport == null) {
            Debug.message("Requiring new VPORT '%0'", name);
            vport = new AcVPort(name, getDrawing());
            vport.register();
        }
        return vport;
    }

    /**
     * Returns a list of viewports with a given name.
     *
     * @param name the name to look for
     * @return the found viewports
     */
    public List<AcVPort> getViewports(@NotNull String name) {
        return tableVPORT.getTableEntries(name);
    }

    /**
     * Removes a viewport from the table.
     *
     * @param port the viewport to be removed
     * @return {@code true} if the viewport was found and removed, {@code false} otherwise
     */
    public boolean removeViewport(@NotNull AcVPort port) {
        return tableVPORT.removeTable(port);
    }

    /**
     * Tries to get a line type with a given name.
     *
     * @param name the name of the line type to look for
     * @return the found line type, or {@code null} if no such line type exists
     */
    @Nullable
    public AcLineType getLineType(@Nullable String name) {
        // A null name is looked up as "Continuous". Any other name is upper-cased before lookup.
        return tableLTYPE.getTableEntry(name == null ? "Continuous" : name.toUpperCase());
    }

    /**
     * Creates a new line type with a given name.
     *
     * @param name the name of the desired line type
     * @return the newly created line type
     */
    @NotNull
    public AcLineType createLineType(@NotNull String name) {
        Drawing drawing = getDrawing();
        AcLineType lineType = new AcLineType(name, drawing);
        drawing.getNameClashResolver().resolve(lineType);
        lineType.register();
        return lineType;
    }

    /**
     * Makes sure that a line type exists with the given name.
     *
     * @param name the name of the desired line type
     * @return an existing or newly line type.
     */
    @NotNull
    public AcLineType requireLineType(@NotNull String name) {
        AcLineType lineType = tableLTYPE.getTableEntry(name);
        if (lineType == null) {
            Debug.message("Requiring new LTYPE '%0'", name);
            lineType = new AcLineType(name, getDrawing());
            lineType.register();
        }
        return lineType;
    }

    /**
     * Removes a line type from the table.
     *
     * @param lineType the line type to be removed
     * @return {@code true} if the line type was found and removed, {@code false} otherwise
     * @throws AcRuntimeException if the line type is a standard line type
     */
    public boolean removeLineType(@NotNull AcLineType lineType) {
        if (lineType.isSpecial()) {
            throw new AcRuntimeException(I18N_TAG_ERROR_STANDARD_DELETE, lineType.getTableType(), lineType.getName());
        }
        return tableLTYPE.removeTable(lineType);
    }

    /**
     * Tries to get a layer with a given name.
     *
     * @param name the name of the layer to look for
     * @return the found layer, or {@code null} if no such layer exists or name is {@code null}
     * @see #requireLayer(String)
     * @see #createLayer(String) 
     */
    @Nullable
    public AcLayer getLayer(@Nullable String name) {
        // A null name returns null without a lookup.
        return name != null ? tableLAYER.getTableEntry(name) : null;
    }

    /**
     * Creates a new layer with a given name and adds it to this table.
     *
     * @param name the name of the desired layer
     * @return the newly created layer
     * @see #requireLayer(String)
     */
    @NotNull
    public AcLayer createLayer(@NotNull String name) {
        Drawing drawing = getDrawing();
        AcLayer answer = new AcLayer(name, drawing);
        drawing.getNameClashResolver().resolve(answer);
        answer.register();
        return answer;
    }

    /**
     * Makes sure that a layer exists with the given name
     * and adds it to this table.
     *
     * @param name the name of the desired layer
     * @return an existing or newly created layer.
     * @see #getLayer(String)
     * @see #createLayer(String)
     */
    @NotNull
    public AcLayer requireLayer(@NotNull String name) {
        AcLayer answer = tableLAYER.getTableEntry(name);
        if (answer == null) {
            Debug.message("Requiring new LAYER '%0'", name);
            answer = new AcLayer(name, getDrawing());
            answer.register();
        }
        return answer;
    }

    /**
     * Removes a layer from the table.
     *
     * @param layer the layer to be removed
     * @return {@code true} if the layer was found and removed, {@code false} otherwise
     * @throws AcRuntimeException if the layer is layer "0"
     */
    public boolean removeLayer(@NotNull AcLayer layer) {
        if (layer.isLayer0()) {
            throw new AcRuntimeException(I18N_TAG_ERROR_STANDARD_DELETE, layer.getTableType(), layer.getName());
        }
        return tableLAYER.removeTable(layer);
    }

    /**
     * Tries to get a text style with a given name.
     * Always uses the {@link TableCollection} lookup function to perform the search.
     *
     * @param name the name of the text style to look for
     * @return the found text style, or {@code null} if no such text style exists
     */
    @Nullable
    public AcTextStyle getTextStyle(@NotNull String name) {
        return tableSTYLE.getTableEntry(name);
    }

    /**
     * Creates a new text style with a given name.
     *
     * @param name the name of the desired text style
     * @return the newly created text style
     */
    @NotNull
    public AcTextStyle createTextStyle(@NotNull String name) {
        Drawing drawing = getDrawing();
        AcTextStyle style = new AcTextStyle(name, drawing);
        drawing.getNameClashResolver().resolve(style);
        style.register();
        return style;
    }

    /**
     * Makes sure that a text style exists with the given name.<br>
     * The default text style ("Standard") is cloned.
     *
     * @param name the name of the desired text style.
     * @return an existing or newly created text style.
     * @see #getTextStyle(String)
     * @see #createTextStyle(String)
     */
    @NotNull
    public AcTextStyle requireTextStyle(@NotNull String name) {
        AcTextStyle style = tableSTYLE.getTableEntry(name);
        if (style == null) {
            Debug.message("Requiring new STYLE '%0'", name);
            // A new style clones "Standard" when it exists, so it inherits its settings, and it is
            // then renamed.
            AcTextStyle standard = getTextStyle("Standard");
            if (standard != null) {
                style = standard.getClone();
                style.setName(name);
            }
            else {
                style = new AcTextStyle(name, getDrawing());
            }
            style.register();
        }
        return style;
    }

    /**
     * Removes a text style from the table.
     *
     * @param style the style to be removed
     * @return {@code true} if the text style was found and removed, {@code false} otherwise
     * @throws AcRuntimeException if the text style is the standard text style
     */
    public boolean removeTextStyle(@NotNull AcTextStyle style) {
        if (style.isStandard()) {
            throw new AcRuntimeException(I18N_TAG_ERROR_STANDARD_DELETE, style.getTableType(), style.getName());
        }
        return tableSTYLE.removeTable(style);
    }

    /**
     * Tries to get a view with a given name.
     *
     * @param name the name of the view to look for
     * @return the found view, or {@code null} if no such view exists
     */
    @Nullable
    public AcView getView(@NotNull String name) {
        return tableVIEW.getTableEntry(name);
    }

    /**
     * Creates a new view with a given name.
     *
     * @param name the name of the desired view
     * @return the newly created view
     */
    @NotNull
    public AcView createView(@NotNull String name) {
        Drawing drawing = getDrawing();
        AcView view = new AcView(name, drawing);
        drawing.getNameClashResolver().resolve(view);
        view.register();
        return view;
    }

    /**
     * Makes sure that a view exists with the given name.
     *
     * @param name the name of the desired view
     * @return an existing or newly view.
     */
    @NotNull
    public AcView requireView(@NotNull String name) {
        AcView view = getView(name);
        if (view == null) {
            Debug.message("Requiring new VIEW '%0'", name);
            view = new AcView(name, getDrawing());
            view.register();
        }
        return view;
    }

    /**
     * Removes a view from the table.
     *
     * @param view the view to be removed
     * @return {@code true} if the view was found and removed, {@code false} otherwise
     */
    public boolean removeView(@NotNull AcView view) {
        return tableVIEW.removeTable(view);
    }

    /**
     * Tries to get a user coordinate system with a given name.
     *
     * @param name the name of the user coordinate system to look for
     * @return the found user coordinate system, or {@code null} if no such system exists
     */
    @Nullable
    public AcUCS getUserCoordinateSystem(@NotNull String name) {
        return tableUCS.getTableEntry(name);
    }

    /**
     * Creates a new user coordinate system with a given name.
     *
     * @param name the name of the desired user coordinate system
     * @return the newly created user coordinate system
     */
    @NotNull
    public AcUCS createUserCoordinateSystem(@NotNull String name) {
        Drawing drawing = getDrawing();
        AcUCS answer = new AcUCS(name, drawing);
        drawing.getNameClashResolver().resolve(answer);
        answer.register();
        return answer;
    }

    /**
     * Makes sure that a user coordinate system exists with the given name.
     *
     * @param name the name of the desired user coordinate system
     * @return an existing or newly user coordinate system.
     */
    @NotNull
    public AcUCS requireUserCoordinateSystem(@NotNull String name) {
        AcUCS ucs = getUserCoordinateSystem(name);
        if (ucs == null) {
            Debug.message("Requiring new UCS '%0'", name);
            ucs = new AcUCS(name, getDrawing());
            ucs.register();
        }
        return ucs;
    }

    /**
     * Removes a user coordinate system from the table.
     *
     * @param ucs the user coordinate system to be removed
     * @return {@code true} if the system was found and removed, {@code false} otherwise
     */
    public boolean removeUserCoordinateSystem(@NotNull AcUCS ucs) {
        return tableUCS.removeTable(ucs);
    }

    /**
     * Tries to get an ID for a given application.
     *
     * @param name the name of the desired application
     * @return the found application ID, or {@code null} if no such application ID exists
     */
    @Nullable
    public AcAppId getApplicationID(@NotNull String name) {
        return tableAPPID.getTableEntry(name);
    }

    /**
     * Creates a new application ID for a given application.
     *
     * @param name the name of the desired application
     * @return the newly created application ID
     */
    @NotNull
    public AcAppId createApplicationID(@NotNull String name) {
        Drawing drawing = getDrawing();
        AcAppId appId = new AcAppId(name, drawing);
        drawing.getNameClashResolver().resolve(appId);
        appId.register();
        return appId;
    }

    /**
     * Makes sure that an application ID exists for a given application.
     *
     * @param name the name of the desired application
     * @return an existing or newly created application ID.
     */
    @NotNull
    public AcAppId requireApplicationID(@NotNull String name) {
        AcAppId appid = getApplicationID(name);
        if (appid == null) {
            Debug.message("Requiring new APPID '%0'", name);
            appid = new AcAppId(name, getDrawing());
            appid.register();
        }
        return appid;
    }

    /**
     * Removes an {@linkplain AcAppId application ID} from the table and
     * cleans the extended entity data for all drawing objects.
     *
     * @param appId the application ID to be removed
     * @return {@code true} if the application ID was found and removed, {@code false} otherwise
     * @see #getApplicationIdTable()
     * @see Drawing#getHandledObjects()
     * @see AcHandledObject#getEED()
     * @see AcExtendedEntityData#clearAppid(String)
     */
    public boolean removeApplicationID(@NotNull AcAppId appId) {
        // Extended data for the application name is cleared only when the ID was actually removed.
        if (tableAPPID.removeTable(appId)) {
            String appName = appId.getName();
            Drawing drawing = getDrawing();
            for (AcHandledObject<?> obj : drawing.getHandledObjects()) {
                AcExtendedEntityData eed = obj.getEED();
                if (eed != null) {
                    eed.clearAppid(appName);
                }
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Tries to get a dimension style with a given name.
     * Always uses the {@link TableCollection} lookup function to perform the search.
     *
     * @param name the name of the dimension style to look for
     * @return the found dimension style, or {@code null} if no such dimension style exists
     */
    public AcDimStyle getDimensionStyle(@NotNull String name) {
        return tableDIMSTYLE.getTableEntry(name);
    }

    /**
     * Creates a new dimension style with a given name.
     *
     * @param name the name of the desired dimension style
     * @return the newly created dimension style
     */
    @NotNull
    public AcDimStyle createDimensionStyle(@NotNull String name) {
        Drawing drawing = getDrawing();
        AcDimStyle style = new AcDimStyle(name, drawing);
        drawing.getNameClashResolver().resolve(style);
        style.register();
        return style;
    }

    /**
     * Makes sure that a dimension style exists with the given name.
     *
     * @param name the name of the desired dimension style.
     * @return an existing or newly created dimension style.
     */
    @NotNull
    public AcDimStyle requireDimensionStyle(@NotNull String name) {
        AcDimStyle style = getDimensionStyle(name);
        if (style == null) {
            Debug.message("Requiring new DIMSTYLE '%0'", name);
            style = new AcDimStyle(name, getDrawing());
            style.register();
        }
        return style;
    }

    /**
     * Removes a dimension style from the table.
     *
     * @param style the style to be removed
     * @return {@code true} if the dimension style was found and removed, {@code false} otherwise
     */
    public boolean removeDimensionStyle(@NotNull AcDimStyle style) {
        return tableDIMSTYLE.removeTable(style);
    }

    //--- Private methods --------------------------------------------

    /**
     * Read this section from a DXF file.
     * Overrides the superclass method.
     *
     * @param reader the DXF reader
     * @throws AcException if something goes wrong
     */
    @Override
    void read(@NotNull DxfGroupAccess reader) throws AcException {
        String next;
        for (;;) {
            reader.read();
            next = reader.valToKeyword();
            // Each group 0 TABLE starts a table. Any other group ends the loop, and it must then
            // be ENDSEC.
            if (reader.getCode() == 0 && "TABLE".equals(next)) {
                // I guess this is a new table
                reader.read();
                String name = reader.valToKeyword();
                // The name must come directly as group 2. Otherwise reading fails.
                if (reader.getCode() == 2) {
                    TableCollection<?> table = null;
                    // There is no break, so if names repeated the last match would win. A null
                    // table means an unknown type, and its header groups are dropped.
                    for (TableCollection<?> entry : tables) {
                        if (name.equals(entry.getName())) {
                            table = entry;
                        }
                    }
                    // let's read the table header
                    for (;;) {
                        DxfGroup group = reader.readGroup();
                        // A positive group 70 count is dropped and header reading goes on. A zero
                        // or negative value ends the header.
                        if (reader.getCode() == 70) {
                            if (reader.valToInt16() > 0) {
                                // throw the group away
                            }
                            else {
                                // break table header loop
                                break;
                            }
                        }
                        else if (reader.getCode() == 0) {
                            // Group 0 marks the first entry or ENDTAB. It is pushed back so that
                            // readTables sees it.
                            reader.unread();
                            // break table header loop
                            break;
                        }
                        else {
                            if (table != null) {
                                group.readTo(reader.getReadState(), table);
                            }
                        }
                    }

                    // let's read the entries
                    reader.readTables(this);
                }
                else {
                    // this table has no readable name?
                    throw new AcException("err!eedNotSimple", reader.getCode());
                }
            }
            else break;
        }
        if (!"ENDSEC".equals(next)) {
            throw new AcException("err!UnexpectedGroup", reader.getCode());
        }
    }

    /**
     * Creates the standard layer "0".
     */
    @NotNull
    AcLayer createLayer0() {
        // The layer is created only if it is missing, so calling this again after reading keeps an
        // existing layer 0 and its handle.
        AcLayer layer0 = getLayer("0");
        if (layer0 == null) {
            layer0 = new AcLayer("0", getDrawing());
            layer0.getHandle().setValue(0x10);
            addTableEntry(layer0);
        }
        return layer0;
    }

    /**
     * Creates the standard line types.
     */
    void createStandardLineTypes() {
        // From R13 on, ByBlock and ByLayer exist with fixed handles. Before R13, only Continuous
        // is ensured.
        if (getDrawing().isR13orNewer()) {
            // An existing entry is reused, but its handle is still overwritten with the fixed
            // value.
            AcLineType byblock = requireLineType("ByBlock");
            byblock.getHandle().setValue(0x14);
            AcLineType bylayer = requireLineType("ByLayer");
            bylayer.getHandle().setValue(0x15);
            AcLineType continuous = requireLineType("Continuous");
            continuous.setDescription("Solid line");
            continuous.getHandle().setValue(0x16);
        }
        else {
            requireLineType("Continuous");
        }
    }

    /**
     * Creates the standard text style.
     */
    private void createStyleStd() {
        AcTextStyle stdStyle = getTextStyle("Standard");
        if (stdStyle == null) {
            stdStyle = new AcTextStyle("Standard", getDrawing());
            stdStyle.getHandle().setValue(0x11);
            stdStyle.setFontName(getDrawing().getSettings().getDefaultFont());
            addTableEntry(stdStyle);
            // finishRead is run on the fresh entry so that it is finished the same way as one read
            // from a file.
            stdStyle.finishRead(new DxfReadState(getDrawing()));
        }
    }

    /**
     * Creates the standard dimension style.
     */
    private void createStandardDimStyle() {
        AcDimStyle style = getDimensionStyle("STANDARD");
        if (style == null) {
            style = new AcDimStyle("STANDARD", getDrawing());
            style.getHandle().setValue(0x1B0);
            addTableEntry(style);
            style.finishRead(new DxfReadState(getDrawing()));
        }
    }

    /**
     * Called after the reading process has finished.
     * Generates standard entries.
     */
    @Override
    void finishRead() {
        // The standard entries are added only after the entries read from the file are finished,
        // and only where they are missing. No standard DIMSTYLE is added here.
        super.finishRead();
        // In case it is really missing...
        createStandardLineTypes();
        // In case it is really missing...
        createLayer0();
        // In case it is really missing...
        createStyleStd();
    }

    //--- "Public" methods -------------------------------------------

    /**
     * Adds an AutoCAD table entry to the section.
     * This method is required for internal processing and no other table entry type
     * can be added with this method.
     * @param obj  the table entry to be added
     */
    public void addTableEntry(AcTableEntry<?> obj) {
        obj.addToCollector(this);
    }

    /**
     * Removes an AutoCAD table entry from the table section<br>
     *
     * @param obj  the table entry to be removed
     * @return the found table entry or {@code null} if it does not exist
     * @deprecated Please use {@link #removeTableEntry(AcTableEntry)} instead.
     */
    @Deprecated
    AcTableEntry<?> removeTable(AcTableEntry<?> obj) {
        return removeTableEntry(obj);
    }

    /**
     * Removes an AutoCAD table entry from the table section<br>
     *
     * @param obj  the table entry to be removed
     * @return the table entry (if successfully removed) or {@code null} if it was already absent
     */
    AcTableEntry<?> removeTableEntry(AcTableEntry<?> obj) {
        // The object chooses the typed overload itself. The result is the object only when removal
        // really happened.
        return obj.removeFromCollector(this) ? obj : null;
    }

    /**
     * Gets a litst of available dimension styles.
     * Please be aware that this array is a copy of the internal table. It should
     * not be modified.
     *
     * @return the dimension style table
     */
    @SuppressWarnings("ToArrayCallWithZeroLengthArrayArgument")
    @NotNull
    public AcDimStyle[] getDimensionStyles() {
        return tableDIMSTYLE.getTableEntries().toArray(EMPTY_DIM_STYLE_ARRAY);
    }

    /**
     * Gets a litst of available text styles.
     * Please be aware that this array is a copy of the internal table. It should
     * not be modified.
     *
     * @return the text style table
     */
    @SuppressWarnings("ToArrayCallWithZeroLengthArrayArgument")
    @NotNull
    public AcTextStyle[] getTextStyles() {
        return tableSTYLE.getTableEntries().toArray(EMPTY_TEXT_STYLE_ARRAY);
    }

    /**
     * Gets a litst of available layers.
     * Please be aware that this array is a copy of the internal table. It should
     * not be modified.
     *
     * @return the layer table
     */
    @SuppressWarnings("ToArrayCallWithZeroLengthArrayArgument")
    @NotNull
    public AcLayer[] getLayers() {
        return tableLAYER.getTableEntries().toArray(EMPTY_LAYER_ARRAY);
    }

    /**
     * Gets a litst of available line types.
     * Please be aware that this array is a copy of the internal table. It should
     * not be modified.
     *
     * @return the line type table
     */
    @SuppressWarnings("ToArrayCallWithZeroLengthArrayArgument")
    @NotNull
    public AcLineType[] getLtypes() {
        return tableLTYPE.getTableEntries().toArray(EMPTY_LINE_TYPE_ARRAY);
    }

    /**
     * Gets a litst of available views.
     * Please be aware that this array is a copy of the internal table. It should
     * not be modified.
     *
     * @return the view table
     */
    @SuppressWarnings("ToArrayCallWithZeroLengthArrayArgument")
    @NotNull
    public AcView[] getViews() {
        return tableVIEW.getTableEntries().toArray(EMPTY_VIEW_ARRAY);
    }

    /**
     * Gets a litst of available viewports.
     * Please be aware that this array is a copy of the internal table. It should
     * not be modified.
     *
     * @return the viewport table
     */
    @SuppressWarnings("ToArrayCallWithZeroLengthArrayArgument")
    @NotNull
    public AcVPort[] getViewports() {
        return tableVPORT.getTableEntries().toArray(EMPTY_VPORT_ARRAY);
    }

    /**
     * Gets a litst of available user coordinate systems.
     * Please be aware that this array is a copy of the internal table. It should
     * not be modified.
     *
     * @return the user coordinate system table
     */
    @NotNull
    public AcUCS[] getUserCoordinateSystems() {
        return tableUCS.getTableEntries().toArray(EMPTY_UCS_ARRAY);
    }

    /**
     * Gets a litst of available applicationId definitions.
     * Please be aware that this array is a copy of the internal table. It should
     * not be modified.
     *
     * @return the applicationId definition table
     */
    @NotNull
    public AcAppId[] getAPPIDs() {
        return tableAPPID.getTableEntries().toArray(EMPTY_APPID_ARRAY);
    }

    /**
     * Gets a litst of available block headers.
     * Please be aware that this array is a copy of the internal table. It should
     * not be modified.
     *
     * @return the block header table
     */
    @NotNull
    public AcBlockRecord[] getBlockRecords() {
        return tableBLOCK_RECORD.getTableEntries().toArray(EMPTY_BLOCK_RECORD_ARRAY);
    }

    /**
     * Gets a block header with a given keyword.
     *
     * @param s the keyword to look for
     * @return the block header (if found), or {@code null} if none was found.
     */
    public AcBlockRecord getBlockRecord(@NotNull String s) {
        return tableBLOCK_RECORD.getTableEntry(s);
    }

    /**
     * Returns the map of all known layers.<br>
     * <b>Attention:</b> The contained lists should <b>not</b> be modified directly.
     *
     * @return the map of layers (maps from {@link String} keywords to {@link AcLayer} definitions.
     */
    public KeywordMapping<List<AcLayer>> getLayerTable() {
        return tableLAYER.getNameMap();
    }

    /**
     * Returns the map of all known viewports.<br>
     * <b>Attention:</b> The contained lists should <b>not</b> be modified directly.
     *
     * @return the map of viewports (maps from {@link String} keywords to {@link AcVPort} definitions.
     */
    public KeywordMapping<List<AcVPort>> getViewportTable() {
        return tableVPORT.getNameMap();
    }

    /**
     * Returns the map of all known views.<br>
     * <b>Attention:</b> The contained lists should <b>not</b> be modified directly.
     *
     * @return the map of known views (maps from {@link String} keywords to {@link AcView} definitions.
     */
    public KeywordMapping<List<AcView>> getViewTable() {
        return tableVIEW.getNameMap();
    }

    /**
     * Returns the map of all known text style definitions.<br>
     * <b>Attention:</b> The contained lists should <b>not</b> be modified directly.
     *
     * @return the map of known text styles (maps from {@link String} keywords to {@link AcTextStyle} definitions).
     */
    public KeywordMapping<List<AcTextStyle>> getTextStyleTable() {
        return tableSTYLE.getNameMap();
    }

    /**
     * Returns the map of all known application IDs.<br>
     * <b>Attention:</b> The contained lists should <b>not</b> be modified directly.
     *
     * @return the map of known application IDs (maps from {@link String} keywords to {@link AcAppId} definitions).
     */
    KeywordMapping<List<AcAppId>> getApplicationIdTable() {
        return tableAPPID.getNameMap();
    }

    /**
     * Returns the map of all known dimension style definitions<br>
     * <b>Attention:</b> The contained lists should <b>not</b> be modified directly.
     *
     * @return the map of known dimension styles (maps from {@link String} keywords to {@link AcDimStyle} definitions).
     */
    KeywordMapping<List<AcDimStyle>> getDimensionStyleTable() {
        return tableDIMSTYLE.getNameMap();
    }

    /**
     * Returns the number of known layers.
     * <p>
     * See: DXF Reference: TABLES section; LAYER table
     *
     * @return the nuber of known layers
     */
    public int getLayerTableLength() {
        return tableLAYER.size();
    }

    //--- Implementation of AcTableEntryCollector -------------------------------------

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
        tableBLOCK_RECORD.addTable(entry);
    }

    @Override
    public void addTableEntry(@NotNull AcUnknownTable entry) {
        // entries of tables other than the known ones are collected per table type
        String entrytype = entry.getTableType();
        TableCollection<AcUnknownTable> table = null;
        if (unknownTables != null) {
            for (TableCollection<AcUnknownTable> table1 : unknownTables) {
                if (table1.getName().equals(entrytype)) {
                    table = table1;
                    break;
                }
            }
        }
        else {
            // The unknown table collection is created lazily, on the first unknown entry, so
            // getUnknownTables may return null before then.
            unknownTables = new LinkedList<>();
        }
        if (table == null) {
            // A handle value of 0 leaves the default handle for a table created on the fly.
            table = new TableCollection<>(getDrawing(), entrytype, 0);
            unknownTables.add(table);
        }
        table.addTable(entry);
    }

    //--- Removal of table entries -------------------------------------

    @Override
    public boolean removeTableEntry(@NotNull AcVPort entry) {
        return tableVPORT.removeTable(entry);
    }

    @Override
    public boolean removeTableEntry(@NotNull AcLineType entry) {
        return tableLTYPE.removeTable(entry);
    }

    @Override
    public boolean removeTableEntry(@NotNull AcLayer entry) {
        return tableLAYER.removeTable(entry);
    }

    @Override
    public boolean removeTableEntry(@NotNull AcTextStyle entry) {
        return tableSTYLE.removeTable(entry);
    }

    @Override
    public boolean removeTableEntry(@NotNull AcView entry) {
        return tableVIEW.removeTable(entry);
    }

    @Override
    public boolean removeTableEntry(@NotNull AcUCS entry) {
        return tableUCS.removeTable(entry);
    }

    @Override
    public boolean removeTableEntry(@NotNull AcAppId entry) {
        return tableAPPID.removeTable(entry);
    }

    @Override
    public boolean removeTableEntry(@NotNull AcDimStyle entry) {
        return tableDIMSTYLE.removeTable(entry);
    }

    @Override
    public boolean removeTableEntry(@NotNull AcBlockRecord entry) {
        return tableBLOCK_RECORD.removeTable(entry);
    }

    @Override
    public boolean removeTableEntry(@NotNull AcUnknownTable entry) {
        // A null result or an unknown table type means the entry was never collected here, so
        // false is returned.
        if (unknownTables != null) {
            String table = entry.getTableType();
            for (TableCollection<AcUnknownTable> utable : unknownTables) {
                if (utable.getName().equals(table)) {
                    return utable.removeTable(entry);
                }
            }
        }
        return false;
    }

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

    public TableCollection<AcBlockRecord> getTableBLOCK_RECORD() {
        return tableBLOCK_RECORD;
    }

    public Collection<TableCollection<AcUnknownTable>> getUnknownTables() {
        return unknownTables;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator writeFixer) {
        for (TableCollection<?> tc : tables) {
            tc.prepareWrite(writeFixer);
        }
        if (unknownTables != null) {
            for (TableCollection<?> tc : unknownTables) {
                tc.prepareWrite(writeFixer);
            }
        }
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
        super.writePreamble(writer);
        for (TableCollection<?> tc : tables) {
            tc.write(writer);
        }
        if (unknownTables != null) {
            for (TableCollection<?> tc : unknownTables) {
                tc.write(writer);
            }
        }
        writeEndsec(writer);
    }

    @NotNull
    @Override
    AcSection createBasicClone(@NotNull Drawing drawing, @NotNull CloneContext context) {
        // A clone starts without its own tables, because deepCopyFrom replaces the fields with
        // deep clones and adds them to the list.
        return new AcTables(drawing, false);
    }

    @Override
    void deepCopyFrom(@NotNull AcSection fromSection, @NotNull CloneContext context) {
        super.deepCopyFrom(fromSection, context);
        AcTables fromTables = (AcTables) fromSection;

        // A null source table is skipped. The field then keeps the empty table made in the
        // constructor, but that table is not in the tables list, so it is neither written nor
        // activated.
        if (fromTables.tableVPORT != null) {
            tableVPORT = fromTables.tableVPORT.getDeepClone(context);
            tables.add(tableVPORT);
        }
        if (fromTables.tableLTYPE != null) {
            tableLTYPE = fromTables.tableLTYPE.getDeepClone(context);
            tables.add(tableLTYPE);
        }
        if (fromTables.tableLAYER != null) {
            tableLAYER = fromTables.tableLAYER.getDeepClone(context);
            tables.add(tableLAYER);
        }
        if (fromTables.tableSTYLE != null) {
            tableSTYLE = fromTables.tableSTYLE.getDeepClone(context);
            tables.add(tableSTYLE);
        }
        if (fromTables.tableVIEW != null) {
            tableVIEW = fromTables.tableVIEW.getDeepClone(context);
            tables.add(tableVIEW);
        }
        if (fromTables.tableUCS != null) {
            tableUCS = fromTables.tableUCS.getDeepClone(context);
            tables.add(tableUCS);
        }
        if (fromTables.tableAPPID != null) {
            tableAPPID = fromTables.tableAPPID.getDeepClone(context);
            tables.add(tableAPPID);
        }
        if (fromTables.tableDIMSTYLE != null) {
            tableDIMSTYLE = fromTables.tableDIMSTYLE.getDeepClone(context);
            tables.add(tableDIMSTYLE);
        }
        if (fromTables.tableBLOCK_RECORD != null) {
            tableBLOCK_RECORD = fromTables.tableBLOCK_RECORD.getDeepClone(context);
            tables.add(tableBLOCK_RECORD);
        }
        if (fromTables.unknownTables != null) {
            // An ArrayList is used here, while addTableEntry creates a LinkedList. Callers must
            // rely only on the Collection interface.
            unknownTables = new ArrayList<>(fromTables.unknownTables.size());
            for (TableCollection<AcUnknownTable> utc : fromTables.unknownTables) {
                unknownTables.add(utc.createDeepClone(context));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public Collection<TableCollection<?>> getTables() {
        // This is a fresh list. Changing it does not change this section.
        List<TableCollection<?>> answer = new LinkedList<>(tables);
        if (unknownTables != null) answer.addAll(unknownTables);
        return answer;
    }

    @SuppressWarnings("unchecked")
    @Override
    void attach(@NotNull Collection<Runnable> finishCollector) {
        super.attach(finishCollector);
        for (AcHandledObject<?> t : tables) {
            t.activate();
        }
        if (unknownTables != null) {
            for (AcHandledObject<?> t : unknownTables) {
                t.activate();
            }
        }
    }

    /**
     * Only known tables are connected. Unknown tables are not visited.
     */
    public void connectToRoot(@NotNull Drawing drawing) {
        for (TableCollection<?> t : tables) {
            t.connectToRoot(drawing);
        }
    }

    /**
     * This class is a collection of table entries.
     *
     * @param <T> Type of the entries in the table
     */
    public static class TableCollection<T extends AcTableEntry<?>>
            extends AcHandledObject<TableCollection<T>>
            implements AcObjectCollectionListener<T>, Iterable<T> {

        /** DXF record name */
        public static final String DXF_RECORD_NAME = "TABLE";

        public static final String AUTOCAD_CLASS_NAME = "AcDbSymbolTable";

        /** Extra AutoCAD table hierarchy */
        public static final String AUTOCAD_CLASS_DIMSTYLE_TABLE = "AcDbDimStyleTable";

        /** Defaults for all known tables */
        @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
        final static TableInitializer[] INITIALIZERS = {
                new TableInitializer("VPORT", 0x08L) {
                    @Override
                    @NotNull
                    TableCollection<?> makeAndSet(@NotNull AcTables tables) {
                        return tables.tableVPORT = new TableCollection<>(tables.getDrawing(), name, handleValue);
                    }
                },
                new TableInitializer("LTYPE", 0x05L) {
                    @Override
                    @NotNull
                    TableCollection<?> makeAndSet(@NotNull AcTables tables) {
                        return tables.tableLTYPE = new TableCollection<>(tables.getDrawing(), name, handleValue);
                    }
                },
                new TableInitializer("LAYER", 0x02L) {
                    @Override
                    @NotNull
                    TableCollection<?> makeAndSet(@NotNull AcTables tables) {
                        return tables.tableLAYER = new TableCollection<>(tables.getDrawing(), name, handleValue);
                    }
                },
                new TableInitializer("STYLE", 0x03L) {
                    @Override
                    @NotNull
                    TableCollection<?> makeAndSet(@NotNull AcTables tables) {
                        return tables.tableSTYLE = new TableCollection<>(tables.getDrawing(), name, handleValue);
                    }
                },
                new TableInitializer("VIEW", 0x06L) {
                    @Override
                    @NotNull
                    TableCollection<?> makeAndSet(@NotNull AcTables tables) {
                        return tables.tableVIEW = new TableCollection<>(tables.getDrawing(), name, handleValue);
                    }
                },
                new TableInitializer("UCS", 0x07L) {
                    @Override
                    @NotNull
                    TableCollection<?> makeAndSet(@NotNull AcTables tables) {
                        return tables.tableUCS = new TableCollection<>(tables.getDrawing(), name, handleValue);
                    }
                },
                new TableInitializer("APPID", 0x09L) {
                    @Override
                    @NotNull
                    TableCollection<?> makeAndSet(@NotNull AcTables tables) {
                        return tables.tableAPPID = new TableCollection<>(tables.getDrawing(), name, handleValue);
                    }
                },
                new TableInitializer("DIMSTYLE", 0x0AL) {
                    @Override
                    @NotNull
                    TableCollection<?> makeAndSet(@NotNull AcTables tables) {
                        return tables.tableDIMSTYLE = new TableCollection<>(tables.getDrawing(), name, handleValue);
                    }
                },
                new TableInitializer("BLOCK_RECORD", 0x01L, AcVersion.VERSION_ACAD_R13) {
                    @Override
                    @NotNull
                    TableCollection<?> makeAndSet(@NotNull AcTables tables) {
                        return tables.tableBLOCK_RECORD = new TableCollection<>(tables.getDrawing(), name, handleValue);
                    }
                }
        };

        /** Default handle values for all known tables */
        public final static Map<String, TableInitializer> DEFAULT_TABLE_VALUES;

        static {
            // A LinkedHashMap keeps the INITIALIZERS order, so iteration follows it.
            Map<String, TableInitializer> defaultTableHandleValues = new LinkedHashMap<>();
            for (TableInitializer table : INITIALIZERS) {
                defaultTableHandleValues.put(table.getName(), table);
            }
            DEFAULT_TABLE_VALUES = Collections.unmodifiableMap(defaultTableHandleValues);
        }

        private String name;
        private final KeywordMapping<List<T>> nameMap = new KeywordMapping<>();
        private final AcObjectCollection<T> list;
        private List<AcHandle> dimstyleHandles = null;

        /**
         * Constructs the sub table
         * @param drawing the owning drawing
         * @param name the table name
         * @param handleValue the default handle value to assign.
         */
        TableCollection(@NotNull Drawing drawing, @NotNull String name, long handleValue) {
            super(drawing);
            this.name = name;
            list = new AcObjectCollection<>(drawing);

            // A handle value of 0 means no default, so the handle is left as the superclass set
            // it. Unknown tables are created this way.
            if (handleValue != 0L) getHandle().setValue(handleValue);

            // From here on, every object added to the list gets this table as its owner through
            // objectAdded.
            list.addObjectCollectionListener(this);
        }

        /**
         * After a deep copy has been created, finish creating the object:
         * Create deep clones from all listed objects and register them in
         * the lists.
         *
         * @param fromObject object to create a deep clone from
         * @param context     the context of the whole deep cloning process
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void deepCopyFrom(@NotNull AcHandledObject<?> fromObject, @NotNull CloneContext context) {
            super.deepCopyFrom(fromObject, context);

            TableCollection<T> fromTable = (TableCollection<T>) fromObject;
            name = fromTable.name;
            if (fromTable.dimstyleHandles != null) {
                dimstyleHandles = new ArrayList<>(fromTable.dimstyleHandles.size());
                for (AcHandle h : fromTable.dimstyleHandles) {
                    // The index is captured before the placeholder is added, so it is the position
                    // of that placeholder.
                    final int i = dimstyleHandles.size();
                    dimstyleHandles.add(null);
                    // Each clone listener fills the slot reserved for its handle, so the cloned
                    // list keeps the source order even if the clones arrive out of order.
                    context.addCloneListener(h, CloneContext.CloneCreation.SharedCreate, (h1, c) -> {
                        @SuppressWarnings("unused")
                        AcHandle tmp = dimstyleHandles.set(i, c);
                    });
                    // Sources whose clone never arrives leave null slots. These are removed once
                    // this collection has finished cloning, so readers never see a null handle.
                    context.addFinishedCloningListener(getHandle(), (h1, h2, ctx) -> {
                        // get rid of null entries
                        for (Iterator<AcHandle> iter = dimstyleHandles.iterator();iter.hasNext();) {
                            if (iter.next() == null) iter.remove();
                        }
                    });
                }
            }
            for (T e : fromTable.list) {
                addTable((T) e.createDeepClone(context));
            }
        }

        @SuppressWarnings("unchecked")
        @Nullable
        @Override
        public TableCollection<T> getSameObject(@NotNull Drawing otherDrawing) {
            // The matching table in the other drawing is found by name among known and unknown
            // tables. The result is null if none matches.
            for (TableCollection<?> t : otherDrawing.getTables().getTables()) {
                if (t.getName().equals(getName())) return (TableCollection<T>) t;
            }
            return null;
        }

        @NotNull
        @Override
        protected TableCollection<T> create(@NotNull Drawing drawing) {
            // The new instance takes over this table's current handle value.
            return new TableCollection<>(drawing, name, getHandle().getValue());
        }

        @Override
        protected boolean needsClassRegister(@NotNull AcVersion version) {
            return false;
        }

        /**
         * Checks if the collection contains a given key.
         * Table values are <em>NOT</em> case sensitive.
         *
         * @param key the key to look for
         * @return {@code true} if there is an entry for the key
         * @see #getTableEntry
         */
        public boolean containsKey(@NotNull String key) {
            return nameMap.containsKey(key);
        }

        /**
         * @param table the table
         */
        void addTable(@NotNull T table) {
            // add to map
            List<T> subList = nameMap.get(table.getName());
            // Entries are kept per name as lists, so several entries may share one name. Adding
            // the same instance twice is a no-op.
            if (subList == null) {
                subList = new LinkedList<>();
                nameMap.put(table.getName(), subList);
            }
            else if (subList.contains(table)) {
                // table already added
                return;
            }
            subList.add(table);
            // add to list
            list.addObject(table);

            // Listening for renames keeps nameMap in step with the entry names. removeTable
            // detaches this listener again.
            table.getPropertyChangeSupport().addPropertyChangeListener("ac.namedObject.name", nameChangeListener);
        }

        /**
         * Removes all table entries with a given name
         * @param name the name of the tables to be removed
         * @return the list of removed entries or {@code null} if there were none
         */
        @Nullable
        List<T> removeTable(@NotNull String name) {
            // All entries under the name are removed together. A null result means the name was
            // unknown and nothing changed.
            List<T> answer = nameMap.remove(name);
            if (answer != null) {
                for (T t : answer) {
                    list.removeObject(t);
                    t.setSoftHandleToOwnerObject(null);
                    t.getPropertyChangeSupport().removePropertyChangeListener("ac.namedObject.name", nameChangeListener);
                }
            }
            return answer;
        }

        /**
         * Removes a given entry from all tables.
         * @param entry the entry to remove
         * @return {@code true} if the entry was removed.
         */
        boolean removeTable(T entry) {
            List<T> subList = nameMap.get(entry.getName());
            if (subList != null) {
                if (subList.remove(entry)) {
                    // An empty name list is dropped, so that name no longer appears in names() or
                    // containsKey.
                    if (subList.isEmpty()) {
                        nameMap.remove(entry.getName());
                    }
                    list.removeObject(entry);
                    // Clearing the owner handle here matches objectRemoved. An entry removed
                    // through this collection keeps no link to it.
                    entry.setSoftHandleToOwnerObject(null);
                    entry.getPropertyChangeSupport().removePropertyChangeListener("ac.namedObject.name", nameChangeListener);
                    return true;
                }
            }
            return false;
        }

        /**
         * The table name has changed. Update our internal collections.
         */
        @SuppressWarnings("unchecked")
        private final PropertyChangeListener nameChangeListener = e -> {
            // The entry is looked up under its old name and moved to the list of its new name. An
            // entry not found under the old name is left untouched.
            List<T> oldList = nameMap.get((String) e.getOldValue());
            if (oldList != null) {
                T t = null;
                ListIterator<T> iter = oldList.listIterator();
                while (iter.hasNext()) {
                    T found = iter.next();
                    // Identity comparison is used so that only the entry that fired the event is
                    // moved, not an equal entry with the same name.
                    if (found == e.getSource()) {
                        iter.remove();
                        t = found;
                        break;
                    }
                }
                if (t != null) {
                    // An empty list is removed from the map, so containsKey stays false for names
                    // no entry uses any more.
                    if (oldList.isEmpty()) {
                        nameMap.remove((String) e.getOldValue());
                    }
                    List<T> newList = nameMap.get((String) e.getNewValue());
                    if (newList == null) {
                        newList = new LinkedList<>();
                        nameMap.put((String) e.getNewValue(), newList);
                    }
                    newList.add(t);
                }
            }
        };

        /**
         * Gets the entry for a given name.
         * The returned entry is the last added entry with the given name.
         * <p>Table entries are <em>NOT</em> case sensitive.</p>
         *
         * @param name the name of the requested table entry.
         * @return the last added table entry with the given name (if existing), otherwise {@code null}.
         * @see #containsKey(String)
         * @see #getTableEntries(String)
         * @see #getTableEntries()
         */
        @Nullable
        public T getTableEntry(@NotNull String name) {
            // When several entries share a name, the most recently added one wins.
            return KeywordMapping.getLast(nameMap, name);
        }

        /**
         * Gets all table entries with a given name.
         * Table values are <em>NOT</em> case sensitive.
         * @param name the name of the requested entry
         * @return a list of all table entries with the given name (in the order of their adding).
         *   Never {@code null}.
         * @see #containsKey(String)
         * @see #getTableEntry(String)
         * @see #getTableEntries()
         */
        @NotNull
        public List<T> getTableEntries(String name) {
            List<T> list = nameMap.get(name);
            // A missing name gives an empty list, never null. The returned view cannot be changed,
            // but it follows later changes of the stored list.
            return (list == null) ? Collections.emptyList() : Collections.unmodifiableList(list);
        }

        /**
         * Gets an (unmmodifiable) list of all table entries in the order of their adding.
         * @return an immutable list of all entries.
         * @see #containsKey(String)
         * @see #getTableEntry(String)
         * @see #getTableEntries(String)
         */
        @NotNull
        public List<T> getTableEntries() {
            // This is a read-only view of the live list, not a copy. It reflects later additions
            // and removals.
            return Collections.unmodifiableList(list.objects);
        }

        /**
         * Gets an iterator to the entries of the collection.
         * The iteration order of the entries is the order of adding the objects.
         *
         * @return an iterator to the entries of the collection.
         * @deprecated use {@link #iterator()} or {@link #getTableEntries()} instead.
         * @see #getTableEntries()
         */
        @Deprecated
        @NotNull
        public Iterator<T> entries() {
            return iterator();
        }

        /**
         * Gets an iterator to the entries of the collection.
         * The iteration order of the entries is the order of adding the objects.
         *
         * @return an iterator to the entries of the collection.
         * @see #getTableEntries()
         */
        @SuppressWarnings("NullableProblems")
        @NotNull
        @Override
        public Iterator<T> iterator() {
            return list.objects.iterator();
        }

        /**
         * Gets an iterator to the keys of this collection.
         *
         * @return an iterator to the keys of the collection.
         */
        @NotNull
        public Iterator<String> names() {
            return nameMap.keys().iterator();
        }

        /**
         * Returns the number of entries in this collection.
         *
         * @return the size of the collection.
         */
        public int size() {
            return list.objects.size();
        }

        @Nullable
        public List<AcHandle> getDimStyleHandles() {
            return dimstyleHandles;
        }

        @NotNull
        public List<AcHandle> requireDimStyleHandles() {
            // The list is created lazily, so a table without DIMSTYLE handles reports null from
            // getDimStyleHandles.
            if (dimstyleHandles == null) {
                dimstyleHandles = new LinkedList<>();
            }
            return dimstyleHandles;
        }

        public KeywordMapping<List<T>> getNameMap() {
            // create copy!
            return new KeywordMapping<>(nameMap);
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator writeFixer) {
            super.prepareWrite(writeFixer);
            // prepare the entries
            if (isWritten()) {
                for (T t : list) {
                    t.prepareWrite(writeFixer);
                }
            }
        }

        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            if (isWritten()) {
                boolean r13 = getDrawing().isR13orNewer();
                // Before R13 an empty table is left out of the output. From R13 on every written
                // table appears, even with zero entries.
                if (size() > 0 || r13) {
                    writer.startWrite(this);
                    writer.write(0, DXF_RECORD_NAME);
                    writer.write(2, name);
                    // Handles and the subclass marker exist only in R13+ output.
                    if (r13) {
                        writeHandles(writer);
                        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
                    }
                    // Group 70 carries the entry count. On reading it is ignored and recomputed
                    // from the entries.
                    writer.writeInt16(70, size());
                    // The extra DIMSTYLE subclass with its 71 count and 340 handles is written
                    // only for DIMSTYLE tables at version 2000 or newer.
                    if (r13 && "DIMSTYLE".equals(name) && getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
                        writeSubclassMarker(writer, AUTOCAD_CLASS_DIMSTYLE_TABLE);
                        if (dimstyleHandles != null) {
                            writer.writeInt16(71, dimstyleHandles.size());
                            for (AcHandle h : dimstyleHandles) {
                                writer.write(340, h);
                            }
                        }
                        else {
                            // Without any handles, an explicit count of 0 is still written, so the
                            // 71 group is always present.
                            writer.writeInt16(71, 0);
                        }
                    }
                    for (T t : list) {
                        t.write(writer);
                    }
                    writer.write(GRP_ENDTAB);
                }
            }
        }

        private boolean isWritten() {
            TableInitializer def = DEFAULT_TABLE_VALUES.get(name);
            // Tables not listed in DEFAULT_TABLE_VALUES are always written. Known tables are
            // written only from their initial DXF version, so BLOCK_RECORD is written only from
            // R13.
            if (def == null) return true; // by default, unknown values are written
            return getVersion().isSameOrNewer(def.getInitialDxfVersion());
        }

        @NotNull
        @Override
        public String getDxfRecordName() {
            return DXF_RECORD_NAME;
        }

        @NotNull
        @Override
        public String getMainAutocadClassName() {
            return AUTOCAD_CLASS_NAME;
        }

        @Override
        public boolean setGroup(short code, double value, @NotNull DxfReadState reader) {
            switch (code) {
            default:
                return super.setGroup(code, value, reader);
            }
        }

        @Override
        public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState reader) {
            switch (code) {
            case 340: {
                final Long n = AcHandle.parseHandle(value);
                // A zero handle is skipped. A non-zero one is registered, and it is added to the
                // list once the reader resolves it, so the list order follows resolution order.
                if (n != 0) {
                    reader.getHandle(n);
                    if (dimstyleHandles == null) {
                        dimstyleHandles = new LinkedList<>();
                    }
                    reader.addHandleResolver(n, h -> dimstyleHandles.add((AcHandle) h));
                }
                return true;
            }
            default:
                return super.setGroup(code, value, reader);
            }
        }

        @Override
        public boolean setGroup(short code, short value, @NotNull DxfReadState reader) {
            switch (code) {
            case 70:
                // Count: ignore it
                return true;
            case 71:
                if (value > 0) {
                    // The 71 count only presizes the list. Any earlier content is discarded, and
                    // the 340 groups that follow fill the list.
                    dimstyleHandles = new ArrayList<>(value);
                }
                return true;
            default:
                return super.setGroup(code, value, reader);
            }
        }

        @Override
        public boolean setGroup(short code, int value, @NotNull DxfReadState reader) {
            switch (code) {
            default:
                return super.setGroup(code, value, reader);
            }
        }

        @Override
        public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState reader) {
            switch (code) {
            default:
                return super.setGroup(code, value, reader);
            }
        }

        /**
         * The "finishRead" routine for classes.
         * Derived classes may overwrite this routine, but probably should call
         * this routine when their work has been done ("super" call).
         *
         * @param reader the originating DXF reader
         * @return {@code true} if all data has been read.
         */
        @Override
        public boolean finishRead(@NotNull DxfReadState reader) {
            for (T t : list) {
                t.finishRead(reader);
            }
            return true;
        }

        public String getName() {
            return name;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected TableCollection<T> createAndRegisterDeepClone(@NotNull CloneContext context, @NotNull Drawing otherDrawing) {
            TableCollection<T> clone = null;
            for (TableCollection<?> t : otherDrawing.getTables().getTables()) {
                if (t.getName().equals(getName())) {
                    clone = (TableCollection<T>) t;
                    break;
                }
            }
            // When no known table has the same name, the unknown tables of the target drawing are
            // searched by name.
            if (clone == null && otherDrawing.getTables().getUnknownTables() != null) {
                // Search for matching unknown table
                for (TableCollection<?> t : otherDrawing.getTables().getUnknownTables()) {
                    if (t.getName().equals(getName())) {
                        clone = (TableCollection<T>) t;
                    }
                }
            }
            // An existing table in the target receives clones of the entries. Otherwise a full
            // deep clone of this table is added as an unknown table.
            if (clone != null) {
                for (T t : list) {
                    t.createAndRegisterDeepClone(context, otherDrawing);
                }
            }
            else {
                final AcTables otherTables = otherDrawing.getTables();
                if (otherTables.unknownTables == null) {
                    otherTables.unknownTables = new LinkedList<>();
                }
                otherTables.unknownTables.add((TableCollection<AcUnknownTable>) getDeepClone(context));
            }
            return context.getRegisteredClone(this);
        }

        @Override
        public void collectProperties(@NotNull Consumer<PropertyInfo> dest) {
            super.collectProperties(dest);
            dest.accept(ObjectPropertyInfo.get("infTableName", name, new int[]{2}));
        }

        @Override
        protected void onActivation() {
            super.onActivation();
            list.attach();
            // The listener is added again on activation, because onDeactivation removes it.
            list.addObjectCollectionListener(this);
            AcHandle handle = getHandle();
            for (T t : list) {
                t.setSoftHandleToOwnerObject(handle);
            }
        }

        @Override
        protected void onDeactivation() {
            // The listener is removed before the owner handles are cleared, so entries are
            // detached without further callbacks.
            list.removeObjectCollectionListener(this);
            for (T t : list) {
                t.setSoftHandleToOwnerObject(null);
            }
            list.detach();
            super.onDeactivation();
        }

        @Override
        public void objectAdded(@NotNull AcObjectSet<? extends T> source, @NotNull T object) {
            object.setSoftHandleToOwnerObject(getHandle());
        }

        @Override
        public void objectRemoved(@NotNull AcObjectSet<? extends T> source, @NotNull T object) {
            object.setSoftHandleToOwnerObject(null);
        }

        @Override
        public void objectReplaced(@NotNull AcObjectSet<? extends T> source, @NotNull T oldObject, @NotNull T newObject) {
            oldObject.setSoftHandleToOwnerObject(null);
            newObject.setSoftHandleToOwnerObject(getHandle());
        }

        public void addObjectCollectionListener(@NotNull AcObjectCollectionListener<? super T> l) {
            list.addObjectCollectionListener(l);
        }

        public boolean removeObjectCollectionListener(@NotNull AcObjectCollectionListener<? super T> l) {
            return list.removeObjectCollectionListener(l);
        }

        public boolean removeObjectCollectionListenerByMarker(@NotNull Object marker) {
            return list.removeObjectCollectionListenerByMarker(marker);
        }

        @NotNull
        @Override
        public Object getMarker() {
            return this;
        }

        @Override
        public String toString() {
            return String.format("TABLE %s", name);
        }

        @NotNull
        @Override
        public MissingSeverity getMissingSeverity() {
            return MissingSeverity.Substantial;
        }

        @NotNull
        @Override
        public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
            return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
        }

        @NotNull
        @Override
        public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
            return PrivacyLeakFlags.ALL;
        }

        void connectToRoot(@NotNull Drawing drawing) {
            for (T t : list) {
                t.connectToRoot(drawing);
            }
        }

        public static abstract class TableInitializer {

            @NotNull
            protected final String name;
            protected final long handleValue;
            @NotNull
            protected final AcVersion initialDxfVersion;

            /**
             * Creates a new table initializer.
             *
             * @param name the name of the table
             * @param handleValue the default handle value
             * @param initialDxfVersion the initial version where the table is written
             */
            TableInitializer(@NotNull String name, long handleValue, @NotNull AcVersion initialDxfVersion) {
                this.name = name;
                this.handleValue = handleValue;
                this.initialDxfVersion = initialDxfVersion;
            }

            /**
             * Creates a new table initializer.
             * The table is written for all DXF versions.
             *
             * @param name the name of the table
             * @param handleValue the default handle value
             */
            TableInitializer(@NotNull String name, long handleValue) {
                // Without an explicit version, the table is written for every DXF version.
                this(name, handleValue, AcVersion.VERSION_PREHISTORIC);
            }

            /**
             * Creates and sets the corresponding table.
             * @param source the table source
             * @return a fresh table
             */
            @NotNull
            abstract TableCollection<?> makeAndSet(@NotNull AcTables source);

            /**
             * Returns the table name.
             *
             * @return the table's name (e.g., "LAYER")
             */
            @NotNull
            public String getName() {
                return name;
            }

            /**
             * Get the handle value of the table defined initially.
             *
             * @return the handle value
             */
            public long getHandleValue() {
                return handleValue;
            }

            /**
             * Returns the initial DXF version when the table is written.
             *
             * @return the initial DXF version (when the table is written)
             */
            @NotNull
            public AcVersion getInitialDxfVersion() {
                return initialDxfVersion;
            }
        }

    }
}
