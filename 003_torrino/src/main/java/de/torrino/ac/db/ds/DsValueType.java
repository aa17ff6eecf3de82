/*
 * Enumerates the value types a DS value can have and attaches to each constant except Invalid a
 * handler that builds the matching DsValue, either from a parsed DxfGroup or from a raw byte
 * array. The group path first verifies the group code with checkCode and then converts the group
 * content. The byte path checks a minimum length and decodes the leading bytes little-endian. The
 * String handler spans several groups by keeping a StringBuilder in the caller's helper map
 * between calls. The ordinal is the stored form of a type: PropertyDescription writes it under
 * group 280 and reads it back through fromInternal, so the constant order must not change.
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
 * The value types of DS data values.
 */
public enum DsValueType {
  // ****************************************************************************
  // values
  // ****************************************************************************
  Invalid(null),
  Boolean(new SimpleValueHandler<Boolean>() {
    @Override
    @NotNull
    public ValueHandler.Result<Boolean> read(@NotNull DxfGroup group, @NotNull Map<String, Object> helperMap) {
      // Only code 291 is accepted; any other code throws from checkCode before the group content
      // is touched.
      checkCode(group, (short) 291);
      return ValueHandler.Result.finished(new BooleanDsValue(group.booleanValue()));
    }

    @NotNull
    @Override
    public DsValue<Boolean> read(@NotNull byte[] bytes) {
      // An empty array has no first byte to test, so it is rejected with an error instead of
      // failing on the index.
      if (bytes.length == 0)
        throw new AcRuntimeException("err!DsInvalidValue");

      // Any nonzero first byte, e.g. 0x02, gives true; bytes after the first are ignored.
      return new BooleanDsValue(bytes[0] != 0);
    }
  }),
  Keyword(new SimpleValueHandler<String>() {
    @Override
    @NotNull
    public ValueHandler.Result<String> read(@NotNull DxfGroup group, @NotNull Map<String, Object> helperMap) {
      // Reading checks the same constant that KeywordDsValue uses when writing, so both directions
      // agree on the code.
      checkCode(group, KeywordDsValue.GROUP_CODE);
      return ValueHandler.Result.finished(new KeywordDsValue(group.getContentAsString()));
    }

    @NotNull
    @Override
    public DsValue<String> read(@NotNull byte[] bytes) {
      try {
        // There is no length check here: an empty array simply yields an empty keyword.
        return new KeywordDsValue(new String(bytes, "ascii"));
      } catch (UnsupportedEncodingException e) {
        // If the charset name is rejected, the error is logged and an empty keyword is returned
        // instead of the exception reaching the caller.
        Debug.error(e);
        return new KeywordDsValue("");
      }
    }
  }),
  Int8(new SimpleValueHandler<Byte>() {
    @Override
    @NotNull
    public ValueHandler.Result<Byte> read(@NotNull DxfGroup group, @NotNull Map<String, Object> helperMap) {
      checkCode(group, SignedByteDsValue.GROUP_CODE);
      // The group's 16-bit value is narrowed to a byte and keeps only the low 8 bits, so 300
      // becomes 44 and 200 becomes -56.
      return ValueHandler.Result.finished(new SignedByteDsValue((byte) group.int16Value()));
    }

    @NotNull
    @Override
    public DsValue<Byte> read(@NotNull byte[] bytes) {
      if (bytes.length == 0)
        throw new AcRuntimeException("err!DsInvalidValue");

      return new SignedByteDsValue(bytes[0]);
    }
  }),
  Int16(new SimpleValueHandler<Short>() {
    @Override
    @NotNull
    public ValueHandler.Result<Short> read(@NotNull DxfGroup group, @NotNull Map<String, Object> helperMap) {
      checkCode(group, SignedShortDsValue.GROUP_CODE);
      return ValueHandler.Result.finished(new SignedShortDsValue(group.int16Value()));
    }

    @NotNull
    @Override
    public DsValue<Short> read(@NotNull byte[] bytes) {
      // Two bytes are needed; a longer array is accepted, and only its first two bytes are
      // decoded.
      if (bytes.length < 2)
        throw new AcRuntimeException("err!DsInvalidValue");

      // Little-endian order means bytes {0x34, 0x12} give 0x1234 = 4660, and {0xFF, 0xFF} give -1.
      return new SignedShortDsValue(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(0));
    }
  }),
  Int32(new SimpleValueHandler<Integer>() {
    @Override
    @NotNull
    public ValueHandler.Result<Integer> read(@NotNull DxfGroup group, @NotNull Map<String, Object> helperMap) {
      checkCode(group, SignedIntDsValue.GROUP_CODE);
      return ValueHandler.Result.finished(new SignedIntDsValue(group.int32Value()));
    }

    @NotNull
    @Override
    public DsValue<Integer> read(@NotNull byte[] bytes) {
      // At least four bytes are needed; the Int64, unsigned and float readers below follow the
      // same pattern of a minimum length plus little-endian decoding of the leading bytes.
      if (bytes.length < 4)
        throw new AcRuntimeException("err!DsInvalidValue");

      return new SignedIntDsValue(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(0));
    }
  }),
  Int64(new SimpleValueHandler<Long>() {
    @Override
    @NotNull
    public ValueHandler.Result<Long> read(@NotNull DxfGroup group, @NotNull Map<String, Object> helperMap) {
      checkCode(group, SignedLongDsValue.GROUP_CODE);
      return ValueHandler.Result.finished(new SignedLongDsValue(group.int64Value()));
    }

    @NotNull
    @Override
    public DsValue<Long> read(@NotNull byte[] bytes) {
      if (bytes.length < 8)
        throw new AcRuntimeException("err!DsInvalidValue");

      return new SignedLongDsValue(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get(0));
    }
  }),
  UInt8(new SimpleValueHandler<Byte>() {
    @Override
    @NotNull
    public ValueHandler.Result<Byte> read(@NotNull DxfGroup group, @NotNull Map<String, Object> helperMap) {
      checkCode(group, (short) 282);
      // This uses the same narrowing as Int8: 255 arrives as the signed byte -1, and
      // UnsignedByteDsValue receives that bit pattern.
      return ValueHandler.Result.finished(new UnsignedByteDsValue((byte) group.int16Value()));
    }

    @NotNull
    @Override
    public DsValue<Byte> read(@NotNull byte[] bytes) {
      if (bytes.length == 0)
        throw new AcRuntimeException("err!DsInvalidValue");

      return new UnsignedByteDsValue(bytes[0]);
    }
  }),
  UInt16(new SimpleValueHandler<Short>() {
    @Override
    @NotNull
    public ValueHandler.Result<Short> read(@NotNull DxfGroup group, @NotNull Map<String, Object> helperMap) {
      checkCode(group, (short) 71);
      return ValueHandler.Result.finished(new UnsignedShortDsValue(group.int16Value()));
    }

    @NotNull
    @Override
    public DsValue<Short> read(@NotNull byte[] bytes) {
      if (bytes.length < 2)
        throw new AcRuntimeException("err!DsInvalidValue");

      // The short is passed on as read, so bytes {0xFF, 0xFF} reach UnsignedShortDsValue as the
      // raw bit pattern -1.
      return new UnsignedShortDsValue(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(0));
    }
  }),
  UInt32(new SimpleValueHandler<Integer>() {
    @Override
    @NotNull
    public ValueHandler.Result<Integer> read(@NotNull DxfGroup group, @NotNull Map<String, Object> helperMap) {
      checkCode(group, (short) 93);
      return ValueHandler.Result.finished(new UnsignedIntDsValue(group.int32Value()));
    }

    @NotNull
    @Override
    public DsValue<Integer> read(@NotNull byte[] bytes) {
      if (bytes.length < 4)
        throw new AcRuntimeException("err!DsInvalidValue");

      return new UnsignedIntDsValue(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(0));
    }
  }),
  UInt64(new SimpleValueHandler<Long>() {
    @Override
    @NotNull
    public ValueHandler.Result<Long> read(@NotNull DxfGroup group, @NotNull Map<String, Object> helperMap) {
      checkCode(group, (short) 320);
      return ValueHandler.Result.finished(new UnsignedLongDsValue(group.int64Value()));
    }

    @NotNull
    @Override
    public DsValue<Long> read(@NotNull byte[] bytes) {
      if (bytes.length < 8)
        throw new AcRuntimeException("err!DsInvalidValue");

      return new UnsignedLongDsValue(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get(0));
    }
  }),
  Float32(new SimpleValueHandler<Float>() {
    @Override
    @NotNull
    public ValueHandler.Result<Float> read(@NotNull DxfGroup group, @NotNull Map<String, Object> helperMap) {
      checkCode(group, FloatDsValue.GROUP_CODE);
      // The group's double is narrowed to float, so 0.1 is stored as the nearest float, about
      // 0.100000001.
      return ValueHandler.Result.finished(new FloatDsValue((float) group.doubleValue()));
    }

    @NotNull
    @Override
    public DsValue<Float> read(@NotNull byte[] bytes) {
      if (bytes.length < 4)
        throw new AcRuntimeException("err!DsInvalidValue");

      return new FloatDsValue(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(0));
    }
  }),
  Float64(new SimpleValueHandler<Double>() {
    @Override
    @NotNull
    public ValueHandler.Result<Double> read(@NotNull DxfGroup group, @NotNull Map<String, Object> helperMap) {
      // Float64 reads code 40, while Float32 reads FloatDsValue.GROUP_CODE, so the two types
      // cannot be confused on input.
      checkCode(group, (short) 40);
      return ValueHandler.Result.finished(new DoubleDsValue(group.doubleValue()));
    }

    @NotNull
    @Override
    public DsValue<Double> read(@NotNull byte[] bytes) {
      if (bytes.length < 8)
        throw new AcRuntimeException("err!DsInvalidValue");

      return new DoubleDsValue(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get(0));
    }
  }),
  String(new SimpleValueHandler<java.lang.String>() {
    @Override
    @NotNull
    public ValueHandler.Result<java.lang.String> read(@NotNull DxfGroup group, @NotNull Map<String, Object> helperMap) {
      // Both codes are accepted: code 3 carries a partial chunk, and code 2 carries the last or
      // only part.
      checkCode(group, (short) 2, (short) 3);
      // The builder lives in the helper map so that chunks survive between calls, which means the
      // caller must pass the same map for every group of one value.
      StringBuilder buffer = (StringBuilder) helperMap.get(Constants.STRING_BUILDER);

      // group 3 holds a partial string which is continued by further groups
      if (group.getCode() == 3) {
        if (buffer == null) {
          // The builder is created lazily on the first chunk, so a lone code-2 group never
          // allocates one.
          buffer = new StringBuilder();
          helperMap.put(Constants.STRING_BUILDER, buffer);
        }

        buffer.append(group.getContentAsString());
        // An unfinished result tells the caller that more groups belong to this value.
        return ValueHandler.Result.unfinished();

      } else {
        String content;

        if (buffer != null) {
          // Removing the key ends this value, so the next string starts fresh; for example, groups
          // 3 "ab", 3 "cd", 2 "ef" give two unfinished results and then "abcdef".
          helperMap.remove(Constants.STRING_BUILDER);
          buffer.append(group.getContentAsString());
          content = buffer.toString();
        } else {
          content = group.getContentAsString();
        }

        return ValueHandler.Result.finished(new StringDsValue(content));
      }
    }

    @NotNull
    @Override
    public DsValue<java.lang.String> read(@NotNull byte[] bytes) {
      try {
        // As with Keyword, an empty array gives an empty string, and a rejected charset name gives
        // an empty value after logging.
        return new StringDsValue(new String(bytes, "ascii"));
      } catch (UnsupportedEncodingException e) {
        Debug.error(e);
        return new StringDsValue("");
      }
    }
  }),
  /**
   * Stream and ByteArray share the byte array handler base and differ only in which value class
   * createValue builds.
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

  // ****************************************************************************
  // fields
  // ****************************************************************************

  private final ValueHandler<?> valueHandler;
  /**
   * Because values() returns a new array on every call, one copy is cached here for fromInternal.
   */
  private static final DsValueType[] VALUES = values();

