package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Type of a data value.
 *
 * internal Java values:
 * @see DataType#Unknown
 * @see DataType#Long
 * @see DataType#Double
 * @see DataType#String
 * @see DataType#Date
 * @see DataType#Point2D
 * @see DataType#Point3D
 * @see DataType#ObjectId
 * @see DataType#Buffer
 * @see DataType#ResultBuffer
 * @see DataType#General
 */
public enum DataType {
  /**
   * Apart from Unknown (0), each value is a single bit, so every type has a distinct internal
   * value. For example, Buffer is 1<<7 = 128.
   */
  Unknown(0),
  Long(1),
  Double(2),
  String(4),
  Date(8),
  Point2D(16),
  Point3D(32),
  ObjectId(64),
  Buffer(1<<7),
  ResultBuffer(1<<8),
  General(1<<9),

  /**
   * These fill the remaining bits up to 1<<15, so every single bit of a 16-bit value maps to a
   * constant.
   */
  Unknown10(1<<10),
  Unknown11(1<<11),
  Unknown12(1<<12),
  Unknown13(1<<13),
  Unknown14(1<<14),
  Unknown15(1<<15),
  ;

  private final int value;

  DataType(int value) {
    this.value = value;
  }

  /**
   * @return the value for internal use, i.e. in files
   */
  public int getInternalValue() {
    return value;
  }

  private static final Map<Integer,DataType> INVERSE_MAPPING = new HashMap<>();

  static {
    for (DataType dataType : values()) {
      // Internal values must stay distinct, otherwise a later constant would replace an earlier
      // one here.
      INVERSE_MAPPING.put(dataType.value, dataType);
    }
  }

  /**
   * Gets the DataType for the given value.
   *
   * @param internalValue the internal value
   * @return the DataType representing <tt>internalValue</tt>
   */
  @Nullable
  public static DataType fromInternal(int internalValue) {
    // Returns null for combined bits or unlisted numbers, such as 3.
    return INVERSE_MAPPING.get(internalValue);
  }

  /**
   * Gets the DataType for the given value.
   *
   * @param internalValue the internal value
   * @param unknownType a replacement DataType used if <i>internalValue</i> is unknown
   * @return the DataType representing <i>internalValue</i> or <i>unknownType</i>
   */
  @NotNull
  public static DataType fromInternal(int internalValue, @NotNull DataType unknownType) {
    final DataType retVal = fromInternal(internalValue);
    return retVal != null ? retVal : unknownType;
  }
}
