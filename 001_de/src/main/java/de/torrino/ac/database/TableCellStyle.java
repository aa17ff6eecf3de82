/*
 * Holds one cell style of the older table style layout: text style, height, alignment, colours,
 * data type and format, and six borders. It is built with unit-dependent defaults, copied into
 * another document, or derived from the overrides of a TableFormat. The onX callbacks read it from
 * group codes, and visitTable writes it back with the same codes. createCellStyle turns it into a
 * CellStyle for the cell style map, using margins from the owning TableStyle. The border colour,
 * weight and visibility codes all follow one per-border numbering that is shared by reading and
 * writing.
 */
package de.torrino.ac.database;

import java.util.Collection;
import java.util.List;

import de.torrino.ac.AcSettings.MetricEnvironment;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import unnamed.BlockScale;
import unnamed.BorderFlag;
import unnamed.BorderSide;
import unnamed.CellMargins;
import unnamed.CellOverride;
import unnamed.ChangeListener;
import unnamed.Collections2;
import unnamed.ContentFormat;
import unnamed.CountingWriter;
import unnamed.DxfHandler;
import unnamed.EnumFlags;
import unnamed.GridFormat;
import unnamed.ReadContext;
import unnamed.TableCellType;
import unnamed.TableFormat;

public class TableCellStyle implements DxfHandler {
    /**
     * Package-visible so that CellStyleListener can replace it when the copied text style arrives.
     */
    TextStyle textStyle;
    private double textHeight;
    private AttachmentPoint alignment;
    private Colour contentColor;
    private Colour backgroundColor;
    private boolean hasBackground;
    private DataType dataType;
    private MeasureKind lengthMode;
    /**
     * Reading appends groups 1 and 3 to this field, so it has to be empty before reading starts;
     * every constructor sets or copies it first.
     */
    private String dataFormat;

    /**
     * The six borders exist for the object's whole life. visitTable numbers them 4 to 9 in this
     * order, and that numbering fixes their group codes.
     */
    private final CellBorder topBorder;
    private final CellBorder insideHorizontalBorder;
    private final CellBorder bottomBorder;
    private final CellBorder leftBorder;
    private final CellBorder insideVerticalBorder;
    private final CellBorder rightBorder;

    TableCellStyle(Document document) {
        // The default text height depends on the drawing units: 4.5 for metric, 0.2 otherwise.
        if (document.getSettingsView().getUnits() == MetricEnvironment.Metric) {
            textHeight = 4.5;
        } else {
            textHeight = 0.2;
        }
        textStyle = document.getStandardStyle();
        alignment = AttachmentPoint.MiddleCenter;
        contentColor = Colour.byBlock;
        backgroundColor = Colour.white;
        hasBackground = false;
        dataType = DataType.Unknown;
        lengthMode = MeasureKind.None;
        dataFormat = "";

        topBorder = new CellBorder(BorderSide.Top);
        insideHorizontalBorder = new CellBorder(BorderSide.InsideHorizontal);
        bottomBorder = new CellBorder(BorderSide.Bottom);
        leftBorder = new CellBorder(BorderSide.Left);
        insideVerticalBorder = new CellBorder(BorderSide.InsideVertical);
        rightBorder = new CellBorder(BorderSide.Right);
    }

    TableCellStyle(TableCellStyle other, CopyContext context) {
        // The target document's standard style goes in first, so textStyle is never null. The copy
        // below replaces it only if it yields a TextStyle.
        textStyle = context.getDocument().getStandardStyle();
        context.copyObject(other.textStyle.getHandle(), CreateMode.SharedCreate, new CellStyleListener(this));
        textHeight = other.textHeight;
        alignment = other.alignment;
        contentColor = other.contentColor;
        backgroundColor = other.backgroundColor;
        hasBackground = other.hasBackground;
        dataType = other.dataType;
        lengthMode = other.lengthMode;
        dataFormat = other.dataFormat;

        // Each border is a fresh copy, so changes to this style's borders leave the source style
        // untouched.
        topBorder = new CellBorder(other.topBorder);
        insideHorizontalBorder = new CellBorder(other.insideHorizontalBorder);
        bottomBorder = new CellBorder(other.bottomBorder);
        leftBorder = new CellBorder(other.leftBorder);
        insideVerticalBorder = new CellBorder(other.insideVerticalBorder);
        rightBorder = new CellBorder(other.rightBorder);
    }

