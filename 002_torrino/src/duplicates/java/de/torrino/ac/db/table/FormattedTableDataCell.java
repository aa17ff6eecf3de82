package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * Implementation of a formatted table data cell.
 */
public class FormattedTableDataCell implements StackedDxfIOInterface, DrawingCloneable<FormattedTableDataCell> {
  /**
   * The marker for the DXF data.
   */
  public final static String DATA_ID = "FORMATTEDTABLEDATACELL";
  /**
   * Derived markers: "FORMATTEDTABLEDATACELL_BEGIN" and "FORMATTEDTABLEDATACELL_END".
   */
  public static final String DATA_BEGIN = DATA_ID + "_BEGIN";
  public static final String DATA_END = DATA_ID + "_END";

  /**
   * Name of the cell style, which is compared with the group code 300 value when reading.
   */
  public static final String CELL_STYLE_NAME = CellStyleType.Cell.getMarker() + "TABLEFORMAT";

  private final TableCellStyle tableCellStyle;

  /**
   * Creates a new instance.
   */
  public FormattedTableDataCell() {
    // The style name is what a code 300 group must match for it to be accepted.
    tableCellStyle = new TableCellStyle(CellStyleType.Cell, CELL_STYLE_NAME);
  }

  /**
   * Clone constructor.
   *
   * @param from the instance to clone from
   * @param cc   the cloning context
   */
  protected FormattedTableDataCell(@NotNull FormattedTableDataCell from, @NotNull CloneContext cc) {
    // The style is deep cloned, so the clone never shares it with the source.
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
  public FormattedTableDataCell getDeepClone(@NotNull CloneContext cc) {
    return new FormattedTableDataCell(this, cc);
  }


  // -------- StackedDxfIOInterface ---------------

  @Override
  public void childPopped(@NotNull DxfReadState readState, @NotNull StackedDxfIOInterface popped) {
    // nothing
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
        // Confirms the style name only; a mismatch is reported as unhandled and nothing is stored.
        return value.equals(tableCellStyle.getName());
      case 1:
        if ("TABLEFORMAT_BEGIN".equals(value)) {
          // Everything up to the style's own end marker goes to the nested style reader.
          StackedIOHelper.pushActiveReader(readState, tableCellStyle);
          return true;
        }
        break;
      case 309:
        // A 309 with another value falls into default and yields false.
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
    return false;
  }

  @Override
  public boolean finishRead(@NotNull DxfReadState readState) {
    // The read result depends entirely on the nested style.
    return tableCellStyle.finishRead(readState);
  }

  @Override
  public void prepareWrite(@NotNull WritePreparator preparator) {
    tableCellStyle.prepareWrite(preparator);
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // Mirrors the reader's order: begin marker, style block, end marker.
    writer.write(1, DATA_BEGIN);
    tableCellStyle.write(writer);
    writer.write(309, DATA_END);
  }


  // -------- accessors ---------------

  public TableCellStyle getTableCellStyle() {
    return tableCellStyle;
  }
}
