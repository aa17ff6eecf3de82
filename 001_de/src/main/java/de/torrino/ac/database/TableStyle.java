package de.torrino.ac.database;

import java.util.List;

import de.torrino.ac.AcSettings.MetricEnvironment;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import unnamed.CellMargins;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.Int32Value;
import unnamed.ReadContext;
import unnamed.StringGroupValue;

/**
 * The TABLESTYLE object. The fields up to the cell styles are the table style data of the files
 * before 2010 (flow direction, flags, cell margins, suppressed title and column headings, title,
 * header and data cell style); DWG files of 2010 and later keep their cell styles in a
 * {@link TableStyles} cell map instead.
 */
@SuppressWarnings("UnusedDeclaration")
public final class TableStyle extends NamedObject<TableStyle> implements StyleOwner {
    /** The name of the standard table style. */
    static final String NAME_STANDARD = "Standard";
    /** The key of the cell style map in the extension dictionary of the standard style. */
    static final String XDICT_KEY_ROUNDTRIP_2008_CELLSTYLEMAP = "ACAD_ROUNDTRIP_2008_TABLESTYLE_CELLSTYLEMAP";
    /** Reading attribute: the cell style whose groups are being read. */
    private static final String KEY_CURRENT_CELL_STYLE = "CurrentCellStyle";
    /** Reading attribute: set after the first group 280 (the format version) was read. */
    private static final String KEY_280_READ = "280_READ";

    /** The format version. */
    private short version;
    /** The cell styles of DWG files of 2010 and later, null for all others. */
    private TableStyles cellMap;

    FlowDirection direction;
    short order;
    double horizontalMargin;
    double verticalMargin;
    boolean autoFit;
    boolean wrapText;

    TableCellStyle titleCellStyle;
    TableCellStyle headerCellStyle;
    TableCellStyle dataCellStyle;

    /**
     * New style with unit-dependent defaults: margins are 1.5 in metric drawings and 0.06
     * otherwise. Header text is taller than title and data text, 6 against 4.5 or 0.3 against 0.2.
     */
    public TableStyle(Document document) {
        super(document);
        // Only DWG files of 2010 and later keep the cell styles in a cell map.
        if (document.getVersion().isAtLeast(DrawingVersion.R2010) && document.getFormat() == FileFormat.Dwg) {
            cellMap = new TableStyles(this);
        }
        this.direction = FlowDirection.Downwards;
        boolean metric = document.getSettingsView().getUnits() == MetricEnvironment.Metric;
        if (metric) {
            horizontalMargin = 1.5;
            verticalMargin = 1.5;
        } else {
            horizontalMargin = 0.06;
            verticalMargin = 0.06;
        }

        titleCellStyle = new TableCellStyle(document);
        titleCellStyle.setAlignment(AttachmentPoint.TopCenter);
        headerCellStyle = new TableCellStyle(document);
        dataCellStyle = new TableCellStyle(document);
        if (metric) {
            titleCellStyle.setTextHeight(4.5);
            headerCellStyle.setTextHeight(6);
            dataCellStyle.setTextHeight(4.5);
        } else {
            titleCellStyle.setTextHeight(0.2);
            headerCellStyle.setTextHeight(0.3);
            dataCellStyle.setTextHeight(0.2);
        }
    }

    /**
     * The cell styles go through TableCellStyle's copy constructor, which moves their text style into
     * the target document. The plain fields are copied as they are.
     */
    public TableStyle(TableStyle other, CopyContext context) {
        super(other.getDocument());
        version = other.version;
        if (other.cellMap != null) {
            cellMap = new TableStyles(this, other.cellMap, context);
        }
        direction = other.direction;
        order = other.order;
        horizontalMargin = other.horizontalMargin;
        verticalMargin = other.verticalMargin;
        autoFit = other.autoFit;
        wrapText = other.wrapText;
        titleCellStyle = new TableCellStyle(other.titleCellStyle, context);
        headerCellStyle = new TableCellStyle(other.headerCellStyle, context);
        dataCellStyle = new TableCellStyle(other.dataCellStyle, context);
    }

