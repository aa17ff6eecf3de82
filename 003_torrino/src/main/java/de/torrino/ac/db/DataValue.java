/*
 * Holds one typed value: a DataType tag and an untyped payload whose Java class follows the tag,
 * plus flags, a unit type, a format string and a display string. DXF input arrives through the
 * setGroup overloads, where group 90 sets the tag and the later value groups are accepted only
 * when they match it. Before AutoCAD 2007 a value block has no end marker, so the reader pops
 * itself after its value group; from 2007 on it waits for group 304. write emits the same groups
 * in that order, and the copy constructor rebuilds a value for a clone context.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.AcadUtil;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.Date;

/**
 * Represents a generic data value.
 * ACVALUE_BEGIN/ACVALUE_END
 */
public final class DataValue implements StackedDxfIOInterface, DrawingCloneable<DataValue> {

  /**
   * Group 304 carrying DATA_END closes a block: reading it pops the reader in any version, and
   * write emits it only for 2007 and newer.
   */
  public static final short CODE_END = 304;
  public static final String DATA_END = "ACVALUE_END";
  /**
   * Key under which the Date byte count from group 92 is stored in the read state's temporary
   * data.
   */
  private static final String KEY_BYTES = "DataValue#numBytes";

  /**
   * This has ACVALUE_BEGIN. It appears as the first element.
   */
  @Nullable
  private final String marker;
  /**
   * Read from group 93 and written only for 2007 and newer; when Empty is set, write emits no
   * value groups at all.
   */
  @NotNull
  private EnumBitMask<DataValueFlags> flags;   // 93
  @NotNull
  private DataType type;                // 90
  /**
   * Payload: an Integer for Long and Unknown, a Double, a String, a java.util.Date, a point, or an
   * AcHandle for ObjectId; null until a setter or a value group fills it.
   */
  private Object data;
  @NotNull
  private DataUnitType unitType;        // 94
  @NotNull
  private String formatString;     // 300
  /**
   * Group 302; no constructor sets it, so it may be null.
   */
  private String dataValueString; // 302

  /**
   * Create a new data value of unknown type
   */
  public DataValue() {
    // With a null marker, a 301 group read later is rejected, because no string equals null.
    this(null, DataType.Unknown);
  }

  /**
   * Create a new data value of unknown type
   * @param marker the marker (ACVALUE_BEGIN)
   */
  public DataValue(@NotNull String marker) {
    this(marker, DataType.Unknown);
  }

  /**
   * Default constructor
   * @param marker DXF marker like ACVALUE_BEGIN
   * @param type data value type
   */
  protected DataValue(@Nullable String marker, @NotNull DataType type) {
    // data and dataValueString are left null; the other fields get non-null defaults to honour
    // their annotations.
    this.marker = marker;
    this.flags = DataValueFlags.NONE;
    this.type = type;
    this.unitType = DataUnitType.None;
    this.formatString = "";
  }

  /**
   * Creates a cloned data value
   * @param original data value to be cloned
   * @param cloneContext clone context
   */
  public DataValue(@NotNull DataValue original, @NotNull CloneContext cloneContext) {
    this.marker = original.marker;
    this.flags = original.flags;
    this.type = original.type;
    this.unitType = original.unitType;
    this.formatString = original.formatString;
    this.dataValueString = original.dataValueString;
    // Most payloads are shared with the original; Date is cloned because java.util.Date is
    // mutable; types without a case, such as Unknown10, keep a null payload.
    switch (type) {
      case Unknown:
        this.data = original.data;
        break;
      case Long:
        this.data = original.data;
        break;
      case Double:
        this.data = original.data;
        break;
      case String:
      case General:
        this.data = original.data;
        break;
      case Date:
        this.data = original.data != null ? ((Date) original.data).clone() : null;
        break;
      case Point2D:
        this.data = original.data;
        break;
      case Point3D:
        this.data = original.data;
        break;
      case ObjectId:
        // data stays null here until the clone context calls the listener with the handle to use
        // in place of the original one.
        cloneContext.addCloneListener((AcHandle)original.data, CloneContext.CloneCreation.SharedCreate, (key, value) -> this.data = value);
        break;
      case Buffer:
        this.data = original.data;
        break;
      case ResultBuffer:
        this.data = original.data;
        break;
    }
  }

  @NotNull
  @Override
  public DataValue getDeepClone(@NotNull CloneContext cloneContext) {
    return new DataValue(this, cloneContext);
  }

  @NotNull
  public DataType getType() {
    return type;
  }

  public Object getData() {
    return data;
  }

  /**
   * Nothing checks that the payload's class matches the type, so the typed getters' casts throw if
   * they disagree.
   */
  public void setData(@NotNull DataType type, @NotNull Object data) {
    this.type = type;
    this.data = data;
  }

