/*
 * Wraps one column-level table cell style and carries it through DXF reading and writing. Reading
 * matches the style name under group 300 and hands control to the wrapped style when group 1
 * carries TABLEFORMAT_BEGIN. It pops itself on group 309 with its own end marker. Binary groups go
 * to the style only while the read state holds a table-format flag. Writing places the style's
 * output between this column's begin marker and end marker. Cloning, reference collection, write
 * preparation and read completion all delegate to the style.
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
 * Implementation of a formatted table data column.
 */
public class FormattedTableDataColumn
       implements StackedDxfIOInterface, DrawingCloneable<FormattedTableDataColumn> {
  /**
   * The marker for the DXF data.
   */
  public final static String DATA_ID = "FORMATTEDTABLEDATACOLUMN";
  public static final String DATA_BEGIN = DATA_ID + "_BEGIN";
  public static final String DATA_END = DATA_ID + "_END";

  /**
   * Name of the cell style, which is compared with the group code 300 value when reading.
   */
  public static final String CELL_STYLE_NAME = CellStyleType.Column.getMarker() + "TABLEFORMAT";

  @NotNull
  private final TableCellStyle tableCellStyle;

  /**
   * Creates a new instance.
   */
  public FormattedTableDataColumn() {
    // The style name is the column marker followed by TABLEFORMAT, the same string that group 300
    // is checked against when reading.
    this.tableCellStyle = new TableCellStyle(CellStyleType.Column, CELL_STYLE_NAME);
  }

  /**
   * Clone constructor.
   *
   * @param from the instance to clone from
   * @param cc   the cloning context
   */
  protected FormattedTableDataColumn(@NotNull FormattedTableDataColumn from, @NotNull CloneContext cc) {
    // The style is deep-cloned rather than shared, so changing the clone's style leaves the
    // source's style untouched.
    this.tableCellStyle = from.tableCellStyle.getDeepClone(cc);
  }

  public void collectReferences(@NotNull final AcHandledObject.HandleCollector handles) {
    tableCellStyle.collectReferences(handles);
  }

  /**
   * Do a deep copy (aka 'clone').
   *
   * @param cc the cloning context
   * @return the deep clone (which is not a shallow but an independent clone without dependencies)
   */
  @Override
  @NotNull
  public FormattedTableDataColumn getDeepClone(@NotNull CloneContext cc) {
    return new FormattedTableDataColumn(this, cc);
  }


  // -------- StackedDxfIOInterface --------------

  @Override
  public boolean finishRead(@NotNull DxfReadState readState) {
    return tableCellStyle.finishRead(readState);
  }

  @Override
  public boolean setGroup(short code, double value, @NotNull DxfReadState readState) {
    return false;
  }

  @Override
  public boolean setGroup(short code, short value, @NotNull DxfReadState readState) {
    return false;
  }

  @Override
  public boolean setGroup(short code, int value, @NotNull DxfReadState readState) {
    return false;
  }

  @Override
  public boolean setGroup(short code, long value, @NotNull DxfReadState readState) {
    return false;
  }

  @Override
  public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState readState) {
    switch (code) {
      case 300:
        // Returns true only when the text equals this column's style name; any other name is
        // reported as not handled.
        return value.equals(tableCellStyle.getName());
      case 1:
        if ("TABLEFORMAT_BEGIN".equals(value)) {
          // Pushes the style as the active reader so that the TABLEFORMAT groups that follow are
          // handled by it rather than by this column.
          StackedIOHelper.pushActiveReader(readState, tableCellStyle);
          return true;
        }
        break;
      case 309:
        // Only this column's own end marker closes it; a 309 with any other text reaches the
        // default branch and returns false.
        if (DATA_END.equals(value)) {
          StackedIOHelper.popActiveReader(readState);
          return true;
        }
      default:
        break;
    }
    return false;
  }

  @Override
  public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState readState) {
    // Forwarding depends on a flag stored in the read state under TABLEFORMAT; if that flag is
    // absent or not Boolean.TRUE, binary groups are not handled.
    if (readState.getTemporaryData("TABLEFORMAT") == Boolean.TRUE) {
      return tableCellStyle.setGroup(code, value, readState);
    }
    return false;
  }

  @Override
  public void prepareWrite(@NotNull WritePreparator preparator) {
    tableCellStyle.prepareWrite(preparator);
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    writer.write(1, DATA_BEGIN);
    // The style's groups are written between the two markers; the 309 end marker written next is
    // what setGroup looks for to pop this reader.
    tableCellStyle.write(writer);
    writer.write(309, DATA_END);
  }

  @Override
  public void childPopped(@NotNull DxfReadState readState, @NotNull StackedDxfIOInterface popped) {
    // nothing
  }


  // -------- accessors ---------------

  @NotNull
  public TableCellStyle getTableCellStyle() {
    return tableCellStyle;
  }
}
