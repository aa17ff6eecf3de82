package unnamed;

import de.torrino.ac.database.AttachmentPoint;
import de.torrino.ac.database.BorderSide;
import de.torrino.ac.database.CellRowKind;
import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.CreateMode;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.FlowDirection;
import de.torrino.ac.database.TextStyle;

import java.util.EnumMap;
import java.util.Map;

/**
 * The settings of a table (R13 to R2007) that override those of its table style: title
 * suppression, flow direction, cell margins and, per row kind, colours, fill, alignment, text
 * style, height and the grid lines of each border. A value that is not overridden stays null.
 */
public class TableStyleOverrides {
    private Boolean titleSuppressed;
    private FlowDirection flowDirection;
    private Double horizontalCellMargin;
    private Double verticalCellMargin;
    /**
     * A row kind has an entry only after one of its values has been set; EnumMap keeps the entries
     * in enum order.
     */
    private final Map<CellRowKind, RowOverrides> rows = new EnumMap<>(CellRowKind.class);

    public TableStyleOverrides() {
    }

    /**
     * Copies the overrides; the row text styles are taken over through the copy context.
     *
     * @param source  the overrides to copy
     * @param context the copy context
     */
    public TableStyleOverrides(TableStyleOverrides source, CopyContext context) {
        // Boxed values are immutable, so copying the references is enough.
        titleSuppressed = source.titleSuppressed;
        flowDirection = source.flowDirection;
        horizontalCellMargin = source.horizontalCellMargin;
        verticalCellMargin = source.verticalCellMargin;
        for (Map.Entry<CellRowKind, RowOverrides> entry : source.rows.entrySet()) {
            // Rows are copied into new objects, so changing the copy leaves the source unchanged.
            rows.put(entry.getKey(), new RowOverrides(entry.getValue(), context));
        }
    }

    private RowOverrides ensureRow(CellRowKind kind) {
        // Creates the row on first write; the getters never create one.
        return rows.computeIfAbsent(kind, k -> new RowOverrides());
    }

    /** @param suppressed whether the title row is suppressed */
    public void setTitleSuppressed(boolean suppressed) {
        // Autoboxed, so once set, this value cannot go back to null through this setter.
        titleSuppressed = suppressed;
    }

    public void setFlowDirection(FlowDirection direction) {
        flowDirection = direction;
    }

    /** @param margin the horizontal cell margin */
    public void setHorizontalCellMargin(double margin) {
        horizontalCellMargin = margin;
    }

    /** @param margin the vertical cell margin */
    public void setVerticalCellMargin(double margin) {
        verticalCellMargin = margin;
    }

    /** @param colorIndex the colour index of the content of the rows of this kind */
    public void setRowColor(CellRowKind kind, short colorIndex) {
        ensureRow(kind).contentColorIndex = colorIndex;
    }

    public void setRowNoFill(CellRowKind kind, boolean noFill) {
        ensureRow(kind).noFill = noFill;
    }

    public void setRowFillColor(CellRowKind kind, short colorIndex) {
        ensureRow(kind).fillColorIndex = colorIndex;
    }

    public void setRowAlignment(CellRowKind kind, AttachmentPoint alignment) {
        ensureRow(kind).alignment = alignment;
    }

    public void setTextStyle(CellRowKind kind, TextStyle style) {
        ensureRow(kind).textStyle = style;
    }

    public void setRowHeight(CellRowKind kind, double height) {
        // The height is autoboxed, as are the values of the other primitive setters.
        ensureRow(kind).height = height;
    }

    /** @return whether the title row is suppressed, or null if not overridden */
    public Boolean getTitleSuppressed() {
        return titleSuppressed;
    }

    public FlowDirection getFlowDirection() {
        return flowDirection;
    }

    public Double getHorizontalCellMargin() {
        return horizontalCellMargin;
    }

    public Double getVerticalCellMargin() {
        return verticalCellMargin;
    }

    public Short getRowColor(CellRowKind kind) {
        final RowOverrides row = rows.get(kind);
        // A row kind that was never set reads as null for every value.
        return row != null ? row.contentColorIndex : null;
    }

    public Boolean getRowNoFill(CellRowKind kind) {
        final RowOverrides row = rows.get(kind);
        return row != null ? row.noFill : null;
    }

    public Short getRowFillColor(CellRowKind kind) {
        final RowOverrides row = rows.get(kind);
        return row != null ? row.fillColorIndex : null;
    }

    public AttachmentPoint getRowAlignment(CellRowKind kind) {
        final RowOverrides row = rows.get(kind);
        return row != null ? row.alignment : null;
    }

    public TextStyle getTextStyle(CellRowKind kind) {
        final RowOverrides row = rows.get(kind);
        return row != null ? row.textStyle : null;
    }

    public Double getRowHeight(CellRowKind kind) {
        final RowOverrides row = rows.get(kind);
        return row != null ? row.height : null;
    }

    /** Sets the colour index of a grid line. */
    public void applyShort(CellRowKind kind, BorderSide side, Short colorIndex) {
        // Setting any border value creates the row and border entries; the border's other values
        // stay null.
        ensureRow(kind).ensureBorder(side).colorIndex = colorIndex;
    }

    /** Sets the line weight of a grid line. */
    public void setBorderLineWeight(CellRowKind kind, BorderSide side, Short lineWeight) {
        // A null argument stores null but leaves the row and border entries in place.
        ensureRow(kind).ensureBorder(side).lineWeight = lineWeight;
    }

    /** Sets the visibility of a grid line. */
    public void applyBoolean(CellRowKind kind, BorderSide side, Boolean visible) {
        ensureRow(kind).ensureBorder(side).visible = visible;
    }

    /**
     * The overrides of one row kind.
     */
    public static final class RowOverrides {
        Short contentColorIndex;
        Boolean noFill;
        Short fillColorIndex;
        AttachmentPoint alignment;
        public TextStyle textStyle;
        Double height;
        /**
         * Keyed by side; an entry exists only after one of its border values has been set.
         */
        final Map<BorderSide, BorderOverrides> borders = new EnumMap<>(BorderSide.class);

        RowOverrides() {
        }

        RowOverrides(RowOverrides source, CopyContext context) {
            contentColorIndex = source.contentColorIndex;
            noFill = source.noFill;
            fillColorIndex = source.fillColorIndex;
            alignment = source.alignment;
            height = source.height;
            for (Map.Entry<BorderSide, BorderOverrides> entry : source.borders.entrySet()) {
                // Borders are copied into new objects, so the two rows share none of them.
                borders.put(entry.getKey(), new BorderOverrides(entry.getValue()));
            }
            // The callback also assigns textStyle, when it runs with the copied style.
            textStyle = DbObject.resolveCopyOf(source.textStyle, context, CreateMode.SharedCreate, copied -> textStyle = copied);
        }

        BorderOverrides ensureBorder(BorderSide side) {
            return borders.computeIfAbsent(side, s -> new BorderOverrides());
        }
    }

    /**
     * The overrides of one grid line.
     */
    private static final class BorderOverrides {
        Short colorIndex;
        Short lineWeight;
        Boolean visible;

        BorderOverrides() {
        }

        BorderOverrides(BorderOverrides source) {
            // Shorts and Booleans are immutable, so these field copies fully separate the copy.
            colorIndex = source.colorIndex;
            lineWeight = source.lineWeight;
            visible = source.visible;
        }
    }
}
