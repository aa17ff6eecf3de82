/*
 * Maps each stored property value type to a handler that builds a typed DsValue, either from one
 * DXF group or from a raw byte array. Each constant except Invalid carries a SimpleValueHandler or
 * an AbstractBasicByteArrayValueHandler. Group reads first check the group code with checkCode.
 * Byte reads check the length and then decode fixed-width numbers as little-endian. fromInternal
 * turns a stored ordinal back into a constant, and isValid tells whether a constant has a handler.
 * The String handler keeps a builder in the caller's tempData map so that several groups can build
 * up one value, so the same map must be passed for every group of that value.
 */
package de.torrino.ac.db.ds;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Enums;
import de.torrino.util.debug.Debug;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

/**
 * DS : value type
 */
public enum DsValueType {
  /**
   * Invalid has no handler, so isValid returns false and getValueHandler returns null for it;
   * fromInternal also passes it as the fallback constant.
   */
  Invalid(null),
  Boolean(new SimpleValueHandler<Boolean>() {
    @NotNull
    @Override
    public Result<Boolean> read(@NotNull DxfGroup group, @NotNull Map<String, Object> tempData) {
      // checkCode throws AcRuntimeException unless the group code is 291, so a group of another
      // type stops the read instead of being read as a boolean.
      checkCode(group, (short) 291);
      return Result.finished(new BooleanDsValue(group.booleanValue()));
    }
    
    @NotNull
    @Override
    public DsValue<Boolean> read(@NotNull byte[] data) {
      if (data.length == 0) throw new AcRuntimeException("err!DsInvalidValue");
      
      // Any nonzero first byte counts as true, and bytes after the first are ignored.
      return new BooleanDsValue(data[0] != 0);
    }
  }),
  Keyword(new SimpleValueHandler<String>() {
    @NotNull
    @Override
    public Result<String> read(@NotNull DxfGroup group, @NotNull Map<String, Object> tempData) {
      checkCode(group, (short) 0);
      return Result.finished(new KeywordDsValue(group.getContentAsString()));
    }
    
    @NotNull
    @Override
    public DsValue<String> read(@NotNull byte[] data) {
      try {
        // The keyword is decoded by the charset name "ascii". The catch below logs the error and
        // yields an empty keyword, and it is reached only if that charset is not supported.
        return new KeywordDsValue(new String(data, "ascii"));
      } catch (UnsupportedEncodingException e) {
        Debug.error(e);
        return new KeywordDsValue("");
      }
    }
  }),
  Int8(new SimpleValueHandler<Byte>() {
    @NotNull
    @Override
    public Result<Byte> read(@NotNull DxfGroup group, @NotNull Map<String, Object> tempData) {
      checkCode(group, (short) 281);
      // The group holds a 16-bit value that is narrowed to its low 8 bits, so 300 (0x12C) becomes
      // 44 and 200 becomes -56.
      return Result.finished(new SignedByteDsValue((byte) group.int16Value()));
    }
    
    @NotNull
    @Override
    public DsValue<Byte> read(@NotNull byte[] data) {
      if (data.length == 0) throw new AcRuntimeException("err!DsInvalidValue");
      
      return new SignedByteDsValue(data[0]);
    }
  }),
  Int16(new SimpleValueHandler<Short>() {
    @NotNull
    @Override
    public Result<Short> read(@NotNull DxfGroup group, @NotNull Map<String, Object> tempData) {
      checkCode(group, (short) 70);
      return Result.finished(new SignedShortDsValue(group.int16Value()));
    }
    
    @NotNull
    @Override
    public DsValue<Short> read(@NotNull byte[] data) {
      if (data.length < 2) throw new AcRuntimeException("err!DsInvalidValue");
      
      // Only the first two bytes are read, low byte first, so {0x34, 0x12} gives 0x1234 and any
      // extra bytes are ignored.
      return new SignedShortDsValue(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(0));
    }
  }),
  Int32(new SimpleValueHandler<Integer>() {
    @NotNull
    @Override
    public Result<Integer> read(@NotNull DxfGroup group, @NotNull Map<String, Object> tempData) {
      checkCode(group, (short) 92);
      return Result.finished(new SignedIntDsValue(group.int32Value()));
    }
    
    @NotNull
    @Override
    public DsValue<Integer> read(@NotNull byte[] data) {
      if (data.length < 4) throw new AcRuntimeException("err!DsInvalidValue");
      
      // Only the first four bytes are read, little-endian, and the length check above guards
      // against a BufferUnderflowException.
      return new SignedIntDsValue(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(0));
    }
  }),
  Int64(new SimpleValueHandler<Long>() {
    @NotNull
    @Override
    public Result<Long> read(@NotNull DxfGroup group, @NotNull Map<String, Object> tempData) {
      checkCode(group, (short) 160);
      return Result.finished(new SignedLongDsValue(group.int64Value()));
    }
    
    @NotNull
    @Override
    public DsValue<Long> read(@NotNull byte[] data) {
      if (data.length < 8) throw new AcRuntimeException("err!DsInvalidValue");
      
      // Only the first eight bytes are read, little-endian; longer arrays are accepted.
      return new SignedLongDsValue(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get(0));
    }
  }),
  UInt8(new SimpleValueHandler<Byte>() {
    @NotNull
    @Override
    public Result<Byte> read(@NotNull DxfGroup group, @NotNull Map<String, Object> tempData) {
      checkCode(group, (short) 282);
      // The narrowing matches Int8, so 200 is kept as the Java byte -56 and the unsigned meaning
      // rests with UnsignedByteDsValue.
      return Result.finished(new UnsignedByteDsValue((byte) group.int16Value()));
    }
    
    @NotNull
    @Override
    public DsValue<Byte> read(@NotNull byte[] data) {
      if (data.length == 0) throw new AcRuntimeException("err!DsInvalidValue");
      
      return new UnsignedByteDsValue(data[0]);
    }
  }),
  UInt16(new SimpleValueHandler<Short>() {
    @NotNull
    @Override
    public Result<Short> read(@NotNull DxfGroup group, @NotNull Map<String, Object> tempData) {
      checkCode(group, (short) 71);
      return Result.finished(new UnsignedShortDsValue(group.int16Value()));
    }
    
    @NotNull
    @Override
    public DsValue<Short> read(@NotNull byte[] data) {
      if (data.length < 2) throw new AcRuntimeException("err!DsInvalidValue");
      
      return new UnsignedShortDsValue(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(0));
    }
  }),
  UInt32(new SimpleValueHandler<Integer>() {
    @NotNull
    @Override
    public Result<Integer> read(@NotNull DxfGroup group, @NotNull Map<String, Object> tempData) {
      checkCode(group, (short) 93);
      return Result.finished(new UnsignedIntDsValue(group.int32Value()));
    }
    
    @NotNull
    @Override
    public DsValue<Integer> read(@NotNull byte[] data) {
      if (data.length < 4) throw new AcRuntimeException("err!DsInvalidValue");
      
      // The unsigned value lives in a signed int, so the bytes FF FF FF FF give -1 here.
      return new UnsignedIntDsValue(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(0));
    }
  }),
  UInt64(new SimpleValueHandler<Long>() {
    @NotNull
    @Override
    public Result<Long> read(@NotNull DxfGroup group, @NotNull Map<String, Object> tempData) {
      checkCode(group, (short) 320);
      return Result.finished(new UnsignedLongDsValue(group.int64Value()));
    }
    
    @NotNull
    @Override
    public DsValue<Long> read(@NotNull byte[] data) {
      if (data.length < 8) throw new AcRuntimeException("err!DsInvalidValue");
      
      return new UnsignedLongDsValue(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get(0));
    }
  }),
  Float32(new SimpleValueHandler<Float>() {
    @NotNull
    @Override
    public Result<Float> read(@NotNull DxfGroup group, @NotNull Map<String, Object> tempData) {
      checkCode(group, (short) 41);
      // The DXF double is narrowed to float, so precision beyond float range or digits is lost.
      return Result.finished(new FloatDsValue((float) group.doubleValue()));
    }
    
    @NotNull
    @Override
    public DsValue<Float> read(@NotNull byte[] data) {
      if (data.length < 4) throw new AcRuntimeException("err!DsInvalidValue");
      
      return new FloatDsValue(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(0));
    }
  }),
  Float64(new SimpleValueHandler<Double>() {
    @NotNull
    @Override
    public Result<Double> read(@NotNull DxfGroup group, @NotNull Map<String, Object> tempData) {
      checkCode(group, (short) 40);
      return Result.finished(new DoubleDsValue(group.doubleValue()));
    }
    
    @NotNull
    @Override
    public DsValue<Double> read(@NotNull byte[] data) {
      if (data.length < 8) throw new AcRuntimeException("err!DsInvalidValue");
      
      return new DoubleDsValue(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get(0));
    }
  }),
  String(new SimpleValueHandler<java.lang.String>() {
    @NotNull
    @SuppressWarnings("unchecked")
    @Override
    public Result<java.lang.String> read(@NotNull DxfGroup group, @NotNull Map<String, Object> tempData) {
      // A long string arrives as any number of code 3 chunks followed by one closing code 2 group,
      // and any other code throws.
      checkCode(group, (short) 2, (short) 3);
      
      // The builder lives in tempData between calls, because each call sees only one group.
      StringBuilder s = (StringBuilder) tempData.get(Constants.STRING_BUILDER);
      if (group.getCode() == 3) {
        if (s == null) {
          s = new StringBuilder();
          tempData.put(Constants.STRING_BUILDER, s);
        }
        s.append(group.getContentAsString());
        // Returning unfinished tells the caller that more groups belong to this value.
        return Result.unfinished();
      } else {
        java.lang.String result;
        // The groups 3 "ab", 3 "cd" and then 2 "ef" give "abcdef", while a lone code 2 group uses
        // its content directly.
        if (s != null) {
          s.append(group.getContentAsString());
          result = s.toString();
        } else {
          result = group.getContentAsString();
        }
        return Result.finished(new StringDsValue(result));
      }
    }
    
    @NotNull
    @Override
    public DsValue<java.lang.String> read(@NotNull byte[] data) {
      try {
        // The byte form is decoded as ascii.
        return new StringDsValue(new java.lang.String(data, "ascii"));
      } catch (UnsupportedEncodingException e) {
        Debug.error(e);
        return new StringDsValue("");
      }
    }
  }),
  /**
   * Stream and ByteArray differ only in the DsValue class that createValue builds; the shared base
   * class does the reading.
   */
  Stream(new AbstractBasicByteArrayValueHandler() {
    @Override
    protected DsValue<byte[]> createValue(byte[] data) {
      return new StreamDsValue(data);
    }
  }),
  ByteArray(new AbstractBasicByteArrayValueHandler() {
    @Override
    protected DsValue<byte[]> createValue(byte[] data) {
      return new ByteArrayDsValue(data);
    }
  });
  
