package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DataValue;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map object mapping names to their DataValues, keeping insertion order.
 */
public class DataMap implements StackedDxfIOInterface, DrawingCloneable<DataMap> {
  public DataMap() {
    valueMap = new LinkedHashMap<>();
  }

  /**
   * Clones data from another instance with a {@code CloneContext}.
   *
   * @param table the clone source
   * @param context the clone context
   */
  protected DataMap(@NotNull DataMap table, @NotNull CloneContext context) {
    // Keys are shared strings; each value is deep cloned through the context so its references map
    // into the target drawing.
    this.customData = table.customData;
    this.name = table.name;
    this.valueMap = new LinkedHashMap<>(table.valueMap.size());
    for (Map.Entry<String, DataValue> entry : table.valueMap.entrySet()) {
      this.valueMap.put(entry.getKey(), entry.getValue().getDeepClone(context));
    }
  }

  // =============================================================================================
  // Instance methods
  // =============================================================================================

  /**
   * Collects all handles from this and aggregated objects.
   * This may include even handles to objects which do not form part of this cell style, but are
   * referenced in some other way.
   *
   * @param collector the {@code HandleCollector} to add handles to
   */
  public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
    valueMap.values().forEach(dataValue -> dataValue.collectReferences(collector));
  }

  /**
   * @param context the cloning context
   * @return a clone of this instance.
   */
  @Override
  public @NotNull DataMap getDeepClone(@NotNull CloneContext context) {
    return new DataMap(this, context);
  }

  // =============================================================================================
  // Data reading and writing
  // =============================================================================================

  private int customData;
  /**
   * name and customData are never written and never set from DXF input.
   */
  @NotNull
  private String name = DEFAULT_NAME;
  @NotNull
  private final Map<String, DataValue> valueMap;

  /**
   * @return the customData
   */
  public int getCustomData() {
    return customData;
  }

  /**
   * @param customData the customData to set
   */
  public void setCustomData(int customData) {
    this.customData = customData;
  }

  /**
   * @return the name
   */
  public @NotNull String getName() {
    return name;
  }

  /**
   * @param name the name to set
   */
  public void setName(@NotNull String name) {
    this.name = name;
  }

  /**
   * @return the valueMap
   */
  public @NotNull Map<String, DataValue> getValueMap() {
    // Returns the live map; changes go straight into what write outputs.
    return valueMap;
  }

  /**
   * Checks if all expected data has been read correctly.
   * @param readState the current read state
   * @return {@code true} if all expected data has been read; {@code false} if not enough has been read
   */
  @Override
  public boolean finishRead(@NotNull DxfReadState readState) {
    return true;
  }

  /**
   * Receive a {@code double} value from the DXF reader via group code override.
   * @param groupCode the group code
   * @param value the double value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
    return false;
  }

  /**
   * Receive a {@code short} value from the DXF reader via group code override.
   * @param groupCode the group code
   * @param value the short value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
    return false;
  }

  /**
   * Receive a {@code int} value from the DXF reader via group code override.
   * @param groupCode the group code
   * @param value the int value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
    switch (groupCode) {
    case 90:
      // The count written under group 90 is accepted but ignored, since entries are counted as
      // they arrive.
      return true;

    default:
      return false;
    }
  }

  /**
   * Receive a {@code long} value from the DXF reader via group code override.
   * @param groupCode the group code
   * @param value the long value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, long value, @NotNull DxfReadState readState) {
    return false;
  }

  /**
   * Receive a {@code String} value from the DXF reader via group code override.
   * @param groupCode the group code
   * @param value the String value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
    switch (groupCode) {
    // Each name starts a new value reader that then consumes the following groups; a repeated name
    // replaces the earlier entry but keeps its original insertion position.
    case 300: // read the name of the value
      DataValue dataValue = new DataValue(DATAMAP_VALUE_MARK);
      valueMap.put(value, dataValue);
      // start reading the data value
      StackedIOHelper.pushActiveReader(readState, dataValue);
      return true;

    case 309:
      switch (value) {
      // The end marker pops this map, which makes the parent's childPopped run.
      case DATA_END:
        StackedIOHelper.popActiveReader(readState);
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
   * @param groupCode the group code
   * @param value the binary data
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState readState) {
    return false;
  }

  /**
   * Prepares writing as DXF: Ensure handles are set for all referenced objects.
   * @param writePreparator interface for collecting added objects (but not sub-objects) for adding a handle.
   */
  @Override
  public void prepareWrite(@NotNull WritePreparator writePreparator) {
    // nothing here
  }

  /**
   * Writes as DXF to the given writer.
   * @param writer the writer to write to
   * @throws AcException if writing the data was not possible
   */
  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    writer.write(1, DATA_BEGIN);
    // Entry count precedes the entries; the reader consumes but does not check it.
    writer.writeInt32(90, this.valueMap.size());
    // Iteration follows insertion order of the LinkedHashMap, so entries are written in the order
    // they were read or added.
    for (Map.Entry<String, DataValue> entry : this.valueMap.entrySet()) {
      writer.write(300, entry.getKey());
      entry.getValue().write(writer);
    }

    writer.write(309, DATA_END);
  }

  /**
   * Called when a child active reader has been popped.
   * @param readState the current read state
   * @param child the child reader
   */
  @Override
  public void childPopped(@NotNull DxfReadState readState, @NotNull StackedDxfIOInterface child) {
    // nothing here
  }

  public static final String DATA_ID             = "DATAMAP";
  public static final String DATA_BEGIN          = "DATAMAP_BEGIN";
  public static final String DATA_END            = "DATAMAP_END";
  public static final String DEFAULT_NAME        = "CUSTOMDATA";
  public static final String DATAMAP_VALUE_MARK  = "DATAMAP_VALUE";
}
