/*
 * Holds one named column of linked table data: a name plus a CustomData block, read from and
 * written to DXF as a section between begin and end markers. Reading is stack-driven. Group 300
 * stores the name and pushes customData as the active reader, and group 309 with the end marker
 * pops this column. Numeric and binary groups that reach this object are handed straight to
 * customData. Writing emits the begin marker, the name, customData's own groups and then the end
 * marker. Cloning keeps the name and deep-clones customData through the clone context.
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

public class LinkedTableDataColumn
    implements StackedDxfIOInterface, DrawingCloneable<LinkedTableDataColumn> {

  /**
   * Unique identifier
   */

  public static final String DATA_ID = "LINKEDTABLEDATACOLUMN";

  /**
   * Both markers are written by write, with group codes 1 and 309, but only DATA_END is checked
   * while reading.
   */
  public static final String DATA_BEGIN = DATA_ID + "_BEGIN";
  public static final String DATA_END = DATA_ID + "_END";

  /**
   * Column name
   */
  @NotNull
  private String name;

  /**
   * Custom data
   */
  @NotNull
  private final CustomData customData;

  /**
   * Default constructor
   */
  public LinkedTableDataColumn() {
    name = "";
    customData = new CustomData();
  }

  /**
   * Special constructor to pull from clones
   *
   * @param source the source to copy from
   * @param ctx    the clone context
   */
  protected LinkedTableDataColumn(@NotNull LinkedTableDataColumn source, @NotNull CloneContext ctx) {
    name = source.name;
    // The name string is kept as is, while custom data goes through its deep clone with the same
    // context. customData is final, so a column never swaps its custom data object after
    // construction.
    customData = source.customData.getDeepClone(ctx);
  }

  public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
    customData.collectReferences(collector);
  }

  @Override
  @NotNull
  public LinkedTableDataColumn getDeepClone(@NotNull CloneContext ctx) {
    return new LinkedTableDataColumn(this, ctx);
  }

  @Override
  public boolean finishRead(@NotNull DxfReadState readState) {
    return true;
  }

  @Override
  public boolean setGroup(short groupNo, double value, @NotNull DxfReadState readState) {
    return customData.setGroup(groupNo, value, readState);
  }

  @Override
  public boolean setGroup(short groupNo, short value, @NotNull DxfReadState readState) {
    return customData.setGroup(groupNo, value, readState);
  }

  @Override
  public boolean setGroup(short groupNo, int value, @NotNull DxfReadState readState) {
    return customData.setGroup(groupNo, value, readState);
  }

  @Override
  public boolean setGroup(short groupNo, long value, @NotNull DxfReadState readState) {
    return customData.setGroup(groupNo, value, readState);
  }

  @Override
  public boolean setGroup(short groupNo, @NotNull String value, @NotNull DxfReadState readState) {
    switch (groupNo) {
      // A 309 group with any other text breaks out and returns false, so the group is reported as
      // not handled.
      case 309:
        if (DATA_END.equals(value)) {
          StackedIOHelper.popActiveReader(readState);
          return true;
        }
        break;
      // After the name arrives, customData becomes the active reader, so the groups that follow
      // are read by it rather than by this column.
      case 300:
        this.name = value;
        StackedIOHelper.pushActiveReader(readState, customData);
        return true;
      default:
        // nothing
        break;
    }
    return false;
  }

  @Override
  public boolean setGroup(short groupNo, @NotNull byte[] value, @NotNull DxfReadState readState) {
    return customData.setGroup(groupNo, value, readState);
  }

  @Override
  public void childPopped(@NotNull DxfReadState readState, @NotNull StackedDxfIOInterface child) {
    // nothing to do
  }

  @Override
  public void prepareWrite(@NotNull WritePreparator writePreparator) {
    customData.prepareWrite(writePreparator);
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // The write order mirrors the reader: the 300 name hands reading over to custom data, and the
    // closing 309 marker pops this column.
    writer.write(1, DATA_BEGIN);
    writer.write(300, name);

    customData.write(writer);

    writer.write(309, DATA_END);
  }

  @NotNull
  public String getName() {
    return name;
  }

  public void setName(@NotNull String name) {
    this.name = name;
  }

  @NotNull
  public CustomData getCustomData() {
    return customData;
  }
}