    /**
     * Builds a style from table formats. Margins come from the table cell style where it has any:
     * second margin as horizontal, first as vertical, matching how createCellStyle writes them.
     * Without margins the unit defaults apply.
     */
    private TableStyle(TableStyles styles, Document document) {
        super(document);
        this.direction = FlowDirection.Downwards;
        this.order = 0;
        CellMargins margins = styles.getTableStyle().getMargins();
        if (margins != null) {
            horizontalMargin = margins.getSecondMargin();
            verticalMargin = margins.getFirstMargin();
        } else if (document.getSettingsView().getUnits() == MetricEnvironment.Metric) {
            horizontalMargin = 1.5;
            verticalMargin = 1.5;
        } else {
            horizontalMargin = 0.06;
            verticalMargin = 0.06;
        }
        autoFit = false;
        wrapText = false;

        titleCellStyle = new TableCellStyle(styles.getTitleStyle(), document);
        headerCellStyle = new TableCellStyle(styles.getHeaderStyle(), document);
        dataCellStyle = new TableCellStyle(styles.getDataStyle(), document);
    }

    public void setDirection(FlowDirection direction) {
        this.direction = direction;
    }

    public void setOrder(short order) {
        this.order = order;
    }

    public double getHorizontalMargin() {
        return horizontalMargin;
    }

