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
import de.torrino.util.debug.Debug;

/**
 * Named custom data with an attached data map.
 */
public class CustomData implements StackedDxfIOInterface, DrawingCloneable<CustomData> {
  /**
   * Default name, the same as DataMap.DEFAULT_NAME.
   */
  public CustomData() {
    this("CUSTOMDATA");
  }

  /**
   * @param name the name
   */
  public CustomData(@NotNull String name) {
    this.name = name;
    this.dataMap = new DataMap();
  }

  /**
   * Clones data from another instance with a {@code CloneContext}.
   *
   * @param cell the clone source
   * @param context the clone context
   */
  protected CustomData(@NotNull CustomData cell, @NotNull CloneContext context) {
    // Plain int is copied as is; only the data map needs a deep clone through the context.
    this.data = cell.data;
    this.name = cell.name;
    this.dataMap = cell.dataMap.getDeepClone(context);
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
    this.dataMap.collectReferences(collector);
  }

  /**
   * @param context the cloning context
   * @return a clone of this instance.
   */
  @Override
  public @NotNull CustomData getDeepClone(@NotNull CloneContext context) {
    return new CustomData(this, context);
  }

  // =============================================================================================
  // Data reading and writing
  // =============================================================================================

  /**
   * Called when a child active reader has been popped.
   *
   * @param readState the current read state
   * @param child     the child reader
   */
  @Override
  public void childPopped(@NotNull DxfReadState readState, @NotNull StackedDxfIOInterface child) {
    // The custom data block ends together with its data map, so this reader pops right after the
    // map pops.
    if (child == this.dataMap) {
      StackedIOHelper.popActiveReader(readState);
    }
  }

  private int data;
  @NotNull
  private final String name;
  @NotNull
  private final DataMap dataMap;

  /**
   * @return the data
   */
  public int getData() {
    return data;
  }

  /**
   * @param data the data to set
   */
  public void setData(int data) {
    this.data = data;
  }

  /**
   * @return the name
   */
  public @NotNull String getName() {
    return name;
  }

  /**
   * @return the dataMap
   */
  public @NotNull DataMap getDataMap() {
    return dataMap;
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
    switch (groupCode) {
    case 91:
      this.data = value;
      return true;

    default:
      return false;
    }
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
      if (DataMap.DATA_BEGIN.equals(value)) {
        StackedIOHelper.pushActiveReader(readState, this.dataMap);
        return true;
      }

      break;

    case 301:
      // A different name is only logged; the name is final and stays as constructed.
      if (!this.name.equals(value)) {
        Debug.error("Custom data name is not as expected: %0", value);
      }
      return true;

    default:
      break;
    }

    return false;
  }

  /**
   * Receive a binary data chunk from the DXF reader via group code override.
   *
   * @param groupCode the group code
   * @param value     the binary data
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState readState) {
    return false;
  }

  /**
   * Checks if all expected data has been read correctly.
   *
   * @param readState the current read state
   * @return {@code true} if all expected data has been read; {@code false} if not enough has been read
   */
  @Override
  public boolean finishRead(@NotNull DxfReadState readState) {
    // Always reports the block as complete.
    return true;
  }

  /**
   * Prepares writing as DXF: Ensure handles are set for all referenced objects.
   *
   * @param writePreparator interface for collecting added objects (but not sub-objects) for adding a handle.
   */
  @Override
  public void prepareWrite(@NotNull WritePreparator writePreparator) {
    this.dataMap.prepareWrite(writePreparator);
  }

  /**
   * Writes as DXF to the given writer.
   *
   * @param writer the writer to write to
   * @throws AcException if writing the data was not possible
   */
  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // Written in the order data, name, map, matching what the reader expects.
    writer.writeInt32(91, this.data);
    writer.write(301, this.name);
    this.dataMap.write(writer);
  }
}