  public void setIntData(int intData) {
    this.setData(DataType.Long, intData);
  }

  public Integer getIntData() {
    // Unknown is allowed because group 91 stores an Integer whatever the type is; these asserts
    // run only when assertions are enabled.
    assert (type == DataType.Long || type == DataType.Unknown);
    return (Integer) data;
  }

  public void setDoubleData(double doubleData) {
    this.setData(DataType.Double, doubleData);
  }

  public Double getDoubleData() {
    assert (type == DataType.Double);
    return (Double) data;
  }

  public void setStringData(@NotNull String stringData) {
    this.setData(DataType.String, stringData);
  }

  public String getStringData() {
    assert (type == DataType.String);
    return (String) data;
  }

  public void setDateData(Date dateData) {
    this.setData(DataType.Date, dateData);
  }

  public Date getDateData() {
    assert (type == DataType.Date);
    return (Date) data;
  }

  public void setPoint2DData(IPoint2D point2DData) {
    // Stores the result of getCopy rather than the caller's point, and the getter also hands out a
    // copy.
    this.setData(DataType.Point2D, point2DData.getCopy());
  }

  public IPoint2D getIPoint2DData() {
    assert (type == DataType.Point2D);
    return data != null ? ((IPoint2D) data).getCopy() : null;
  }

  public void setPoint3DData(IPoint3D point3DData) {
    this.setData(DataType.Point3D, point3DData.getCopy());
  }

  public IPoint3D getIPoint3DData() {
    assert (type == DataType.Point3D);
    return data != null ? ((IPoint3D) data).getCopy() : null;
  }

  public void setHandleData(AcHandle handleData) {
    this.setData(DataType.ObjectId, handleData);
  }

  public AcHandle getHandle() {
    assert (type == DataType.ObjectId);
    return (AcHandle) data;
  }

  public void setGeneralData(@NotNull byte[] generalData) {
    // The array is cloned both here and in the getter, so callers never hold the stored array.
    this.setData(DataType.General, generalData.clone());
  }

  public byte[] getGeneralData() {
    assert (type == DataType.General);
    return  data != null ? ((byte[]) data).clone() : null;
  }

  public String getDataValueString() {
    return dataValueString;
  }

  public void setDataValueString(String dataValueString) {
    this.dataValueString = dataValueString;
  }

  @NotNull
  public String getFormatString() {
    return formatString;
  }

  public void setFormatString(@NotNull String formatString) {
    this.formatString = formatString;
  }

  @NotNull
  public DataUnitType getUnitType() {
    return unitType;
  }

  public void setUnitType(@NotNull DataUnitType unitType) {
    this.unitType = unitType;
  }

  /**
   * Pops only for versions older than 2007, where the value group is the last group of the block.
   */
  private void popIfPre2007(@NotNull DxfReadState state) {
    if (!state.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
      StackedIOHelper.popActiveReader(state);
    }
  }

  // overridden Methods from StackedDxfIOInterface

  @Override
  public boolean finishRead(@NotNull DxfReadState state) {
    // No checks run at the end of reading; a block with a missing value is still accepted.
    return true;
  }

  @Override
  public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
    switch (code) {
      case 11:
      case 21:
        if (type == DataType.Point2D) {
          // Coordinates arrive one group at a time and CoordHelper.set updates the point held so
          // far; a 2D point is complete at Y (group 21).
          data = CoordHelper.set((IPoint2D) data, code, value);
          if (type == DataType.Point2D && code == 21) {
            popIfPre2007(state);
          }
          return true;
        }
      // Codes 11 and 21 fall through to here when type is not Point2D, so a 3D point receives all
      // three coordinates in this branch and is popped only after Z (31).
      case 31:
        if (type == DataType.Point3D) {
          data = CoordHelper.set((IPoint3D) data, code, value);
          if (code == 31) {
            popIfPre2007(state);
          }
          return true;
        }
        break;
      case 140:
        if (type == DataType.Double) {
          data = value;
          popIfPre2007(state);
          return true;
        }
        break;
    }

