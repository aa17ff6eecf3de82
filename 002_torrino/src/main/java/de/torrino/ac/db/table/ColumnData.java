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
 * Wrapper object for the column data in a cell style.<br>
 * The method calls below normally do not need be directly called, they only
 * implement the reading and writing.
 */
public class ColumnData implements StackedDxfIOInterface, DrawingCloneable<ColumnData> {
  /**
   * Default name used when none is given.
   */
  public ColumnData() {
    this("COLUMN");
  }

  /**
   * @param name the name
   */
  public ColumnData(@NotNull String name) {
    this.name = name;
    linkedTableDataColumn = new LinkedTableDataColumn();
    formattedTableDataColumn = new FormattedTableDataColumn();
    tableColumn = new TableColumn();
  }

  /**
   * Clones data from another instance with a {@code CloneContext}.
   *
   * @param data    the clone source
   * @param context the clone context
   */
  protected ColumnData(@NotNull ColumnData data, @NotNull CloneContext context) {
    name = data.name;
    // Linked and formatted column data go through the clone context so their referenced objects
    // map to clones in the target drawing.
    linkedTableDataColumn = data.linkedTableDataColumn.getDeepClone(context);
    formattedTableDataColumn = data.formattedTableDataColumn.getDeepClone(context);
    // The table column is copied with plain clone, not through the clone context, so it carries no
    // handle references to remap.
    tableColumn = data.tableColumn.clone();
  }

  // =============================================================================================
  // Instance members
  // =============================================================================================

  /**
   * Collects all handles from this and aggregated objects.
   * This may include even handles to objects which do not form part of this cell style, but are
   * referenced in some other way.
   *
   * @param collector the {@code HandleCollector} to add handles to
   */
  public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
    linkedTableDataColumn.collectReferences(collector);
    formattedTableDataColumn.collectReferences(collector);
  }

  /**
   * @param context the cloning context
   * @return a clone of this instance.
   */
  @Override
  public @NotNull ColumnData getDeepClone(@NotNull CloneContext context) {
    return new ColumnData(this, context);
  }

  /**
   * Checks if all expected data has been read correctly.
   *
   * @param readState the current read state
   * @return {@code true} if all expected data has been read; {@code false} if not enough has been read
   */
  @Override
  public boolean finishRead(@NotNull DxfReadState readState) {
    // Non-short-circuit OR so every part gets its finishRead call even when an earlier one already
    // returned true.
    return linkedTableDataColumn.finishRead(readState) |
           formattedTableDataColumn.finishRead(readState) |
           tableColumn.finishRead(readState);
  }

  /**
   * Receive a {@code double} value from the DXF reader via group code override.
   *
   * @param groupCode the group code
   * @param value     the double value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
    return false;
  }

  /**
   * Receive a {@code short} value from the DXF reader via group code override.
   *
   * @param groupCode the group code
   * @param value     the short value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
    return false;
  }

  /**
   * Receive a {@code int} value from the DXF reader via group code override.
   *
   * @param groupCode the group code
   * @param value     the int value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
    return false;
  }

  /**
   * Receive a {@code long} value from the DXF reader via group code override.
   *
   * @param groupCode the group code
   * @param value     the long value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, long value, @NotNull DxfReadState readState) {
    return false;
  }

  /**
   * Receive a {@code String} value from the DXF reader via group code override.
   *
   * @param groupCode the group code
   * @param value     the String value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
    switch (groupCode) {
    case 1:
      // Each begin marker hands the following groups to the matching sub-reader until that reader
      // pops itself.
      switch (value) {
      case "LINKEDTABLEDATACOLUMN_BEGIN":
        StackedIOHelper.pushActiveReader(readState, linkedTableDataColumn);
        return true;

      case "FORMATTEDTABLEDATACOLUMN_BEGIN":
        StackedIOHelper.pushActiveReader(readState, formattedTableDataColumn);
        return true;

      case "TABLECOLUMN_BEGIN":
        StackedIOHelper.pushActiveReader(readState, tableColumn);
        return true;

      default:
        break;
      }
      break;

    default:
      break;
    }
    return false;
  }

  /**
   * Receive a binary data chunk from the DXF reader via group code override.
   *
   * @param groupCode the group code
   * @param values    the binary data
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, @NotNull byte[] values, @NotNull DxfReadState readState) {
    return false;
  }

  /**
   * Prepares writing as DXF: Ensure handles are set for all referenced objects.
   *
   * @param writePreparator interface for collecting added objects (but not sub-objects) for adding a handle.
   */
  @Override
  public void prepareWrite(@NotNull WritePreparator writePreparator) {
    linkedTableDataColumn.prepareWrite(writePreparator);
    formattedTableDataColumn.prepareWrite(writePreparator);
    tableColumn.prepareWrite(writePreparator);
  }

  /**
   * Writes as DXF to the given writer.
   *
   * @param writer the writer to write to
   * @throws AcException if writing the data was not possible
   */
  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // The name goes out first under group 300, ahead of the three sub-blocks, in the same order
    // they are read back.
    writer.write(300, name);
    linkedTableDataColumn.write(writer);
    formattedTableDataColumn.write(writer);
    tableColumn.write(writer);
  }

  /**
   * Called when a child active reader has been popped.
   *
   * @param readState the current read state
   * @param child     the child reader
   */
  @Override
  public void childPopped(@NotNull DxfReadState readState, @NotNull StackedDxfIOInterface child) {
    // Only the table column block ends this reader; popping after the linked or formatted column
    // blocks would drop the column before its remaining blocks are read.
    if (tableColumn == child) {
      StackedIOHelper.popActiveReader(readState);
    }
  }

  // =============================================================================================
  // Instance members
  // =============================================================================================

  @NotNull
  private String name;
  @NotNull
  private final LinkedTableDataColumn linkedTableDataColumn;
  @NotNull
  private final FormattedTableDataColumn formattedTableDataColumn;
  @NotNull
  private final TableColumn tableColumn;

  /**
   * @return the name
   */
  public @NotNull String getName() {
    return name;
  }

  /**
   * @return the linkedTableDataColumn
   */
  public @NotNull LinkedTableDataColumn getLinkedTableDataColumn() {
    return linkedTableDataColumn;
  }

  /**
   * @return the formattedTableDataColumn
   */
  public @NotNull FormattedTableDataColumn getFormattedTableDataColumn() {
    return formattedTableDataColumn;
  }

  /**
   * @return the tableColumn
   */
  public @NotNull TableColumn getTableColumn() {
    return tableColumn;
  }
}