  // ****************************************************************************
  // constructor
  // ****************************************************************************

  /**
   * Creates the type.
   *
   * @param valueHandler the handler to use
   */
  DsValueType(ValueHandler<?> valueHandler) {
    // Invalid passes null here, and that null is what isValid tests and what getValueHandler hands
    // out.
    this.valueHandler = valueHandler;
  }

  // ****************************************************************************
  // methods
  // ****************************************************************************

  /**
   * Checks, if this value type is valid.
   *
   * @return <code>true</code> for all other than {@link #Invalid}; <code>false</code> for {@link #Invalid}.
   */
  public boolean isValid() {
    return valueHandler != null;
  }

  /**
   * Returns the value handler that is responsible for creating values of this type.
   *
   * @return the value handler; may be <code>null</code>
   */
  public ValueHandler<?> getValueHandler() {
    return valueHandler;
  }

  /**
   * Returns the enum from an internal representation.
   *
   * @param valueType the internal representation (the ordinal)
   * @return the value type, {@link #Invalid} for unknown values
   */
  @NotNull
  public static DsValueType fromInternal(int valueType) {
    // Invalid is ordinal 0 and is also passed as the fallback, so a stored 0 reads back the same
    // as a number with no matching constant.
    return Enums.getEnumFromOrdinal(VALUES, valueType, Invalid);
  }

  // ****************************************************************************
  // helper methods
  // ****************************************************************************

  /**
   * Checks if the group code is what we expect.
   *
   * @param group         the group to check
   * @param expectedCodes the expected codes
   */
  static void checkCode(@NotNull DxfGroup group, short... expectedCodes) {
    // Varargs lets one call accept several codes, as the String handler does with 2 and 3; an
    // empty list matches nothing and always throws.
    short actualCode = group.getCode();
    for (short expectedCode : expectedCodes) {
      if (expectedCode == actualCode)
        return;
    }
    // The actual code is carried in the error so that the offending group can be identified.
    throw new AcRuntimeException("err!UnexpectedGroup", actualCode);
  }

  // ****************************************************************************
  // helper classes
  // ****************************************************************************

  /**
   * Holds the various helper map keys
   */
  private static class Constants {
    /**
     * Helper map key to hold the local string builder
     */
    static final String STRING_BUILDER = "STRING_BUILDER";
  }

  // ****************************************************************************
  // constants
  // ****************************************************************************

  /**
   * The group code for the type group.
   */
  public static final short TYPE_GROUP = 280;
}
