/*
 * Models a drawing's table style and moves it between two in-memory layouts and DXF. Each style
 * holds either a pre-2010 layout (DataOld: flow direction, flags, margins, suppression switches
 * and three CellStylePre2010 objects with six TableBorder each) or the newer DataNew layout of
 * ExtendedTableCellStyle objects, chosen in the constructor from the drawing's version and read
 * format. DXF reading runs through the setGroup overloads, which keep the cell style being filled
 * in the DxfReadState and hand each group to it. Writing always uses the old layout, deriving it
 * from DataNew when needed, and converters turn old cell styles into entries of a cell style map
 * and back.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcSettings;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.db.table.BorderPropertyOverrideFlags;
import de.torrino.ac.db.table.CellStyleType;
import de.torrino.ac.db.table.ContentFormat;
import de.torrino.ac.db.table.ContentFormatOverrideFlags;
import de.torrino.ac.db.table.ContentPropertyFlags;
import de.torrino.ac.db.table.EdgeFlags;
import de.torrino.ac.db.table.EdgeFormat;
import de.torrino.ac.db.table.ExtendedTableCellStyle;
import de.torrino.ac.db.table.MarginFormat;
import de.torrino.ac.db.table.TableCellStyle;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;
import de.torrino.util.EnumBitMask;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>This class represents an AutoCAD <code>TABLESTYLE</code> object.</p>
 * <p>A table style object manages the style of a table object.</p>
 */
public class AcTableStyle extends AcNamedObject<AcTableStyle> {

  public static final String DXF_RECORD_NAME = "TABLESTYLE";
  public static final String AUTOCAD_CLASS_NAME = "AcDbTableStyle";
  public static final String NAME_STANDARD = "Standard";

  /**
   * Read from the first table-level 280 group and written back first; it belongs to neither data
   * layout.
   */
  private short formatVersion;

  /**
   * Pre-2010 layout; the constructor sets it unless the drawing is a DWG read of 2010 or newer,
   * and the DXF setGroup overloads write into it directly.
   */
  private DataOld dataOld;

  /**
   * Post-2009 layout; when dataOld is null this is the source from which requireDataOld derives
   * the old view.
   */
  private DataNew dataNew;

  /**
   * Key under which createStandardStyle stores the derived cell style map in the extension
   * dictionary.
   */
  public static final String XDICT_KEY_ROUNDTRIP_2008_CELLSTYLEMAP = "ACAD_ROUNDTRIP_2008_TABLESTYLE_CELLSTYLEMAP";

  public static final String XREC_RT_PRE_2007_TABLE = "ACAD_ROUNDTRIP_PRE2007_TABLESTYLE";
  /**
   * Fixed content of the round-trip xrecord given to the standard style: a 102 group naming the
   * record, then three runs of two 32-bit integers (codes 90/91, 92/93, 94/95), each followed by
   * an empty string (codes 1, 2, 3), with the same integer pair each time.
   */
  private static final DxfGroup[] RT_GROUPS = new DxfGroup[]{
          new DxfStringGroup((short) 102, XREC_RT_PRE_2007_TABLE),
          new DxfInt32Group((short) 90, 512),
          new DxfInt32Group((short) 91, 0),
          new DxfStringGroup((short) 1, ""),
          new DxfInt32Group((short) 92, 512),
          new DxfInt32Group((short) 93, 0),
          new DxfStringGroup((short) 2, ""),
          new DxfInt32Group((short) 94, 512),
          new DxfInt32Group((short) 95, 0),
          new DxfStringGroup((short) 3, "")
  };

  public static final String DICT_ENTRY_NAME = "ACAD_TABLEYSTYLE";

  public static final String DEFAULT_STYLE_NAME = "Standard";

  /**
   * Cell margins in drawing units, chosen by the drawing's metric setting wherever no margin is
   * given.
   */
  public static final double DEFAULT_CELL_MARGIN_IMPERIAL = 0.06;
  public static final double DEFAULT_CELL_MARGIN_METRIC = 1.5;

  /**
   * Create the standard table style of a drawing, together with its extension dictionary entries.
   *
   * @param drawing drawing to which the style belongs
   * @return standard table style
   */
  @NotNull
  static AcTableStyle createStandardStyle(@NotNull Drawing drawing) {
    // The constructor picks the layout from the drawing; the cell style map below is built from
    // either layout through requireDataOld.
    final AcTableStyle tableStyle = new AcTableStyle(drawing);
    // fixed handles for the standard objects
    tableStyle.getHandle().setValue(127L);
    tableStyle.setName(NAME_STANDARD);
    final AcDictionary extensionDictionary = tableStyle.requireExtensionDictionary();
    extensionDictionary.getHandle().setValue(354L);
    // The map is derived from the style's pre-2010 data, so for a freshly built style it carries
    // the metric-dependent default margins.
    final AcCellStyleMap cellStyleMap = tableStyle.toCellStyleMap();
    cellStyleMap.getHandle().setValue(860L);
    extensionDictionary.addEntry(XDICT_KEY_ROUNDTRIP_2008_CELLSTYLEMAP, cellStyleMap);
    final AcXRecord xRecord = new AcXRecord(drawing, RT_GROUPS);
    xRecord.setDuplicateRecordCloningType(DuplicateRecordCloning.KeepExisting);
    xRecord.getHandle().setValue(872L);
    extensionDictionary.addEntry("ACAD_XREC_ROUNDTRIP", xRecord);
    return tableStyle;
  }