    // Codes not listed, or codes that do not match the current type, are logged and reported as
    // unhandled.
    Debug.error("%0 value for %1 data!", code, type);
    return false;
  }

  @Override
  public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
    Debug.error("%0 value for %1 data!", code, type);
    return false;
  }

  @Override
  public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
    switch (code) {
      case 90:
        // Unknown codes map to Unknown instead of null, so 1<<16 yields Unknown.
        type = DataType.fromInternal(value, DataType.Unknown);
        return true;
      case 91:
        // Group 91 is stored as an Integer without checking the type; write uses the same group
        // for Unknown.
        data = value;
        popIfPre2007(state);
        return true;
      case 92:
        switch (type) {
          case Date:
            // Accepted only when group 90 has already set Date; the count is kept in the read
            // state, not in this object.
            state.setTemporaryData(KEY_BYTES, value);
            return true;
        }
        break;
      case 93:
        flags = DataValueFlags.fromInternal(value);
        return true;
      case 94:
        // An ordinal outside the range, such as 7, falls back to None.
        unitType = DataUnitType.fromInternal(value, DataUnitType.None);
        return true;
      case 190:
        if (type == DataType.Long) {
          data = value;
          popIfPre2007(state);
          return true;
        }
        break;
    }
    Debug.error("%0 value for %1 data!", code, type);
    return false;
  }

  @Override
  public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
    Debug.error("%0 value for %1 data!", code, type);
    return false;
  }

  @Override
  public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
    switch (code) {
      case 1:
        if (type == DataType.String || type == DataType.General) {
          // Groups 1 and 3 both append, so a string split into several chunks is joined in arrival
          // order; before 2007 group 1 also ends the block.
          data = (data != null ? data + value : value);
          if (!state.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
            popIfPre2007(state);
          }
          return true;
        }
        break;
      case 3:
        if (type == DataType.String || type == DataType.General) {
          data = (data != null ? data + value : value);
          return true;
        }
        break;
      case 300:
        formatString = value;
        return true;
      case 301:
        // Group 301 is accepted only if it repeats this object's marker.
        if (value.equals(marker)) {
          return true;
        }
        break;
      case 302:
        dataValueString = value;
        return true;
      case DataValue.CODE_END:
        if (value.equals(DATA_END)) {
          StackedIOHelper.popActiveReader(state);
          return true;
        }
        break;
      case 330:
        // The handle is resolved later by the read state, so data keeps its old value until the
        // resolver runs.
        state.addHandleResolver(AcHandle.parseHandle(value), resolved -> this.data = resolved);
        popIfPre2007(state);
        return true;
    }
    Debug.error("%0 value for %1 data!", code, type);
    return false;
  }

  @Override
  public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
    switch (code) {
      case 310:
        if (type == DataType.Date) {
          data = AcadUtil.toDate(value);
          popIfPre2007(state);
          // Reports failure when AcadUtil.toDate yields null; unlike the other overloads, this one
          // logs nothing.
          return data != null;
        }
        break;
    }
    return false;
  }

  @Override
  public void prepareWrite(@NotNull WritePreparator writePreparator) {
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    final boolean is2007 = writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007);

    // The marker comes first, matching the first element this reader expects.
    if (marker != null) {
      writer.write(301, marker);
    }
    if (is2007) {
      writer.write(93, flags);
    }
    writer.writeInt32(90, type.getInternalValue());
    if (!flags.isSet(DataValueFlags.Empty)) {
      switch (type) {
        case Unknown:
          // Any Number payload is written as its int value, and a missing or non-numeric one as 0.
          writer.writeInt32(91, (data != null && data instanceof Number) ? ((Number) data).intValue() : 0);
          break;
        case Long:
          writer.writeInt32(190, (Integer) data);
          break;
        case Double:
          writer.writeFloat(140, (Double) data);
          break;
        case String:
        case General:
          AcFileObject.writeExtendedString(writer,1,3,(String) data);
          break;
        case Date:
          Date theDate = (Date) data;
          // A null date writes a byte count of 0 and no 310 group.
          if (theDate == null) {
            writer.writeInt32(92, 0);
            break;
          } else {
            // The byte count in group 92 comes before the bytes in group 310, the same order the
            // reader expects.
            byte[] dateBytes = AcadUtil.to16Bytes(theDate);
            writer.writeInt32(92, dateBytes.length);
            writer.write(310, dateBytes);
          }
          break;
        case Point2D:
          // A null point is written as ZERO so the group is always present; types without a case,
          // such as Buffer, write only their type.
          writer.write(11, data == null ? IPoint2D.ZERO : (IPoint2D) data);
          break;
        case Point3D:
          writer.write(11, data == null ? IPoint3D.ZERO : (IPoint3D) data);
          break;
        case ObjectId:
          writer.write(330, (AcHandle) data);
          break;
      }
    }
    if (is2007) {
      // The unit type is written as its ordinal, the form the reader of group 94 accepts.
      writer.writeInt32(94, unitType.ordinal());
      writer.write(300, formatString);
      writer.write(302, dataValueString);
      writer.write(CODE_END, DATA_END);
    }
  }

  public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
    // Only an ObjectId payload is a reference; a null handle is still passed to the collector.
    if (type == DataType.ObjectId) {
      collector.add((AcHandle) data);
    }
  }

  @Override
  public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface child) {
  }
}