    TableCellStyle(TableFormat format, Document document) {
        // Starts from the document defaults and then takes over only the properties the format
        // marks as overridden.
        this(document);
        ContentFormat content = format.getContentFormat();
        // With no content format, overrides falls back to BorderFlag.allValues. The text checks
        // also need non-null content, so only the background, data type and data format checks can
        // apply.
        EnumFlags<BorderFlag> overrides = content != null ? content.getOverrides() : BorderFlag.allValues;
        if (content != null && overrides.contains(BorderFlag.OverrideTextStyle)) {
            TextStyle style = content.getStyle();
            // A null style in the content format keeps the standard style set by the defaults.
            if (style != null) {
                textStyle = style;
            }
        }
        if (content != null && overrides.contains(BorderFlag.OverrideTextHeight)) {
            textHeight = content.getTextHeight();
        }
        if (content != null && overrides.contains(BorderFlag.OverrideContentColor)) {
            contentColor = content.getColor();
        }
        if (overrides.contains(BorderFlag.OverrideBackgroundColor)) {
            backgroundColor = format.getContext();
        }
        // Recomputed whether or not the background was overridden: it is true unless the chosen
        // background is the byEntity colour.
        hasBackground = backgroundColor != Colour.byEntity;
        if (overrides.contains(BorderFlag.OverrideDataType)) {
            dataType = format.getDataType();
        }
        dataFormat = "";
        if (overrides.contains(BorderFlag.OverrideDataFormat)) {
            dataFormat = format.getDataFormat();
        }

        // Each grid format names the sides it covers and which of colour, visibility and weight it
        // overrides. Every border on a covered side takes only those properties, so one format can
        // update several borders.
        Collection<GridFormat> collection = format.getGridFormats();
        List<CellBorder> list = Collections2.listOf(topBorder, insideHorizontalBorder, bottomBorder, leftBorder, insideVerticalBorder, rightBorder);
        for (GridFormat border : collection) {
            EnumFlags<CellOverride> styles = border.getGridStyles();
            EnumFlags<BorderSide> sides = border.getBorders();
            for (CellBorder cellBorder : list) {
                if (!sides.contains(cellBorder.getLocation())) continue;
                if (styles.contains(CellOverride.ColorOverride)) {
                    cellBorder.setColor(border.getColor());
                }
                if (styles.contains(CellOverride.InvisibilityOverride)) {
                    // GridFormat stores invisibility, so the value is negated here, the reverse of
                    // CellBorder.createBorder.
                    cellBorder.setVisible(!border.isInvisible());
                }
                if (styles.contains(CellOverride.LineWeightOverride)) {
                    // Narrowed to short, so a weight outside the short range would wrap.
                    cellBorder.setLineWeight((short) border.getWeight());
                }
            }
        }
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
    }

    public void setTextHeight(double textHeight) {
        this.textHeight = textHeight;
    }

    public void setAlignment(AttachmentPoint alignment) {
        this.alignment = alignment;
    }

    public void setContentColor(Colour contentColor) {
        this.contentColor = contentColor;
    }