  /**
   * This is null only for Invalid.
   */
  private final ValueHandler<?> valueHandler;
  
  @SuppressWarnings("TypeMayBeWeakened")
  DsValueType(ValueHandler<?> valueHandler) {
    this.valueHandler = valueHandler;
  }
  
  public boolean isValid() {
    return valueHandler != null;
  }
  
  public ValueHandler<?> getValueHandler() {
    return valueHandler;
  }
  
  
  /**
   * The argument is an ordinal, and PropertyDescription writes type.ordinal(), so reordering or
   * inserting constants changes what stored numbers mean.
   */
  @NotNull
  public static DsValueType fromInternal(int internal) {
    return Enums.getEnumFromOrdinal(VALUES, internal, Invalid);
  }
  
  
  /**
   * Throws an exception if the code is not as expected
   * @param group current group
   * @param allowed allowed group codes
   */
  static void checkCode(@NotNull DxfGroup group, short... allowed) {
    // The codes in allowed are tested one by one, and the method returns at the first match.
    short actual = group.getCode();
    for (short s : allowed) {
      if (s == actual) return;
    }
    // The code that was actually found is passed along with the message key.
    throw new AcRuntimeException("err!UnexpectedGroup", actual);
  }
  
  /**
   * The array is cached because values() builds a new copy on each call.
   */
  private static final DsValueType[] VALUES = values();
  
  /**
   * This group code carries the type ordinal; PropertyDescription writes it and reads it back.
   */
  public static final short TYPE_GROUP = 280;
  
  private static class Constants {
    /**
     * This is the tempData key under which the String handler keeps its partial builder.
     */
    static final java.lang.String STRING_BUILDER = "STRING_BUILDER";
  }
  
  
}
