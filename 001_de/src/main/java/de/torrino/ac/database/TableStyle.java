package de.torrino.ac.database;

import java.util.List;

import de.torrino.autocad.Document;
import de.torrino.autocad.UnitSystem;
import unnamed.CellMargins;

@SuppressWarnings("UnusedDeclaration")
public final class TableStyle {
    FlowDirection direction;
    short order;
    double horizontalMargin;
    double verticalMargin;
    boolean autoFit;
    boolean wrapText;

    final CellStyle2 titleCellStyle;
    final CellStyle2 headerCellStyle;
    final CellStyle2 dataCellStyle;

    /**
     * New style with unit-dependent defaults: margins are 1.5 in metric drawings and 0.06
     * otherwise. Header text is taller than title and data text, 6 against 4.5 or 0.3 against 0.2.
     */
    public TableStyle(Document document) {
        this.direction = FlowDirection.Downwards;
        boolean metric = document.getSettingsView().getUnits() == UnitSystem.Metric;
        if (metric) {
            horizontalMargin = 1.5;
            verticalMargin = 1.5;
        } else {
            horizontalMargin = 0.06;
            verticalMargin = 0.06;
        }

        titleCellStyle = new CellStyle2(document);
        titleCellStyle.setAlignment(AttachmentPoint.TopCenter);
        headerCellStyle = new CellStyle2(document);
        dataCellStyle = new CellStyle2(document);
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
     * The cell styles go through CellStyle2's copy constructor, which moves their text style into
     * the target document. The plain fields are copied as they are.
     */
    public TableStyle(TableStyle other, CopyContext context) {
        direction = other.direction;
        order = other.order;
        horizontalMargin = other.horizontalMargin;
        verticalMargin = other.verticalMargin;
        autoFit = other.autoFit;
        wrapText = other.wrapText;
        titleCellStyle = new CellStyle2(other.titleCellStyle, context);
        headerCellStyle = new CellStyle2(other.headerCellStyle, context);
        dataCellStyle = new CellStyle2(other.dataCellStyle, context);
    }

    /**
     * Builds a style from table formats. Margins come from the table cell style where it has any:
     * second margin as horizontal, first as vertical, matching how createCellStyle writes them.
     * Without margins the unit defaults apply.
     */
    private TableStyle(TableStyles styles, Document document) {
        this.direction = FlowDirection.Downwards;
        this.order = 0;
        CellMargins margins = styles.getTableStyle().getMargins();
        if (margins != null) {
            horizontalMargin = margins.getSecondMargin();
            verticalMargin = margins.getFirstMargin();
        } else if (document.getSettingsView().getUnits() == UnitSystem.Metric) {
            horizontalMargin = 1.5;
            verticalMargin = 1.5;
        } else {
            horizontalMargin = 0.06;
            verticalMargin = 0.06;
        }
        autoFit = false;
        wrapText = false;

        titleCellStyle = new CellStyle2(styles.getTitleStyle(), document);
        headerCellStyle = new CellStyle2(styles.getHeaderStyle(), document);
        dataCellStyle = new CellStyle2(styles.getDataStyle(), document);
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

    public CellStyle2 getTitleCellStyle() {
        return titleCellStyle;
    }

    public CellStyle2 getHeaderCellStyle() {
        return headerCellStyle;
    }

    public CellStyle2 getDataCellStyle() {
        return dataCellStyle;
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
