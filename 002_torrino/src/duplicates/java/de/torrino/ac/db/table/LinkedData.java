/*
 * Holds a table's linked-data handle, a row count, a column count and one more integer, and reads
 * and writes them as DXF groups. While reading, it is the active reader of a stacked reader. Group
 * 340 registers a handle resolver, 93 and 94 store the counts, and 96 stores the last value and
 * pops this reader, so 96 has to arrive last. Writing emits the same four groups in that order.
 * Cloning copies the integers at once but fills in the handle only when the clone context reports
 * the cloned target.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Another enigmatic data structure in tables.
 */
public class LinkedData implements StackedDxfIOInterface, DrawingCloneable<LinkedData> {
  @Nullable
  private AcHandle linkedDataHandle;
  private int rowCount;
  private int columnCount;
  private int unknownValue;

  /**
   * Creates a new instance.
   */
  public LinkedData() {
    // nothing
  }

  /**
   * Clone constructor.
   *
   * @param from the instance to clone from
   * @param cc   the cloning context
   */
  protected LinkedData(@NotNull LinkedData from, @NotNull CloneContext cc) {
    // With no source handle, no listener is registered and the clone's handle stays null.
    if (from.linkedDataHandle != null) {
      // The handle is not copied directly. The listener assigns the cloned handle once the context
      // has created or shared the referenced object, so until then the clone's handle is null.
      cc.addCloneListener(from.linkedDataHandle, CloneContext.CloneCreation.SharedCreate, (source, clone) -> {
        linkedDataHandle = clone;
      });
    }
    this.rowCount = from.rowCount;
    this.columnCount = from.columnCount;
    this.unknownValue = from.unknownValue;
  }

  // ------------ DrawingCloneable --------------

  /**
   * Do a deep copy (aka 'clone').
   *
   * @param cc the cloning context
   * @return the deep clone (which is not a shallow but an independent clone without dependencies)
   */
  @Override
  @NotNull
  public LinkedData getDeepClone(@NotNull CloneContext cc) {
    return new LinkedData(this, cc);
  }


  // -------- StackedDxfIOInterface ---------------

  @Override
  public void childPopped(@NotNull DxfReadState readState, @NotNull StackedDxfIOInterface popped) {
    // nothing
  }

  @Override
  public boolean finishRead(@NotNull DxfReadState readState) {
    return true;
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
    switch (code) {
      case 93:
        rowCount = value;
        return true;
      case 94:
        columnCount = value;
        return true;
      case 96:
        unknownValue = value;
        // Group 96 ends this structure: after its value is stored, control goes back to the
        // enclosing reader, so any later group is no longer seen by this instance.
        StackedIOHelper.popActiveReader(readState);
        return true;
    }
    // Any other int code returns false, so the caller treats the group as not handled here.
    return false;
  }

  @Override
  public boolean setGroup(short code, long value, @NotNull DxfReadState readState) {
    return false;
  }

  @Override
  public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState readState) {
    switch (code) {
      case 340:
        // The field is not set here but later, when the read state calls back with the resolved
        // handle; until then it keeps its previous value.
        readState.addHandleResolver(AcHandle.parseHandle(value), handle -> {
          linkedDataHandle = handle;
        });
        return true;
    }
    return false;
  }

  @Override
  public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState readState) {
    return false;
  }

  @Override
  public void prepareWrite(@NotNull WritePreparator preparator) {
    // nothing so far
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // This order mirrors reading: 96 comes last because reading it pops this reader, and groups
    // after it would not reach this object.
    writer.write(340, linkedDataHandle);
    writer.writeInt32(93, rowCount);
    writer.writeInt32(94, columnCount);
    writer.writeInt32(96, unknownValue);
  }

  // -------- accessors --------------------

  public AcHandle getLinkedDataHandle() {
    return linkedDataHandle;
  }

  public void setLinkedDataHandle(AcHandle linkedDataHandle) {
    this.linkedDataHandle = linkedDataHandle;
  }

  public int getRowCount() {
    return rowCount;
  }

  public void setRowCount(int rowCount) {
    this.rowCount = rowCount;
  }

  public int getColumnCount() {
    return columnCount;
  }

  public void setColumnCount(int columnCount) {
    this.columnCount = columnCount;
  }

  public int getUnknownValue() {
    return unknownValue;
  }

  public void setUnknownValue(int unknownValue) {
    this.unknownValue = unknownValue;
  }
}
