/*
 * Wraps one row-level table cell style and carries it through DXF reading and writing. While
 * reading, group 300 is accepted only when it carries the row style's name. Group 1 with
 * TABLEFORMAT_BEGIN pushes the style as the active reader. Group 309 with this row's end marker
 * pops the row. All groups of other types are rejected. Writing puts the style's output between
 * the row's begin and end markers. Cloning, reference collection, write preparation and read
 * completion are handed to the wrapped style.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * Implementation of a formatted table data row.
 */
public class FormattedTableDataRow
        implements StackedDxfIOInterface, DrawingCloneable<FormattedTableDataRow> {
    /**
     * The marker for the DXF data.
     */
    public final static String DATA_ID = "FORMATTEDTABLEDATAROW";
    public static final String DATA_BEGIN = DATA_ID + "_BEGIN";
    public static final String DATA_END = DATA_ID + "_END";

    /**
     * Name of the cell style, which is compared with the group code 300 value when reading.
     */
    public static final String CELL_STYLE_NAME = CellStyleType.Row.getMarker() + "TABLEFORMAT";

    private final TableCellStyle tableCellStyle;

    /**
     * Creates a new instance.
     */
    public FormattedTableDataRow() {
        // The style name is the row marker plus TABLEFORMAT, and group 300 values are compared
        // against it when reading.
        this.tableCellStyle = new TableCellStyle(CellStyleType.Row, CELL_STYLE_NAME);
    }

    /**
     * Clone constructor.
     *
     * @param from the instance to clone from
     * @param cc   the cloning context
     */
    protected FormattedTableDataRow(@NotNull FormattedTableDataRow from, @NotNull CloneContext cc) {
        // A deep clone of the style is made so that the row copy does not share its style object
        // with the source.
        this.tableCellStyle = from.tableCellStyle.getDeepClone(cc);
    }

    /**
     * Do a deep copy (aka 'clone').
     *
     * @param cc the cloning context
     * @return the deep clone (which is not a shallow but an independent clone without dependencies)
     */
    @Override
    @NotNull
    public FormattedTableDataRow getDeepClone(@NotNull CloneContext cc) {
        return new FormattedTableDataRow(this, cc);
    }

    public void collectReferences(@NotNull final AcHandledObject.HandleCollector handles) {
        // References come only from the wrapped style; the row has no handle fields of its own.
        tableCellStyle.collectReferences(handles);
    }


    // -------- StackedDxfIOInterface --------------------------------------------

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writer.write(1, DATA_BEGIN);
        // The style writes its own groups here, nested between the row's begin marker and end
        // marker.
        tableCellStyle.write(writer);
        writer.write(309, DATA_END);
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        tableCellStyle.prepareWrite(preparator);
    }

    @Override
    public boolean setGroup(short code, @NotNull String s, @NotNull DxfReadState readState) {
        switch (code) {
            case 1:
                if (s.equals("TABLEFORMAT_BEGIN")) {
                    // From here on the style is the active reader, so the following TABLEFORMAT
                    // groups reach it instead of the row.
                    StackedIOHelper.pushActiveReader(readState, tableCellStyle);
                    return true;
                }
                break;
            case 300:
                // The result is true only for an exact match with this row's style name, so a
                // different row style name goes unhandled.
                return s.equals(tableCellStyle.getName());
            case 309:
                if (s.equals(DATA_END)) {
                    // The row stops being the active reader only on its own end marker; other 309
                    // text breaks out and returns false.
                    StackedIOHelper.popActiveReader(readState);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean setGroup(short code, long l, @NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public boolean setGroup(short code, short i, @NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public boolean setGroup(short code, int i, @NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public boolean setGroup(short code, double v, @NotNull DxfReadState readState) {
        return false;
    }

    @Override
    public boolean setGroup(short i, @NotNull byte[] bytes, @NotNull DxfReadState readState) {
        // Binary groups are never forwarded to the style here; they always return false, whatever
        // the read state holds.
        return false;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState readState) {
        // Whether reading counts as finished is decided entirely by the wrapped style's own
        // finishRead result.
        return tableCellStyle.finishRead(readState);
    }

    @Override
    public void childPopped(@NotNull DxfReadState readState, @NotNull StackedDxfIOInterface popped) {
        // nothing to do yet
    }

    // ------------------------------------------------------------------------


    public TableCellStyle getTableCellStyle() {
        return tableCellStyle;
    }
}