    public void setBackgroundColor(Colour backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public void setLengthMode(MeasureKind lengthMode) {
        this.lengthMode = lengthMode;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public CellBorder getTopBorder() {
        return topBorder;
    }

    public CellBorder getInsideHorizontalBorder() {
        return insideHorizontalBorder;
    }

    public CellBorder getBottomBorder() {
        return bottomBorder;
    }

    public CellBorder getLeftBorder() {
        return leftBorder;
    }

    public CellBorder getInsideVerticalBorder() {
        return insideVerticalBorder;
    }

    public CellBorder getRightBorder() {
        return rightBorder;
    }

    @Override
    public void visitEntity(ChangeListener listener) {
    }

    @Override
    public void visitTable(CountingWriter writer) {
        // Group 7 comes first because TableStyle treats each group 7 as the start of the next cell
        // style block.
        writer.addString(7, textStyle.getEntryName());
        writer.addDouble(140, textHeight);
        writer.addShort(170, alignment.getCode());
        writer.addShort(62, contentColor.getShortIndex());
        writer.addShort(63, backgroundColor.getShortIndex());
        writer.addBoolean(283, hasBackground);
        // Data type, length mode and data format are written only for 2007 and later targets;
        // older targets do not receive them.
        if (writer.getTarget().isAtLeast(DrawingVersion.VERSION_2007)) {
            writer.addInt(90, dataType.getCode());
            writer.addInt(91, lengthMode.ordinal());
            // onString appends every group 1 and 3 in arrival order, so a format split over these
            // codes is joined again when read.
            DbObjectBase.writeLongString(writer, 1, 3, dataFormat);
        }
        // Indexes 4 to 9 give colour codes 64 to 69, weight codes 274 to 279 and visibility codes
        // 284 to 289. onShort maps these codes back to the same borders.
        topBorder.writeProperties(writer, 4);
        insideHorizontalBorder.writeProperties(writer, 5);
        bottomBorder.writeProperties(writer, 6);
        leftBorder.writeProperties(writer, 7);
        insideVerticalBorder.writeProperties(writer, 8);
        rightBorder.writeProperties(writer, 9);
    }

    @Override
    public boolean onDouble(short code, double d, ReadContext context) {
        switch (code) {
            case 140:
                textHeight = d;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onShort(short code, short i, ReadContext context) {
        // Boolean groups arrive here as shorts, and any non-zero value counts as true. For
        // example, 286 with the value 0 hides the bottom border.
        switch (code) {
            case 62:
                contentColor = Colour.indexedAlt(i);
                return true;
            case 63:
                backgroundColor = Colour.indexedAlt(i);
                return true;
            case 64:
                topBorder.setColor(Colour.indexedAlt(i));
                return true;
            case 65:
                insideHorizontalBorder.setColor(Colour.indexedAlt(i));
                return true;
            case 66:
                bottomBorder.setColor(Colour.indexedAlt(i));
                return true;
            case 67:
                leftBorder.setColor(Colour.indexedAlt(i));
                return true;
            case 68:
                insideVerticalBorder.setColor(Colour.indexedAlt(i));
                return true;
            case 69:
                rightBorder.setColor(Colour.indexedAlt(i));
                return true;
            case 170:
                // An unknown alignment code gives TopLeft, not the MiddleCenter that the
                // constructor sets.
                alignment = AttachmentPoint.fromCode(i, AttachmentPoint.TopLeft);
                return true;
            case 274:
                topBorder.setLineWeight(i);
                return true;
            case 275:
                insideHorizontalBorder.setLineWeight(i);
                return true;
            case 276:
                bottomBorder.setLineWeight(i);
                return true;
            case 277:
                leftBorder.setLineWeight(i);
                return true;
            case 278:
                insideVerticalBorder.setLineWeight(i);
                return true;
            case 279:
                rightBorder.setLineWeight(i);
                return true;
            case 283:
                hasBackground = i != 0;
                return true;
            case 284:
                topBorder.setVisible(i != 0);
                return true;
            case 285:
                insideHorizontalBorder.setVisible(i != 0);
                return true;
            case 286:
                bottomBorder.setVisible(i != 0);
                return true;
            case 287:
                leftBorder.setVisible(i != 0);
                return true;
            case 288:
                insideVerticalBorder.setVisible(i != 0);
                return true;
            case 289:
                rightBorder.setVisible(i != 0);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onInt(short code, int i, ReadContext context) {
        switch (code) {
            case 90:
                // An unknown data type code keeps the current data type, while an unknown length
                // mode code falls back to None.
                dataType = DataType.fromCodeOrDefault(i, dataType);
                return true;
            case 91:
                lengthMode = MeasureKind.fromCodeOrDefault(i, MeasureKind.None);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onLong(short code, long l, ReadContext context) {
        return false;
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        switch (code) {
            case 1:
            case 3:
                // Pieces are appended in arrival order, so a long format string is rebuilt from
                // several groups.
                dataFormat += value;
                return true;
            case 7:
                // An unknown style name keeps the current text style, but the group still counts
                // as handled.
                TextStyle style = context.getDocument().findTextStyle(value);
                if (style != null) {
                    textStyle = style;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onBytes(short code, byte[] bytes, ReadContext context) {
        return false;
    }

    @Override
    public boolean onEnd(ReadContext context) {
        // Nothing is left to finish at the end, so reading always succeeds.
        return true;
    }

    /**
     * Builds a fresh CellStyle for the cell style map. Height and alignment come from the
     * parameters and not from this style's fields, while the text style and borders come from this
     * style. The margins come from the table style: horizontal in the second and fourth, vertical
     * in the first and third, and three times each in the fifth and sixth, so a margin of 1.5
     * gives 4.5.
     */
    CellStyle createCellStyle(
            Document document,
            TableStyle tableStyle,
            DataType type,
            AttachmentPoint alignment,
            double height,
            int flags,
            CellKind kind,
            String label) {
        CellStyle style = new CellStyle(TableCellType.Table, "CELLSTYLE", -1);
        ContentFormat content = style.ensureContentFormat();
        style.setPropertyFlags(BlockScale.allValues);
        style.setDataType(type);
        style.setColor(Colour.byEntityIndex);
        style.setLengthMode(MeasureKind.Distance);
        content.setDataType(DataType.General);
        content.setAnchor(alignment);
        content.setStyle(getTextStyle());
        content.setTextHeight(height);

        CellMargins margins = style.ensureMargins();
        margins.setSecondMargin(tableStyle.getHorizontalMargin());
        margins.setFirstMargin(tableStyle.getVerticalMargin());
        margins.setThirdMargin(tableStyle.getVerticalMargin());
        margins.setFourthMargin(tableStyle.getHorizontalMargin());
        margins.setFifthMargin(3.0 * tableStyle.getHorizontalMargin());
        margins.setSixthMargin(3.0 * tableStyle.getVerticalMargin());

        Collection<GridFormat> collection = style.getGridFormats();
        // The grid formats are added in the order top, right, bottom, left, inside vertical,
        // inside horizontal, which differs from the order visitTable uses.
        collection.add(topBorder.createBorder(document));
        collection.add(rightBorder.createBorder(document));
        collection.add(bottomBorder.createBorder(document));
        collection.add(leftBorder.createBorder(document));
        collection.add(insideVerticalBorder.createBorder(document));
        collection.add(insideHorizontalBorder.createBorder(document));

        style.setFlags(flags);
        style.setKind(kind);
        style.setLabel(label);

        return style;
    }
}