  public AcTableStyle(@NotNull Drawing drawing) {
    super(drawing);
    // Only a DWG read of 2010 or newer starts with the new layout; any other read format or
    // version gets DataOld, which the DXF setGroup overloads rely on.
    if (drawing.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010) && drawing.getReadFormat() == FileFormat.Dwg) {
      dataNew = new DataNew();
    } else {
      dataOld = new DataOld(drawing);
    }
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> object, @NotNull CloneContext cloneContext) {
    super.deepCopyFrom(object, cloneContext);
    final AcTableStyle source = (AcTableStyle) object;
    formatVersion = source.formatVersion;
    // A source with new data replaces this object's layout and drops any constructor-made dataOld,
    // so requireDataOld then derives the old view from the copied new data.
    if (source.dataNew != null) {
      dataNew = new DataNew(source.dataNew, cloneContext);
      dataOld = null;
    }
    // Old data is deep-copied on its own; its text styles are resolved through the clone context,
    // as CellStylePre2010's copy constructor shows.
    if (source.dataOld != null) {
      dataOld = new DataOld(source.dataOld, cloneContext);
    }
  }

  @Override
  protected void collectReferences(@NotNull AcHandledObject.HandleCollector handleCollector) {
    super.collectReferences(handleCollector);
    // Both layouts can be present after a copy, so each is visited separately for the handles its
    // cell styles reference.
    if (dataNew != null) {
      dataNew.collectReferences(handleCollector);
    }
    if (dataOld != null) {
      dataOld.collectReferences(handleCollector);
    }
  }

  @Nullable
  @Override
  public AcTableStyle getSameObject(@NotNull Drawing drawing) {
    // Returns null for every drawing, whatever table styles it holds.
    return null;
  }

  @NotNull
  @Override
  protected AcTableStyle create(@NotNull Drawing drawing) {
    // Makes an empty style for the target drawing, whose layout follows that drawing's version and
    // read format before deepCopyFrom fills it.
    return new AcTableStyle(drawing);
  }

  /**
   * Returns the format version of this table style.
   *
   * @return the format version of this table style.
   */
  public short getFormatVersion() {
    return formatVersion;
  }

  /**
   * Sets the format version of this table style.
   *
   * @param formatVersion the format version of this table style.
   */
  public void setFormatVersion(short formatVersion) {
    this.formatVersion = formatVersion;
  }

  /**
   * The name of the <em>main</em> AutoCAD class.
   */
  @Nullable
  @Override
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  /**
   * Returns the name of this DXF record.
   */
  @NotNull
  @Override
  public String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  /**
   * DxfReadState key for the cell style currently receiving groups; every setGroup overload reads
   * it, so a cell style opened by a string group also receives the numeric groups that follow.
   */
  private static final String KEY_CURRENT_CELL_STYLE = "CurrentCellStyle";

  private static CellStylePre2010 getCurrentCellStyle(@NotNull DxfReadState dxfReadState) {
    // Returns null while no cell style block is open.
    return (CellStylePre2010) dxfReadState.getTemporaryData(KEY_CURRENT_CELL_STYLE);
  }

  private static void setCurrentCellStyle(@NotNull DxfReadState dxfReadState, @NotNull CellStylePre2010 cellStyle) {
    dxfReadState.setTemporaryData(KEY_CURRENT_CELL_STYLE, cellStyle);
  }

  private static void clearCurrentCellStyle(@NotNull DxfReadState dxfReadState) {
    // Called when a fourth group 7 steps past the data style, so later groups reach the
    // table-level switches again.
    dxfReadState.removeTemporaryData(KEY_CURRENT_CELL_STYLE);
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState dxfReadState) {
    // Group 7 (text style name) opens each cell style block, and successive 7 groups step title,
    // header, data, then clear. The 7 value itself is then passed to the newly current style, e.g.
    // the first 7 makes titleCellStyle current and becomes its text style name.
    CellStylePre2010 currentCellStyle = getCurrentCellStyle(dxfReadState);
    if (groupCode == 7) { // Beginn des nächsten CellType
      // !!! Das ist ein ziemlicher Hack
      if (currentCellStyle == null) {
        currentCellStyle = dataOld.titleCellStyle;
      } else if (currentCellStyle == dataOld.titleCellStyle) {
        currentCellStyle = dataOld.headerCellStyle;
      } else if (currentCellStyle == dataOld.headerCellStyle) {
        currentCellStyle = dataOld.dataCellStyle;
      } else {
        currentCellStyle = null;
      }
      if (currentCellStyle != null) {
        setCurrentCellStyle(dxfReadState, currentCellStyle);
      } else {
        clearCurrentCellStyle(dxfReadState);
      }
    }
    // While a cell style is current every string group goes to it, which is why group 3 means the
    // data format there and the style name only before the first 7.
    if (currentCellStyle != null) {
      return currentCellStyle.setGroup(groupCode, value, dxfReadState);
    }
    switch (groupCode) {
      case 3:
        setName(value);
        return true;
      default:
        return super.setGroup(groupCode, value, dxfReadState);
    }
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState dxfReadState) {
    // Numeric groups are routed the same way: once a cell style is current, codes such as 62 or
    // 274 belong to it and never reach the table-level switch.
    CellStylePre2010 currentCellStyle = getCurrentCellStyle(dxfReadState);
    if (currentCellStyle != null) {
      return currentCellStyle.setGroup(groupCode, value, dxfReadState);
    }
    switch (groupCode) {
      case 70:
        // Unknown flow direction codes fall back to Downwards.
        this.dataOld.flowDirection = AcTable.VerticalFlowDirection.fromInternal(value, AcTable.VerticalFlowDirection.Downwards);
        return true;
      case 71:
        this.dataOld.flags = value;
        return true;
      // Code 280 comes twice at table level: first the format version, then the suppress-title
      // switch. A DxfReadState marker tells them apart and is removed after the second; e.g. 280=0
      // then 280=1 gives formatVersion 0 and suppressingTitle true.
      case 280:
        if (dxfReadState.getTemporaryData("280_READ") != null) {
          dxfReadState.removeTemporaryData("280_READ");
          this.dataOld.suppressingTitle = value != 0;
        } else {
          this.formatVersion = value;
          dxfReadState.setTemporaryData("280_READ", Boolean.TRUE);
        }
        return true;
      case 281:
        this.dataOld.suppressingColumnHeadings = (value != 0);
        return true;
      default:
        return super.setGroup(groupCode, value, dxfReadState);
    }
  }

  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState dxfReadState) {
    // Table-level 32-bit groups have no field here and go to the superclass when no cell style is
    // current.
    CellStylePre2010 currentCellStyle = getCurrentCellStyle(dxfReadState);
    if (currentCellStyle != null) {
      return currentCellStyle.setGroup(groupCode, value, dxfReadState);
    }
    return super.setGroup(groupCode, value, dxfReadState);
  }

  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState dxfReadState) {
    // Margins in groups 40 and 41 are taken only before the first cell style block opens.
    CellStylePre2010 currentCellStyle = getCurrentCellStyle(dxfReadState);
    if (currentCellStyle != null) {
      return currentCellStyle.setGroup(groupCode, value, dxfReadState);
    }
    switch (groupCode) {
      case 40:
        this.dataOld.horizontalCellMargin = value;
        return true;
      case 41:
        this.dataOld.verticalCellMargin = value;
        return true;
      default:
        return super.setGroup(groupCode, value, dxfReadState);
    }
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
    writePreamble(dxfWriter);
    // This matches the reader above: the leading 280 format version is always written, before the
    // one written as the title flag.
    dxfWriter.writeInt16(280, formatVersion);
    // The name goes out before any cell style block so the reader treats group 3 as the name, not
    // as a data format.
    dxfWriter.write(3, getName());
    // DXF output always uses the pre-2010 layout; with only new data it is derived on the fly.
    final DataOld data = requireDataOld();
    dxfWriter.writeInt16(70, data.flowDirection.ordinal());
    dxfWriter.writeUInt16(71, data.flags);
    dxfWriter.writeFloat(40, data.horizontalCellMargin);
    dxfWriter.writeFloat(41, data.verticalCellMargin);
    dxfWriter.write(280, data.suppressingTitle);
    dxfWriter.write(281, data.suppressingColumnHeadings);
    // Each cell style's write starts with group 7, so the reader steps title, header, data in
    // exactly this order.
    data.titleCellStyle.write(dxfWriter);
    data.headerCellStyle.write(dxfWriter);
    data.dataCellStyle.write(dxfWriter);
    writeEEDAndUnknownEmbeddedObjects(dxfWriter);
  }

  @Nullable
  public DataOld getDataOld() {
    return dataOld;
  }

  @NotNull
  public DataOld requireDataOld() {
    // With only the new layout, a fresh DataOld is built from it on every call and is not stored,
    // so changes made to the returned object are not kept in this style.
    if (dataOld != null) {
      return dataOld;
    } else {
      // we have already dataNew, so create algorithmically dataOld
      return new DataOld(dataNew, getDrawing());
    }
  }

  @Nullable
  public DataNew getDataNew() {
    return dataNew;
  }

  @NotNull
  @Override
  public NamedObject.ClashStatus checkClash() {
    // Forbidden whenever the drawing already has a table style under this style's own name.
    return isClashing(getName()) ? NamedObject.ClashStatus.ForbiddenClash : NamedObject.ClashStatus.NoClash;
  }

  @Override
  public boolean isClashing(@NotNull String candidateName) {
    // A name clashes exactly when the drawing's lookup by that name finds a table style.
    return getDrawing().getTableStyle(candidateName) != null;
  }

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion drawingVersion) {
    // Class registration is requested for every drawing version.
    return true;
  }

  @NotNull
  @Override
  public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
    return CapabilityFlags.FLAGS_4095;
  }

  @Override
  public void accept(@NotNull AcObjectVisitor visitor) {
    visitor.visit(this);
  }

  @NotNull
  @Override
  public MissingSeverity getMissingSeverity() {
    return MissingSeverity.Venial;
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    // Adds the Name flag to the basic flags; the DXF mask is the same one.
    return getBasicPrivacyLeakFlags().setAll(PrivacyLeakFlags.Name);
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getPrivacyLeakFlagsDwg();
  }

  /**
   * This method is called when this named drawing object becomes the <em>current</em> object.
   */
  @Override
  protected void onActivation() {
    super.onActivation();
  }

  @NotNull
  AcCellStyleMap toCellStyleMap() {
    // Builds a new map for the same drawing holding the title, header and data styles converted
    // from the old layout; the map is attached nowhere here, and createStandardStyle adds it to
    // the extension dictionary.
    final AcCellStyleMap cellStyleMap = new AcCellStyleMap(getDrawing());
    final DataOld dataOld = requireDataOld();
    dataOld.initCellStyleMap(cellStyleMap);
    return cellStyleMap;
  }

  public class DataNew {

    /**
     * Fixed styles are addressed by the reserved indices 1 title, 2 header, 3 data, 4 table and
     * the names _TITLE, _HEADER, _DATA and Table; any other style lives in both maps below, which
     * must be kept in step.
     */
    @NotNull
    private final ExtendedTableCellStyle tableCellStyle;

    @NotNull
    private final ExtendedTableCellStyle titleCellStyle;

    @NotNull
    private final ExtendedTableCellStyle headerCellStyle;

    @NotNull
    private final ExtendedTableCellStyle dataCellStyle;

    @NotNull
    private Map<String, ExtendedTableCellStyle> cellStyleNameMap = new HashMap<>();

    @NotNull
    private Map<Integer, ExtendedTableCellStyle> cellStyleIndexMap = new HashMap<>();

    /**
     * Each fixed style gets its reserved name and index, which getCellStyle and addCellStyle match
     * on.
     */
    public DataNew() {
      tableCellStyle = new ExtendedTableCellStyle(CellStyleType.Table, "Table", 4);
      titleCellStyle = new ExtendedTableCellStyle(CellStyleType.Table, "_TITLE", 1);
      headerCellStyle = new ExtendedTableCellStyle(CellStyleType.Table, "_HEADER", 2);
      dataCellStyle = new ExtendedTableCellStyle(CellStyleType.Table, "_DATA", 3);
    }

    public DataNew(@NotNull DataNew source, @NotNull CloneContext cloneContext) {
      tableCellStyle = new ExtendedTableCellStyle(source.tableCellStyle, cloneContext);
      titleCellStyle = new ExtendedTableCellStyle(source.titleCellStyle, cloneContext);
      headerCellStyle = new ExtendedTableCellStyle(source.headerCellStyle, cloneContext);
      dataCellStyle = new ExtendedTableCellStyle(source.dataCellStyle, cloneContext);
      // Extra styles are copied once, from the name map, and the index map is rebuilt from each
      // copy's own index, so both maps point at the same copies.
      for (Map.Entry<String, ExtendedTableCellStyle> entry : source.cellStyleNameMap.entrySet()) {
        final ExtendedTableCellStyle copy = new ExtendedTableCellStyle(entry.getValue(), cloneContext);
        cellStyleNameMap.put(entry.getKey(), copy);
        cellStyleIndexMap.put(copy.getIndex(), copy);
      }
    }

    /**
     * Visits the four fixed styles and then every extra style held in the index map.
     */
    public void collectReferences(@NotNull AcHandledObject.HandleCollector handleCollector) {
      tableCellStyle.collectReferences(handleCollector);
      titleCellStyle.collectReferences(handleCollector);
      headerCellStyle.collectReferences(handleCollector);
      dataCellStyle.collectReferences(handleCollector);
      cellStyleIndexMap.values().forEach(cs -> cs.collectReferences(handleCollector));
    }

    @NotNull
    public TableCellStyle addCellStyle(@NotNull ExtendedTableCellStyle cellStyle) {
      // Indices 1 to 4 copy the given style's content into the fixed object with a flat clone
      // context and return that fixed object, so the argument itself is not kept; any other index
      // stores the argument by reference under its name and its index, replacing a style with the
      // same key. Example: index 7 named Custom becomes reachable by getCellStyle(7) and
      // getCellStyle("Custom").
      int index = cellStyle.getIndex();
      switch (index) {
        case 1:
          titleCellStyle.setFrom(cellStyle, getFlatCloneContext());
          return titleCellStyle;
        case 2:
          headerCellStyle.setFrom(cellStyle, getFlatCloneContext());
          return headerCellStyle;
        case 3:
          dataCellStyle.setFrom(cellStyle, getFlatCloneContext());
          return dataCellStyle;
        case 4:
          tableCellStyle.setFrom(cellStyle, getFlatCloneContext());
          return tableCellStyle;
        default:
          cellStyleNameMap.put(cellStyle.getName(), cellStyle);
          cellStyleIndexMap.put(index, cellStyle);
          return cellStyle;
      }
    }

    @Nullable
    public ExtendedTableCellStyle getCellStyle(@NotNull String cellStyleName) {
      // Reserved names are matched first, so an extra style with a reserved name cannot be found
      // this way; unknown names yield null.
      switch (cellStyleName) {
        case "Table":
          return tableCellStyle;
        case "_TITLE":
          return titleCellStyle;
        case "_HEADER":
          return headerCellStyle;
        case "_DATA":
          return dataCellStyle;
        default:
          return cellStyleNameMap.get(cellStyleName);
      }
    }

    public ExtendedTableCellStyle getCellStyle(int index) {
      // Same dispatch by index; any index with no entry, including 0 and negatives, yields null.
      switch (index) {
        case 1:
          return titleCellStyle;
        case 2:
          return headerCellStyle;
        case 3:
          return dataCellStyle;
        case 4:
          return tableCellStyle;
        default:
          return cellStyleIndexMap.get(index);
      }
    }

    @NotNull
    public ExtendedTableCellStyle getTableCellStyle() {
      return tableCellStyle;
    }

    @NotNull
    public ExtendedTableCellStyle getTitleCellStyle() {
      return titleCellStyle;
    }

    @NotNull
    public ExtendedTableCellStyle getHeaderCellStyle() {
      return headerCellStyle;
    }

    @NotNull
    public ExtendedTableCellStyle getDataCellStyle() {
      return dataCellStyle;
    }
  }

  public static final class CellType {

    /**
     * Codes are StandardCellType ordinals; UserValue at ordinal 0 keeps the four standard codes at
     * 1 to 4, matching fromInternal.
     */
    public static final CellType TITLE = new CellType(StandardCellType.Title);   // title: 1
    public static final CellType HEADER = new CellType(StandardCellType.Header);  // header: 2
    public static final CellType DATA = new CellType(StandardCellType.Data);    // data:  3
    public static final CellType TABLE = new CellType(StandardCellType.Table);   // table: 4

    @NotNull
    private final StandardCellType standardCellType;

    private final int value;

    private CellType(@NotNull StandardCellType standardCellType, int value) {
      this.standardCellType = standardCellType;
      this.value = value;
    }

    private CellType(@NotNull StandardCellType standardCellType) {
      this(standardCellType, standardCellType.ordinal());
    }

    private CellType(int value) {
      this(StandardCellType.UserValue, value);
    }

    @NotNull
    public StandardCellType getStandardCellType() {
      return standardCellType;
    }

    public int getValue() {
      return value;
    }

    @Override
    public boolean equals(Object o) {
      // Equality and hash use only the code, so any two instances with the same code are equal,
      // whether shared constants or built by fromInternal.
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      CellType cellType = (CellType) o;

      return (value == cellType.value);
    }

    @Override
    public int hashCode() {
      return value;
    }

    @NotNull
    public static CellType fromInternal(int value) {
      // Example: fromInternal(3) returns the DATA constant itself, while fromInternal(9) builds a
      // new UserValue instance with value 9 on each call.
      switch (value) {
        case 1:
          return TITLE;
        case 2:
          return HEADER;
        case 3:
          return DATA;
        case 4:
          return TABLE;
        default:
          return new CellType(value);
      }
    }
  }

  public enum StandardCellType {
    /**
     * Order matters: CellType's one-argument constructor uses these ordinals as codes.
     */
    UserValue, Title, Header, Data, Table;
  }

  public enum CellTypeClass {

    Data(1), Label(2);

    private final int value;

    CellTypeClass(int value) {
      this.value = value;
    }

    /**
     * Returns the internally used value representing this enum value.
     */
    public int getInternalValue() {
      return value;
    }

    /**
     * Returns the enum value matching an internally used code or {@code null}.
     */
    @Nullable
    public static CellTypeClass fromInternal(int value) {
      // Codes are one-based and shifted to ordinals: 1 gives Data, 2 gives Label, and 0 or 3 give
      // null here or the default in the overload below.
      return Enums.getEnumFromOrdinal(_VALUES, value - 1);
    }

    /**
     * Returns the enum value matching an internally used code or a default value.
     */
    @NotNull
    public static CellTypeClass fromInternal(int value, @NotNull CellTypeClass defaultValue) {
      return Enums.getEnumFromOrdinal(_VALUES, value - 1, defaultValue);
    }

    private static final CellTypeClass[] _VALUES = values();
  }

  /**
   * <p>Table Cell Style Data pre 2010.</p>
   * <p>This class includes all data found in the TABLESTYLE object up to AutoCAD 2009.</p>
   */
  public static final class DataOld {

    @NotNull
    private AcTable.VerticalFlowDirection flowDirection;
    /**
     * Raw bits from group 71, kept and written back unchanged.
     */
    private short flags;
    private double horizontalCellMargin;
    private double verticalCellMargin;
    private boolean suppressingTitle;
    private boolean suppressingColumnHeadings;

    @NotNull
    private final CellStylePre2010 titleCellStyle;
    @NotNull
    private final CellStylePre2010 headerCellStyle;
    @NotNull
    private final CellStylePre2010 dataCellStyle;

    /**
     * Defaults follow the drawing's metric setting: margins 1.5 and title/header/data text heights
     * 4.5/6.0/4.5 when metric, otherwise 0.06 and 0.2/0.3/0.2. The title also gets TopCenter,
     * while the others keep MiddleCenter from CellStylePre2010.
     */
    public DataOld(@NotNull Drawing drawing) {
      this.flowDirection = AcTable.VerticalFlowDirection.Downwards;
      final boolean isMetric = drawing.getSettings().getMetricEnvironment() == AcSettings.MetricEnvironment.Metric;
      if (isMetric) {
        horizontalCellMargin = DEFAULT_CELL_MARGIN_METRIC;
        verticalCellMargin = DEFAULT_CELL_MARGIN_METRIC;
      } else {
        horizontalCellMargin = DEFAULT_CELL_MARGIN_IMPERIAL;
        verticalCellMargin = DEFAULT_CELL_MARGIN_IMPERIAL;
      }

      titleCellStyle = new CellStylePre2010(drawing);
      titleCellStyle.setTextAttachment(AcMText.Attachment.TopCenter);
      headerCellStyle = new CellStylePre2010(drawing);
      dataCellStyle = new CellStylePre2010(drawing);

      if (isMetric) {
        titleCellStyle.setTextHeight(4.5);
        headerCellStyle.setTextHeight(6.0);
        dataCellStyle.setTextHeight(4.5);
      } else {
        titleCellStyle.setTextHeight(0.2);
        headerCellStyle.setTextHeight(0.3);
        dataCellStyle.setTextHeight(0.2);
      }
    }

    /**
     * Scalars are copied as they are; cell styles go through the clone context so their text
     * styles can be remapped to the target drawing.
     */
    public DataOld(@NotNull DataOld source, @NotNull CloneContext cloneContext) {
      this.flowDirection = source.flowDirection;
      this.flags = source.flags;
      this.horizontalCellMargin = source.horizontalCellMargin;
      this.verticalCellMargin = source.verticalCellMargin;
      this.suppressingTitle = source.suppressingTitle;
      this.suppressingColumnHeadings = source.suppressingColumnHeadings;
      this.titleCellStyle = new CellStylePre2010(source.titleCellStyle, cloneContext);
      this.headerCellStyle = new CellStylePre2010(source.headerCellStyle, cloneContext);
      this.dataCellStyle = new CellStylePre2010(source.dataCellStyle, cloneContext);
    }

    public void collectReferences(@NotNull AcHandledObject.HandleCollector handleCollector) {
      titleCellStyle.collectReferences(handleCollector);
      headerCellStyle.collectReferences(handleCollector);
      dataCellStyle.collectReferences(handleCollector);
    }

    /**
     * Builds the old view of new data: margins come from the table cell style's margin format when
     * one exists, otherwise from the metric-dependent defaults, while flow direction, flags and
     * both suppression switches take fixed defaults.
     */
    private DataOld(@NotNull DataNew dataNew, @NotNull Drawing drawing) {
      this.flowDirection = AcTable.VerticalFlowDirection.Downwards;
      this.flags = 0;
      final MarginFormat marginFormat = dataNew.getTableCellStyle().getMarginFormat();
      if (marginFormat != null) {
        this.horizontalCellMargin = marginFormat.getHorizontalMargin();
        this.verticalCellMargin = marginFormat.getVerticalMargin();
      } else {
        final boolean isMetric = drawing.getSettings().getMetricEnvironment() == AcSettings.MetricEnvironment.Metric;
        if (isMetric) {
          horizontalCellMargin = DEFAULT_CELL_MARGIN_METRIC;
          verticalCellMargin = DEFAULT_CELL_MARGIN_METRIC;
        } else {
          horizontalCellMargin = DEFAULT_CELL_MARGIN_IMPERIAL;
          verticalCellMargin = DEFAULT_CELL_MARGIN_IMPERIAL;
        }
      }
      this.suppressingTitle = false;
      this.suppressingColumnHeadings = false;
      // Only the title, header and data styles are converted; the table style and extra styles
      // have no place in the old layout.
      this.titleCellStyle = new CellStylePre2010(dataNew.getTitleCellStyle(), drawing);
      this.headerCellStyle = new CellStylePre2010(dataNew.getHeaderCellStyle(), drawing);
      this.dataCellStyle = new CellStylePre2010(dataNew.getDataCellStyle(), drawing);
    }

    @NotNull
    public AcTable.VerticalFlowDirection getFlowDirection() {
      return flowDirection;
    }

    public void setFlowDirection(@NotNull AcTable.VerticalFlowDirection flowDirection) {
      this.flowDirection = flowDirection;
    }

    public short getFlags() {
      return flags;
    }

    public void setFlags(short flags) {
      this.flags = flags;
    }

    public double getHorizontalCellMargin() {
      return horizontalCellMargin;
    }

    public void setHorizontalCellMargin(double horizontalCellMargin) {
      this.horizontalCellMargin = horizontalCellMargin;
    }

    public double getVerticalCellMargin() {
      return verticalCellMargin;
    }

    public void setVerticalCellMargin(double verticalCellMargin) {
      this.verticalCellMargin = verticalCellMargin;
    }

    public boolean isSuppressingTitle() {
      return suppressingTitle;
    }

    public void setSuppressingTitle(boolean suppressingTitle) {
      this.suppressingTitle = suppressingTitle;
    }

    public boolean isSuppressingColumnHeadings() {
      return suppressingColumnHeadings;
    }

    public void setSuppressingColumnHeadings(boolean suppressingColumnHeadings) {
      this.suppressingColumnHeadings = suppressingColumnHeadings;
    }

    @NotNull
    public CellStylePre2010 getTitleCellStyle() {
      return titleCellStyle;
    }

    @NotNull
    public CellStylePre2010 getHeaderCellStyle() {
      return headerCellStyle;
    }

    @NotNull
    public CellStylePre2010 getDataCellStyle() {
      return dataCellStyle;
    }

    /**
     * Appends three converted styles in title, header, data order with ids 1, 2, 3 and DataNew's
     * reserved names. Data type, attachment, text height and class are fixed here rather than
     * taken from the old styles, e.g. the title entry always gets height 6.0 and MiddleCenter.
     */
    private void initCellStyleMap(@NotNull AcCellStyleMap cellStyleMap) {
      final Drawing drawing = cellStyleMap.getDrawing();
      final List<ExtendedTableCellStyle> cellStyles = cellStyleMap.getCellStyles();
      cellStyles.add(titleCellStyle.toTableCellStyle(drawing, this, DataType.Unknown15, AcMText.Attachment.MiddleCenter, 6.0, 1, CellTypeClass.Data, "_TITLE"));
      cellStyles.add(headerCellStyle.toTableCellStyle(drawing, this, DataType.Unknown, AcMText.Attachment.MiddleCenter, 4.5, 2, CellTypeClass.Data, "_HEADER"));
      cellStyles.add(dataCellStyle.toTableCellStyle(drawing, this, DataType.Unknown, AcMText.Attachment.TopCenter, 4.5, 3, CellTypeClass.Label, "_DATA"));
    }
  }

  /**
   * <p>A single table cell style for a {@link AcTableStyle table style} prior to AutoCAD 2010.</p>
   */
  public static class CellStylePre2010 implements DxfIOInterface {

    /**
     * Reading resolves group 7 names against the drawing and ignores unknown names, keeping the
     * previous style.
     */
    @NotNull
    private AcTextStyle textStyle;
    private double textHeight;
    @NotNull
    private AcMText.Attachment textAttachment;
    @NotNull
    private AcColor textColor;
    @NotNull
    private AcColor fillColor;
    /**
     * Kept apart from fillColor: group 283 sets it directly, while conversion from a new-style
     * cell recomputes it.
     */
    private boolean filled;
    @NotNull
    private DataType dataType;
    @NotNull
    private DataUnitType dataUnitType;
    /**
     * Built by appending every group 1 and 3 value, so it starts empty.
     */
    @NotNull
    private String dataFormat;

    /**
     * One border per edge; each carries its EdgeFlags value, which the conversions use to match
     * edge formats.
     */
    @NotNull
    private final TableBorder borderTop;
    @NotNull
    private final TableBorder borderInsideHorizontal;
    @NotNull
    private final TableBorder borderBottom;
    @NotNull
    private final TableBorder borderLeft;
    @NotNull
    private final TableBorder borderInsideVertical;
    @NotNull
    private final TableBorder borderRight;

    /**
     * New styles start with the drawing's default text style, a height of 4.5 when metric or 0.2
     * otherwise, ByBlock text color and the fill switch off.
     */
    CellStylePre2010(@NotNull Drawing drawing) {
      if (drawing.getSettings().getMetricEnvironment() == AcSettings.MetricEnvironment.Metric) {
        textHeight = 4.5;
      } else {
        textHeight = 0.2;
      }
      textStyle = drawing.getDefaultTextStyle();
      textAttachment = AcMText.Attachment.MiddleCenter;
      textColor = AcColor.BYBLOCK_COLOR;
      fillColor = AcColor.DEFAULT_COLOR;
      filled = false;
      dataType = DataType.Unknown;
      dataUnitType = DataUnitType.None;
      dataFormat = "";

      borderTop = new TableBorder(EdgeFlags.Top);
      borderInsideHorizontal = new TableBorder(EdgeFlags.InsideHorizontal);
      borderBottom = new TableBorder(EdgeFlags.Bottom);
      borderLeft = new TableBorder(EdgeFlags.Left);
      borderInsideVertical = new TableBorder(EdgeFlags.InsideVertical);
      borderRight = new TableBorder(EdgeFlags.Right);
    }

    CellStylePre2010(@NotNull CellStylePre2010 source, @NotNull CloneContext cloneContext) {
      // The text style starts as the target drawing's default and is replaced once the clone
      // context creates or shares an object for the source's text style handle; if that object is
      // not an AcTextStyle the default stays.
      this.textStyle = cloneContext.getTargetDrawing().getDefaultTextStyle();
      cloneContext.addCloneListener(source.textStyle.getHandle(), CloneContext.CloneCreation.SharedCreate, (oh, h) -> {
        AcTextStyle ts = h.getObjectAs(AcTextStyle.class);
        if (ts != null) {
          this.textStyle = ts;
        }
      });
      this.textHeight = source.textHeight;
      this.textAttachment = source.textAttachment;
      this.textColor = source.textColor;
      this.fillColor = source.fillColor;
      this.filled = source.filled;
      this.dataType = source.dataType;
      this.dataUnitType = source.dataUnitType;
      this.dataFormat = source.dataFormat;

      borderTop = new TableBorder(source.borderTop);
      borderInsideHorizontal = new TableBorder(source.borderInsideHorizontal);
      borderBottom = new TableBorder(source.borderBottom);
      borderLeft = new TableBorder(source.borderLeft);
      borderInsideVertical = new TableBorder(source.borderInsideVertical);
      borderRight = new TableBorder(source.borderRight);
    }

    /**
     * Only the text style is a handle reference; colors and borders add none.
     */
    public void collectReferences(@NotNull AcHandledObject.HandleCollector handleCollector) {
      handleCollector.add(textStyle);
    }

    /**
     * Starts from the drawing defaults and applies only properties whose override flag is set;
     * without a content format the mask is NONE, so nothing is applied and the asserts below hold.
     * Text style, height and content color come from the content format, while background color,
     * data type and data format are read from the cell style itself.
     */
    CellStylePre2010(@NotNull TableCellStyle tableCellStyle, @NotNull Drawing drawing) {
      this(drawing);
      final ContentFormat contentFormat = tableCellStyle.getOverrides();
      final EnumBitMask<ContentFormatOverrideFlags> overrides;
      if (contentFormat != null) {
        overrides = contentFormat.getOverrideFlags();
      } else {
        overrides = ContentFormatOverrideFlags.NONE;
      }
      if (overrides.isSet(ContentFormatOverrideFlags.OverrideTextStyle)) {
        assert contentFormat != null;
        final AcTextStyle textStyleOverride = contentFormat.getTextStyleOverride();
        if (textStyleOverride != null) {
          this.textStyle = textStyleOverride;
        }
      }
      if (overrides.isSet(ContentFormatOverrideFlags.OverrideTextHeight)) {
        assert contentFormat != null;
        this.textHeight = contentFormat.getTextHeightOverride();
      }
      if (overrides.isSet(ContentFormatOverrideFlags.OverrideContentColor)) {
        assert contentFormat != null;
        this.textColor = contentFormat.getContentColorOverride();
      }
      if (overrides.isSet(ContentFormatOverrideFlags.OverrideBackgroundColor)) {
        assert contentFormat != null;
        this.fillColor = tableCellStyle.getBackgroundColor();
      }
      // The fill switch is derived after the fill color is settled, comparing against the NO_COLOR
      // instance by reference.
      this.filled = (this.fillColor != AcColor.NO_COLOR);
      if (overrides.isSet(ContentFormatOverrideFlags.OverrideDataType)) {
        assert contentFormat != null;
        this.dataType = tableCellStyle.getDataTypeOverride();
      }
      this.dataFormat = "";
      if (overrides.isSet(ContentFormatOverrideFlags.OverrideDataFormat)) {
        assert contentFormat != null;
        this.dataFormat = tableCellStyle.getDataFormatOverride();
      }

      // Each edge format is applied to every border whose edge flag is in its mask, copying only
      // the properties it overrides, and a later format wins on a shared edge. Example: edges Top
      // and Bottom with only ColorOverride recolor borderTop and borderBottom and leave their
      // weight and visibility as they were.
      final Collection<EdgeFormat> edgeOverrides = tableCellStyle.getEdgeOverrides();
      final List<TableBorder> borders = Types.asList(borderTop, borderInsideHorizontal, borderBottom, borderLeft, borderInsideVertical, borderRight);
      for (EdgeFormat edgeFormat : edgeOverrides) {
        final EnumBitMask<BorderPropertyOverrideFlags> propertyOverrides = edgeFormat.getOverrides();
        final EnumBitMask<EdgeFlags> edgeFlags = edgeFormat.getEdges();
        for (TableBorder border : borders) {
          if (!edgeFlags.isSet(border.getEdgeFlag())) {
            continue;
          }
          if (propertyOverrides.isSet(BorderPropertyOverrideFlags.ColorOverride)) {
            border.setColor(edgeFormat.getColor());
          }
          if (propertyOverrides.isSet(BorderPropertyOverrideFlags.InvisibilityOverride)) {
            border.setVisible(!edgeFormat.isInvisible());
          }
          if (propertyOverrides.isSet(BorderPropertyOverrideFlags.LineWeightOverride)) {
            // The edge format's line weight is narrowed to short.
            border.setLineWeight((short) edgeFormat.getLineWeight());
          }
        }
      }
    }

    @NotNull
    public AcTextStyle getTextStyle() {
      return textStyle;
    }

    public void setTextStyle(@NotNull AcTextStyle textStyle) {
      this.textStyle = textStyle;
    }

    public double getTextHeight() {
      return textHeight;
    }

    public void setTextHeight(double textHeight) {
      this.textHeight = textHeight;
    }

    @NotNull
    public AcMText.Attachment getTextAttachment() {
      return textAttachment;
    }

    public void setTextAttachment(@NotNull AcMText.Attachment textAttachment) {
      this.textAttachment = textAttachment;
    }

    @NotNull
    public AcColor getTextColor() {
      return textColor;
    }

    public void setTextColor(@NotNull AcColor textColor) {
      this.textColor = textColor;
    }

    @NotNull
    public AcColor getFillColor() {
      return fillColor;
    }

    public void setFillColor(@NotNull AcColor fillColor) {
      this.fillColor = fillColor;
    }

    public boolean isFilled() {
      return filled;
    }

    public void setFilled(boolean filled) {
      this.filled = filled;
    }

    @NotNull
    public DataType getDataType() {
      return dataType;
    }

    public void setDataType(@NotNull DataType dataType) {
      this.dataType = dataType;
    }

    @NotNull
    public DataUnitType getDataUnitType() {
      return dataUnitType;
    }

    public void setDataUnitType(@NotNull DataUnitType dataUnitType) {
      this.dataUnitType = dataUnitType;
    }

    @NotNull
    public String getDataFormat() {
      return dataFormat;
    }

    public void setDataFormat(@NotNull String dataFormat) {
      this.dataFormat = dataFormat;
    }

    @NotNull
    public TableBorder getBorderTop() {
      return borderTop;
    }

    @NotNull
    public TableBorder getBorderInsideHorizontal() {
      return borderInsideHorizontal;
    }

    @NotNull
    public TableBorder getBorderBottom() {
      return borderBottom;
    }

    @NotNull
    public TableBorder getBorderLeft() {
      return borderLeft;
    }

    @NotNull
    public TableBorder getBorderInsideVertical() {
      return borderInsideVertical;
    }

    @NotNull
    public TableBorder getBorderRight() {
      return borderRight;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator writePreparator) {

    }

    @Override
    public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
      // Group 7 must come first because the table-level reader uses it to switch to the next cell
      // style; colors are written as color indices.
      dxfWriter.write(7, textStyle.getName());
      dxfWriter.writeFloat(140, textHeight);
      dxfWriter.writeInt16(170, textAttachment.getInternalValue());
      dxfWriter.writeInt16(62, textColor.getBestMatchingColorIndex());
      dxfWriter.writeInt16(63, fillColor.getBestMatchingColorIndex());
      dxfWriter.write(283, filled);
      // Data type, unit type and data format are written only for 2007 or newer targets; reading
      // leaves their defaults when they are absent.
      if (dxfWriter.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
        dxfWriter.writeInt32(90, dataType.getInternalValue());
        dxfWriter.writeInt32(91, dataUnitType.ordinal());
        AcFileObject.writeExtendedString(dxfWriter, 1, 3, dataFormat);
      }
      // offsets yield the group codes 27x, 28x and 6x for x = 4..9
      borderTop.write(dxfWriter, 4);
      borderInsideHorizontal.write(dxfWriter, 5);
      borderBottom.write(dxfWriter, 6);
      borderLeft.write(dxfWriter, 7);
      borderInsideVertical.write(dxfWriter, 8);
      borderRight.write(dxfWriter, 9);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState dxfReadState) {
      // Only 140 is a floating-point cell group; false is returned for others, and the table-level
      // overload passes it on as its own result.
      switch (groupCode) {
        case 140:
          this.textHeight = value;
          return true;
        default:
          return false;
      }
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState dxfReadState) {
      // Short codes come in families by last digit, 64–69 colors, 274–279 line weights and 284–289
      // visibility, for top, inside horizontal, bottom, left, inside vertical and right in that
      // order; e.g. 276 sets borderBottom's weight, matching the offsets TableBorder.write uses.
      switch (groupCode) {
        case 62:
          this.textColor = AcColor.fromIndex(value);
          return true;
        case 63:
          this.fillColor = AcColor.fromIndex(value);
          return true;
        case 64:
          this.borderTop.setColor(AcColor.fromIndex(value));
          return true;
        case 65:
          this.borderInsideHorizontal.setColor(AcColor.fromIndex(value));
          return true;
        case 66:
          this.borderBottom.setColor(AcColor.fromIndex(value));
          return true;
        case 67:
          this.borderLeft.setColor(AcColor.fromIndex(value));
          return true;
        case 68:
          this.borderInsideVertical.setColor(AcColor.fromIndex(value));
          return true;
        case 69:
          this.borderRight.setColor(AcColor.fromIndex(value));
          return true;
        case 170:
          // Unknown attachment codes fall back to TopLeft.
          this.textAttachment = AcMText.Attachment.fromInternal(value, AcMText.Attachment.TopLeft);
          return true;
        case 274:
          this.borderTop.setLineWeight(value);
          return true;
        case 275:
          this.borderInsideHorizontal.setLineWeight(value);
          return true;
        case 276:
          this.borderBottom.setLineWeight(value);
          return true;
        case 277:
          this.borderLeft.setLineWeight(value);
          return true;
        case 278:
          this.borderInsideVertical.setLineWeight(value);
          return true;
        case 279:
          this.borderRight.setLineWeight(value);
          return true;
        case 283:
          this.filled = (value != 0);
          return true;
        case 284:
          this.borderTop.setVisible(value != 0);
          return true;
        case 285:
          this.borderInsideHorizontal.setVisible(value != 0);
          return true;
        case 286:
          this.borderBottom.setVisible(value != 0);
          return true;
        case 287:
          this.borderLeft.setVisible(value != 0);
          return true;
        case 288:
          this.borderInsideVertical.setVisible(value != 0);
          return true;
        case 289:
          this.borderRight.setVisible(value != 0);
          return true;
        default:
          return false;
      }
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState dxfReadState) {
      switch (groupCode) {
        case 90:
          // An unknown data type code keeps the current type, whereas an unknown unit code resets
          // to None.
          this.dataType = DataType.fromInternal(value, this.dataType);
          return true;
        case 91:
          this.dataUnitType = DataUnitType.fromInternal(value, DataUnitType.None);
          return true;
        default:
          return false;
      }
    }

    @Override
    public boolean setGroup(short groupCode, long value, @NotNull DxfReadState dxfReadState) {
      return false;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState dxfReadState) {
      switch (groupCode) {
        case 1:
        // Data format text can arrive in several 1 and 3 groups; each value is appended, so the
        // pieces join in file order.
        case 3:
          this.dataFormat += value;
          return true;
        case 7:
          // Unknown style names are consumed but ignored, leaving the previous text style.
          final AcTextStyle textStyle = dxfReadState.getDrawing().getTextStyle(value);
          if (textStyle != null) {
            this.textStyle = textStyle;
          }
          return true;
        default:
          return false;
      }
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull byte[] data, @NotNull DxfReadState dxfReadState) {
      return false;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState dxfReadState) {
      // Nothing is resolved after reading, so finishing always succeeds.
      return true;
    }

    /**
     * Only the text style, margins and borders come from this object and its DataOld; data type,
     * attachment and height come from the arguments, and the other overrides are constants.
     */
    @NotNull
    ExtendedTableCellStyle toTableCellStyle(@NotNull Drawing drawing, @NotNull DataOld oldData, @NotNull DataType dataType, @NotNull AcMText.Attachment textAttachment, double textHeight, int index, @NotNull CellTypeClass cellTypeClass, @NotNull String cellStyleName) {
      // Created with index -1 and a placeholder name; the real id and cell style name are set at
      // the end.
      final ExtendedTableCellStyle tableCellStyle = new ExtendedTableCellStyle(CellStyleType.Table, "CELLSTYLE", -1);
      final ContentFormat contentFormat = tableCellStyle.requireOverrides();

      tableCellStyle.setContentPropertyFlagsOverride(ContentPropertyFlags.NONE);
      tableCellStyle.setDataTypeOverride(dataType);
      tableCellStyle.setContentColorOverride(AcColor.BYENTITY_COLOR);
      tableCellStyle.setUnitTypeOverride(DataUnitType.Distance);
      contentFormat.setDataTypeOverride(DataType.General);
      contentFormat.setCellAlignmentOverride(textAttachment);
      contentFormat.setTextStyleOverride(getTextStyle());
      contentFormat.setTextHeightOverride(textHeight);
      // Bottom and right reuse the vertical and horizontal margins, and spacing is three times
      // each margin, e.g. margins of 0.06 give spacing 0.18 and margins of 1.5 give 4.5.
      final MarginFormat marginFormat = tableCellStyle.requireMarginFormat();
      marginFormat.setHorizontalMargin(oldData.getHorizontalCellMargin());
      marginFormat.setVerticalMargin(oldData.getVerticalCellMargin());
      marginFormat.setBottomMargin(oldData.getVerticalCellMargin());
      marginFormat.setRightMargin(oldData.getHorizontalCellMargin());
      marginFormat.setHorizontalSpacing(3.0 * oldData.getHorizontalCellMargin());
      marginFormat.setVerticalSpacing(3.0 * oldData.getVerticalCellMargin());

      final Collection<EdgeFormat> edgeOverrides = tableCellStyle.getEdgeOverrides();
      // Each border becomes one edge format covering only its edge, added as top, right, bottom,
      // left, inside vertical, inside horizontal.
      edgeOverrides.add(borderTop.toEdgeFormat(drawing));
      edgeOverrides.add(borderRight.toEdgeFormat(drawing));
      edgeOverrides.add(borderBottom.toEdgeFormat(drawing));
      edgeOverrides.add(borderLeft.toEdgeFormat(drawing));
      edgeOverrides.add(borderInsideVertical.toEdgeFormat(drawing));
      edgeOverrides.add(borderInsideHorizontal.toEdgeFormat(drawing));

      tableCellStyle.setId(index);
      tableCellStyle.setCellTypeClass(cellTypeClass);
      tableCellStyle.setCellStyleName(cellStyleName);

      return tableCellStyle;
    }
  }

  /**
   * <p>A single border for a single edge of a {@link AcTableStyle table style} prior to AutoCAD 2010.</p>
   */
  public static class TableBorder {
    /**
     * Fixed at construction; selects this border in edge-format conversion and is the single edge
     * of the format toEdgeFormat builds.
     */
    @NotNull
    private final EdgeFlags edgeFlag;
    private short lineWeight;
    private boolean visible;
    @NotNull
    private AcColor color;

    TableBorder(@NotNull EdgeFlags edgeFlag) {
      this.edgeFlag = edgeFlag;
      lineWeight = -2;
      visible = true;
      color = AcColor.BYBLOCK_COLOR;
    }

    TableBorder(@NotNull TableBorder source) {
      this.edgeFlag = source.edgeFlag;
      lineWeight = source.lineWeight;
      visible = source.visible;
      color = source.color;
    }

    @NotNull
    public EdgeFlags getEdgeFlag() {
      return edgeFlag;
    }

    public short getLineWeight() {
      return lineWeight;
    }

    public void setLineWeight(short lineWeight) {
      this.lineWeight = lineWeight;
    }

    public boolean isVisible() {
      return visible;
    }

    public void setVisible(boolean visible) {
      this.visible = visible;
    }

    @NotNull
    public AcColor getColor() {
      return color;
    }

    public void setColor(@NotNull AcColor color) {
      this.color = color;
    }

    /**
     * The offset selects this edge's codes: weight at 270+offset, visibility at 280+offset, color
     * index at 60+offset; e.g. offset 9 for the right border gives 279, 289 and 69.
     */
    public void write(@NotNull ExtendedDxfWriter dxfWriter, int offset) throws AcException {
      dxfWriter.writeInt16(270 + offset, lineWeight);
      dxfWriter.write(280 + offset, visible);
      dxfWriter.writeInt16(60 + offset, color.getBestMatchingColorIndex());
    }

    @NotNull
    EdgeFormat toEdgeFormat(@NotNull Drawing drawing) {
      // The mask holds only this border's edge, and visible is stored inverted as invisible.
      final EdgeFormat edgeFormat = new EdgeFormat(drawing, EnumBitMask.toMask(edgeFlag));
      edgeFormat.setLineWeight(lineWeight);
      edgeFormat.setInvisible(!visible);
      edgeFormat.setColor(color);
      return edgeFormat;
    }
  }
}