    public void setHorizontalMargin(double horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    public double getVerticalMargin() {
        return verticalMargin;
    }

    public void setVerticalMargin(double verticalMargin) {
        this.verticalMargin = verticalMargin;
    }

    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    public void setWrapText(boolean wrapText) {
        this.wrapText = wrapText;
    }

    public TableCellStyle getTitleCellStyle() {
        return titleCellStyle;
    }

    public TableCellStyle getHeaderCellStyle() {
        return headerCellStyle;
    }

    public TableCellStyle getDataCellStyle() {
        return dataCellStyle;
    }

    /**
     * Creates the standard table style of a document with its fixed handle and the extension
     * dictionary entries: the cell style map built from the style data and the round trip record.
     *
     * @param document the document
     * @return the standard table style
     */
    static TableStyle createStandard(Document document) {
        final TableStyle tableStyle = new TableStyle(document);
        tableStyle.getHandle().setValue(127L);
        tableStyle.setName(NAME_STANDARD);
        final Dictionary extensionDictionary = tableStyle.getOrCreateXDictionary();
        extensionDictionary.getHandle().setValue(354L);
        final CellStyleMap cellStyleMap = new CellStyleMap(document);
        tableStyle.addCellStyles(cellStyleMap);
        cellStyleMap.getHandle().setValue(860L);
        extensionDictionary.putEntry(XDICT_KEY_ROUNDTRIP_2008_CELLSTYLEMAP, cellStyleMap);
        final XRecord xRecord = new XRecord(document,
                new StringGroupValue((short) 102, "ACAD_ROUNDTRIP_PRE2007_TABLESTYLE"),
                new Int32Value((short) 90, 512),
                new Int32Value((short) 91, 0),
                new StringGroupValue((short) 1, ""),
                new Int32Value((short) 92, 512),
                new Int32Value((short) 93, 0),
                new StringGroupValue((short) 2, ""),
                new Int32Value((short) 94, 512),
                new Int32Value((short) 95, 0),
                new StringGroupValue((short) 3, ""));
        // An existing record with this key is kept when cloning.
        xRecord.setDuplicateCloning(DuplicatePolicy.KeepExisting);
        xRecord.getHandle().setValue(872L);
        extensionDictionary.putEntry("ACAD_XREC_ROUNDTRIP", xRecord);
        return tableStyle;
    }

    @Override
    protected void copyFrom(DbObject<?> source, CopyContext context) {
        super.copyFrom(source, context);
        final TableStyle other = (TableStyle) source;
        version = other.version;
        if (other.cellMap != null) {
            cellMap = new TableStyles(this, other.cellMap, context);
        }
        direction = other.direction;
        order = other.order;
        horizontalMargin = other.horizontalMargin;
        verticalMargin = other.verticalMargin;
        autoFit = other.autoFit;
        wrapText = other.wrapText;
        titleCellStyle = new TableCellStyle(other.titleCellStyle, context);
        headerCellStyle = new TableCellStyle(other.headerCellStyle, context);
        dataCellStyle = new TableCellStyle(other.dataCellStyle, context);
    }

    /**
     * A table style is never matched to an existing object in another document.
     */
    @Override
    public TableStyle newObject(Document destinationDb) {
        return null;
    }

    @Override
    protected TableStyle newCopy(Document destinationDb) {
        return new TableStyle(destinationDb);
    }

    /** The flat copy context the cell map copies its fixed cell styles with. */
    @Override
    public CopyContext getCopyContext() {
        return getDocument().getCopyContext();
    }

    public void setVersion(short version) {
        this.version = version;
    }

    /**
     * Returns the cell styles of a DWG file of 2010 or later.
     *
     * @return the cell map, or null for the older data
     */
    public TableStyles getCellMap() {
        return cellMap;
    }

    @Override
    public String getTypeName() {
        return "TABLESTYLE";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbTableStyle";
    }

    @Override
    public boolean checkName(String name) {
        return getDocument().getTableStyle(name) != null;
    }

    @Override
    protected boolean isSupported(DrawingVersion version) {
        return true;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Severity getPersistence() {
        return Severity.Venial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys().with(PrivacyLeakFlags.Name);
    }

    private static TableCellStyle getCurrentCellStyle(ReadContext context) {
        return (TableCellStyle) context.getAttribute(KEY_CURRENT_CELL_STYLE);
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        TableCellStyle current = getCurrentCellStyle(context);
        // Group 7 (the text style name) starts each cell style block, in the order title, header,
        // data; a fourth one ends the cell style blocks.
        if (code == 7) {
            if (current == null) {
                current = titleCellStyle;
            } else if (current == titleCellStyle) {
                current = headerCellStyle;
            } else if (current == headerCellStyle) {
                current = dataCellStyle;
            } else {
                current = null;
            }
            if (current != null) {
                context.putAttribute(KEY_CURRENT_CELL_STYLE, current);
            } else {
                context.removeAttribute(KEY_CURRENT_CELL_STYLE);
            }
        }
        // Inside a cell style block every group belongs to the block.
        if (current != null) {
            return current.onString(code, value, context);
        }
        switch (code) {
            case 3:
                setName(value);
                return true;
            default:
                return super.onString(code, value, context);
        }
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        final TableCellStyle current = getCurrentCellStyle(context);
        if (current != null) {
            return current.onShort(code, value, context);
        }
        switch (code) {
            case 70:
                direction = FlowDirection.fromIndexOr(value, FlowDirection.Downwards);
                return true;
            case 71:
                order = value;
                return true;
            case 280:
                // The first group 280 is the format version, the second the suppressed title.
                if (context.getAttribute(KEY_280_READ) != null) {
                    context.removeAttribute(KEY_280_READ);
                    autoFit = value != 0;
                } else {
                    version = value;
                    context.putAttribute(KEY_280_READ, Boolean.TRUE);
                }
                return true;
            case 281:
                wrapText = value != 0;
                return true;
            default:
                return super.onShort(code, value, context);
        }
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
        final TableCellStyle current = getCurrentCellStyle(context);
        if (current != null) {
            return current.onInt(code, value, context);
        }
        return super.onInt(code, value, context);
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        final TableCellStyle current = getCurrentCellStyle(context);
        if (current != null) {
            return current.onDouble(code, value, context);
        }
        switch (code) {
            case 40:
                horizontalMargin = value;
                return true;
            case 41:
                verticalMargin = value;
                return true;
            default:
                return super.onDouble(code, value, context);
        }
    }

    @Override
    public void visitTable(CountingWriter writer) {
        writeFields(writer);
        // The leading 280 is the format version, written for 2010 and later only.
        if (writer.getTarget().isAtLeast(DrawingVersion.R2010)) {
            writer.addShort(280, version);
        }
        writer.addString(3, getName());
        // Writing always uses the older layout; a cell map is turned into it.
        final TableStyle data = cellMap != null ? new TableStyle(cellMap, getDocument()) : this;
        writer.addShort(70, data.direction.ordinal());
        writer.addShort(71, data.order & 0xFFFF);
        writer.addDouble(40, data.horizontalMargin);
        writer.addDouble(41, data.verticalMargin);
        writer.addBoolean(280, data.autoFit);
        // The three cell styles follow in the order title, header, data, which the reader relies
        // on.
        writer.addBoolean(281, data.wrapText);
        data.titleCellStyle.visitTable(writer);
        data.headerCellStyle.visitTable(writer);
        data.dataCellStyle.visitTable(writer);
        writeExtras(writer);
    }

    private void addCellStyles(CellStyleMap map) {
        Document document = map.getDocument();
        List<CellStyle> list = map.getCellStyles();
        // The numbers 1, 2, 3 and the labels match the ones TableStyles uses for its title, header
        // and data slots.
        list.add(titleCellStyle.createCellStyle(document, this, DataType.Unknown15, AttachmentPoint.MiddleCenter, 6, 1, CellKind.Data, "_TITLE"));
        list.add(headerCellStyle.createCellStyle(document, this, DataType.Unknown, AttachmentPoint.MiddleCenter, 4.5, 2, CellKind.Data, "_HEADER"));
        list.add(dataCellStyle.createCellStyle(document, this, DataType.Unknown, AttachmentPoint.TopCenter, 4.5, 3, CellKind.Label, "_DATA"));
    }
}
