/*
 * Holds one TableCellStyle and frames it as a FORMATTEDTABLEDATACELL block in DXF. On reading,
 * group 1 TABLEFORMAT_BEGIN pushes the style as the active reader, group 300 is accepted only when
 * it equals the marker of the style's type, and group 309 with the end marker pops this object.
 * finishRead, prepareWrite and write all pass through to the style, and write wraps the style's
 * output in begin and end markers.
 */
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
 * Formatted cell.
 *
 */
public class FormattedTableDataCell
        implements StackedDxfIOInterface, DrawingCloneable<FormattedTableDataCell>
{
  public static final String DATA_ID = "FORMATTEDTABLEDATACELL";
  public static final String DATA_BEGIN = DATA_ID + "_BEGIN";
  public static final String DATA_END = DATA_ID + "_END";

  /**
   * The table cell style of this cell.
   */
  private final TableCellStyle tableCellStyle;

  /**
   * Create an empty, unnamed cell.
   */
  public FormattedTableDataCell()
  {
    tableCellStyle = new TableCellStyle(CellStyleType.Cell);
  }

  /**
   * Cloning constructor.
   *
   * @param templ the template
   * @param context the cloning context
   */
  protected FormattedTableDataCell(@NotNull FormattedTableDataCell templ, @NotNull CloneContext context)
  {
    // Clones the style through the same clone context as the enclosing copy.
    this.tableCellStyle = templ.tableCellStyle.getDeepClone(context);
  }

  @Override
  @NotNull
  public FormattedTableDataCell getDeepClone(@NotNull CloneContext context)
  {
    return new FormattedTableDataCell(this, context);
  }

  @Override
  public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface sdioi)
  {
    // there are no other members
  }

  @Override
  public boolean setGroup(short groupcode, double value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public boolean setGroup(short groupcode, short value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public boolean setGroup(short groupcode, int value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public boolean setGroup(short groupcode, long value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public boolean setGroup(short groupcode, @NotNull String value, @NotNull DxfReadState state)
  {
    switch (groupcode)
    {
      case 1:
        // Only this marker starts the nested style; any other group 1 value returns false.
        if ("TABLEFORMAT_BEGIN".equals(value))
        {
          StackedIOHelper.pushActiveReader(state, this.tableCellStyle);
          return true;
        }
        break;
      case 300:
        // Compares against the marker of the style's own type, Cell for a cell built by the
        // no-argument constructor, so a mismatched type name rejects the group.
        return this.tableCellStyle.getType().getMarker().equals(value);

      case 309:
        if (DATA_END.equals(value))
        {
          StackedIOHelper.popActiveReader(state);
          return true;
        }
        break;
    }
    return false;
  }

  @Override
  public boolean setGroup(short groupcode, @NotNull byte[] value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public boolean finishRead(@NotNull DxfReadState state)
  {
    // Completion depends only on the nested style, because this class keeps no other state.
    return this.tableCellStyle.finishRead(state);
  }

  @Override
  public void prepareWrite(@NotNull WritePreparator wp)
  {
    this.tableCellStyle.prepareWrite(wp);
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException
  {
    dxfWriter.write(1, DATA_BEGIN);

    // The style's groups are placed between this wrapper's begin and end markers, in the order
    // setGroup expects when reading.
    this.tableCellStyle.write(dxfWriter);

    dxfWriter.write(309, DATA_END);
  }

  /**
   * @return the cell style of this cell
   */
  public TableCellStyle getTableCellStyle()
  {
    return this.tableCellStyle;
  }
}
