package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.Handle;
import de.torrino.util.debug.Debug;

/**
 * A group, i.e. a group code together with its value.
 */

public abstract class GroupValue
{
    /**
     * A visitor for formatting the values in a short form.
     */
    public static final Converter<String, GroupValue> SHORT_FORMATTER = new CompactFormatter();
    /**
     * A visitor for formatting the values as
     * <pre>
     * group number
     * value
     * </pre>
     */
    public static final Converter<String, GroupValue> VERBOSE_FORMATTER = new VerboseFormatter();

    //*****************************************************************************************
    // GroupType
    //*****************************************************************************************

    public static final GroupType COMMENT_TYPE = new CommentType("COMMENT");
    /**
     * Codes with no mapping resolve here; its type code 0 matches no case in create or Int16Value,
     * so such codes are rejected there.
     */
    public static final GroupType UNKNOWN_TYPE = new UnknownType("UNKNOWN");
    public static final GroupType STRING_TYPE = new StringType("STRING");
    /**
     * Handles share StringType behaviour; asLong tells them apart by comparing against this exact
     * instance, so it must stay a distinct object.
     */
    public static final GroupType HANDLE_TYPE = new StringType("HANDLE");
    public static final GroupType LINETYPE_TYPE = new StringType("LTYPE");
    /**
     * Deprecated but still constructed; nothing in the code table refers to it.
     */
    @Deprecated
    public static final GroupType ENTITY_TYPE = new EntityType("ENTITY");
    /**
     * Code 0 maps here, so keyword strings are read with readString rather than readText.
     */
    public static final GroupType KEYWORD_TYPE = new EntityType("KEYWORD");
    public static final GroupType CLASS_TYPE = new StringType("CLASS");

    /**
     * Type codes are fixed per class: 3 INT16, 4 FLOAT, 5 BYTEARR, 6 INT32, 7 INT64, 8 BOOLEAN, 9
     * INT8; the switches below depend on these numbers.
     */
    public static final GroupType INT16_TYPE = new Int16Type("INT16");
    public static final GroupType FLOAT_TYPE = new FloatType("FLOAT");
    public static final GroupType XVAL_TYPE = new FloatType("XVAL");
    public static final GroupType YVAL_TYPE = new FloatType("YVAL");
    public static final GroupType ZVAL_TYPE = new FloatType("ZVAL");
    public static final GroupType BYTEARR_TYPE = new ByteArrayType("BYTEARR");
    public static final GroupType INT8_TYPE = new Int8Type("INT8");
    public static final GroupType INT32_TYPE = new Int32Type("INT32");
    public static final GroupType INT64_TYPE = new Int64Type("INT64");
    public static final GroupType BOOLEAN_TYPE = new BooleanType("BOOLEAN");


    /**
     * Kept as a short; equals and hashCode both compare it before the value.
     */
    private final short groupCode;

    /** The <code>GroupType</code>s for the value inside a DXF file, by group code */
    public static final GroupType[] TYPES_BY_CODE =
        {
            KEYWORD_TYPE, STRING_TYPE, STRING_TYPE, STRING_TYPE,    //   0-  3
            STRING_TYPE,  STRING_TYPE, STRING_TYPE, STRING_TYPE,    //   4-  7
            STRING_TYPE,  STRING_TYPE, XVAL_TYPE,   XVAL_TYPE,      //   8- 11
            XVAL_TYPE,    XVAL_TYPE,   XVAL_TYPE,   XVAL_TYPE,      //  12- 15
            XVAL_TYPE,    XVAL_TYPE,   XVAL_TYPE,   XVAL_TYPE,      //  16- 19
            YVAL_TYPE,    YVAL_TYPE,   YVAL_TYPE,   YVAL_TYPE,      //  20- 23
            YVAL_TYPE,    YVAL_TYPE,   YVAL_TYPE,   YVAL_TYPE,      //  24- 27
            YVAL_TYPE,    YVAL_TYPE,   ZVAL_TYPE,   ZVAL_TYPE,      //  28- 31
            ZVAL_TYPE,    ZVAL_TYPE,   ZVAL_TYPE,   ZVAL_TYPE,      //  32- 35
            ZVAL_TYPE,    ZVAL_TYPE,   ZVAL_TYPE,   ZVAL_TYPE,      //  36- 39
            FLOAT_TYPE,   FLOAT_TYPE,  FLOAT_TYPE,  FLOAT_TYPE,     //  40- 43
            FLOAT_TYPE,   FLOAT_TYPE,  FLOAT_TYPE,  FLOAT_TYPE,     //  44- 47
            FLOAT_TYPE,   FLOAT_TYPE,  FLOAT_TYPE,  FLOAT_TYPE,     //  48- 51
            FLOAT_TYPE,   FLOAT_TYPE,  FLOAT_TYPE,  FLOAT_TYPE,     //  52- 55
            FLOAT_TYPE,   FLOAT_TYPE,  FLOAT_TYPE,  FLOAT_TYPE,     //  56- 59
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     //  60- 63
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     //  64- 67
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     //  68- 71
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     //  72- 75
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     //  76- 79
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   //  80- 83
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   //  84- 87
            UNKNOWN_TYPE, UNKNOWN_TYPE,INT32_TYPE,  INT32_TYPE,     //  88- 91
            INT32_TYPE,   INT32_TYPE,  INT32_TYPE,  INT32_TYPE,     //  92- 95
            INT32_TYPE,   INT32_TYPE,  INT32_TYPE,  INT32_TYPE,     //  96- 99

            //=======================================================>
            CLASS_TYPE,   STRING_TYPE, STRING_TYPE, STRING_TYPE,    // 100-103
            STRING_TYPE,  STRING_TYPE, STRING_TYPE, STRING_TYPE,    // 104-107
            STRING_TYPE,  STRING_TYPE, XVAL_TYPE,   XVAL_TYPE,      // 108-111
            XVAL_TYPE,    XVAL_TYPE,   XVAL_TYPE,   XVAL_TYPE,      // 112-115
            XVAL_TYPE,    XVAL_TYPE,   XVAL_TYPE,   XVAL_TYPE,      // 116-119
            YVAL_TYPE,    YVAL_TYPE,   YVAL_TYPE,   YVAL_TYPE,      // 120-123
            YVAL_TYPE,    YVAL_TYPE,   YVAL_TYPE,   YVAL_TYPE,      // 124-127
            YVAL_TYPE,    YVAL_TYPE,   ZVAL_TYPE,   ZVAL_TYPE,      // 128-131
            ZVAL_TYPE,    ZVAL_TYPE,   ZVAL_TYPE,   ZVAL_TYPE,      // 132-135
            ZVAL_TYPE,    ZVAL_TYPE,   ZVAL_TYPE,   ZVAL_TYPE,      // 136-139
            FLOAT_TYPE,   FLOAT_TYPE,  FLOAT_TYPE,  FLOAT_TYPE,     // 140-143
            FLOAT_TYPE,   FLOAT_TYPE,  FLOAT_TYPE,  FLOAT_TYPE,     // 144-147
            FLOAT_TYPE,   FLOAT_TYPE,  UNKNOWN_TYPE,UNKNOWN_TYPE,   // 148-151
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 152-155
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 156-159
            INT64_TYPE,   INT64_TYPE,  INT64_TYPE,  INT64_TYPE,     // 160-163
            INT64_TYPE,   INT64_TYPE,  INT64_TYPE,  INT64_TYPE,     // 164-167
            INT64_TYPE,   INT64_TYPE,  INT16_TYPE,  INT16_TYPE,     // 168-171
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     // 172-175
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     // 176-179
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 180-183
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 184-187
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 188-191
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 192-195
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 196-199
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 200-203
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 204-207
            UNKNOWN_TYPE, UNKNOWN_TYPE,XVAL_TYPE,   XVAL_TYPE,      // 208-211
            XVAL_TYPE,    XVAL_TYPE,   XVAL_TYPE,   XVAL_TYPE,      // 212-215
            XVAL_TYPE,    XVAL_TYPE,   XVAL_TYPE,   XVAL_TYPE,      // 216-219
            YVAL_TYPE,    YVAL_TYPE,   YVAL_TYPE,   YVAL_TYPE,      // 220-223
            YVAL_TYPE,    YVAL_TYPE,   YVAL_TYPE,   YVAL_TYPE,      // 224-227
            YVAL_TYPE,    YVAL_TYPE,   ZVAL_TYPE,   ZVAL_TYPE,      // 228-231
            ZVAL_TYPE,    ZVAL_TYPE,   ZVAL_TYPE,   ZVAL_TYPE,      // 232-235
            ZVAL_TYPE,    ZVAL_TYPE,   ZVAL_TYPE,   ZVAL_TYPE,      // 236-239
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 240-243
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 244-247
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 248-251
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 252-255
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 256-259
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 260-263
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 264-267
            UNKNOWN_TYPE, UNKNOWN_TYPE,INT16_TYPE,  INT16_TYPE,     // 268-271
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     // 272-275
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     // 276-279
            INT8_TYPE,    INT8_TYPE,   INT8_TYPE,   INT8_TYPE,      // 280-283
            INT8_TYPE,    INT8_TYPE,   INT8_TYPE,   INT8_TYPE,      // 284-287
            INT8_TYPE,    INT8_TYPE,   BOOLEAN_TYPE,BOOLEAN_TYPE,   // 288-291
            BOOLEAN_TYPE, BOOLEAN_TYPE,BOOLEAN_TYPE,BOOLEAN_TYPE,   // 292-295
            BOOLEAN_TYPE, BOOLEAN_TYPE,BOOLEAN_TYPE,BOOLEAN_TYPE,   // 296-299
            STRING_TYPE,  STRING_TYPE, STRING_TYPE, STRING_TYPE,    // 300-303
            STRING_TYPE,  STRING_TYPE, STRING_TYPE, STRING_TYPE,    // 304-307
            STRING_TYPE,  STRING_TYPE, BYTEARR_TYPE,BYTEARR_TYPE,   // 308-311
            BYTEARR_TYPE, BYTEARR_TYPE,BYTEARR_TYPE,BYTEARR_TYPE,   // 312-315
            BYTEARR_TYPE, BYTEARR_TYPE,BYTEARR_TYPE,BYTEARR_TYPE,   // 316-319
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 320-323
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 324-327
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 328-331
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 332-335
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 336-339
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 340-343
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 344-347
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 348-351
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 352-355
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 356-359
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 360-363
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 364-367
            HANDLE_TYPE,  HANDLE_TYPE, INT16_TYPE,  INT16_TYPE,     // 368-371
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     // 372-375
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     // 376-379
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     // 380-383
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     // 384-387
            INT16_TYPE,   INT16_TYPE,  HANDLE_TYPE, HANDLE_TYPE,    // 388-391
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 392-395
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 396-399
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     // 400-403
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     // 404-407
            INT16_TYPE,   INT16_TYPE,  STRING_TYPE, STRING_TYPE,    // 408-411
            STRING_TYPE,  STRING_TYPE, STRING_TYPE, STRING_TYPE,    // 412-415
            STRING_TYPE,  STRING_TYPE, STRING_TYPE, STRING_TYPE,    // 416-419
            INT32_TYPE,   INT32_TYPE,  INT32_TYPE,  INT32_TYPE,     // 420-423
            INT32_TYPE,   INT32_TYPE,  INT32_TYPE,  INT32_TYPE,     // 424-427
            INT32_TYPE,   INT32_TYPE,  STRING_TYPE, STRING_TYPE,    // 428-431
            STRING_TYPE,  STRING_TYPE, STRING_TYPE, STRING_TYPE,    // 432-435
            STRING_TYPE,  STRING_TYPE, STRING_TYPE, STRING_TYPE,    // 436-439
            INT32_TYPE,   INT32_TYPE,  INT32_TYPE,  INT32_TYPE,     // 440-443
            INT32_TYPE,   INT32_TYPE,  INT32_TYPE,  INT32_TYPE,     // 444-447
            INT32_TYPE,   INT32_TYPE,  INT32_TYPE,  INT32_TYPE,     // 448-451
            INT32_TYPE,   INT32_TYPE,  INT32_TYPE,  INT32_TYPE,     // 452-455
            INT32_TYPE,   INT32_TYPE,  INT32_TYPE,  INT32_TYPE,     // 456-459
            FLOAT_TYPE,   FLOAT_TYPE,  FLOAT_TYPE,  FLOAT_TYPE,     // 460-463
            FLOAT_TYPE,   FLOAT_TYPE,  FLOAT_TYPE,  FLOAT_TYPE,     // 464-467
            FLOAT_TYPE,   FLOAT_TYPE,  STRING_TYPE, STRING_TYPE,    // 468-471
            STRING_TYPE,  STRING_TYPE, STRING_TYPE, STRING_TYPE,    // 472-475
            STRING_TYPE,  STRING_TYPE, STRING_TYPE, STRING_TYPE,    // 476-479
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 480-483
            HANDLE_TYPE,  HANDLE_TYPE, HANDLE_TYPE, HANDLE_TYPE,    // 484-487
            HANDLE_TYPE,  HANDLE_TYPE                               // 488-489
        };

    /** The <code>GroupType</code>s of extended data, by group code starting at 1000 */
    public static final GroupType[] EXTENDED_TYPES =
        {
            STRING_TYPE,  STRING_TYPE, STRING_TYPE, STRING_TYPE,    // 1000-1003
            BYTEARR_TYPE, STRING_TYPE, STRING_TYPE, STRING_TYPE,    // 1004-1007
            STRING_TYPE,  STRING_TYPE, XVAL_TYPE,   XVAL_TYPE,      // 1008-1011
            XVAL_TYPE,    XVAL_TYPE,   XVAL_TYPE,   XVAL_TYPE,      // 1012-1015
            XVAL_TYPE,    XVAL_TYPE,   XVAL_TYPE,   XVAL_TYPE,      // 1016-1019
            YVAL_TYPE,    YVAL_TYPE,   YVAL_TYPE,   YVAL_TYPE,      // 1020-1023
            YVAL_TYPE,    YVAL_TYPE,   YVAL_TYPE,   YVAL_TYPE,      // 1024-1027
            YVAL_TYPE,    YVAL_TYPE,   ZVAL_TYPE,   ZVAL_TYPE,      // 1028-1031
            ZVAL_TYPE,    ZVAL_TYPE,   ZVAL_TYPE,   ZVAL_TYPE,      // 1032-1035
            ZVAL_TYPE,    ZVAL_TYPE,   ZVAL_TYPE,   ZVAL_TYPE,      // 1036-1039
            FLOAT_TYPE,   FLOAT_TYPE,  FLOAT_TYPE,  FLOAT_TYPE,     // 1040-1043
            FLOAT_TYPE,   FLOAT_TYPE,  FLOAT_TYPE,  FLOAT_TYPE,     // 1044-1047
            FLOAT_TYPE,   FLOAT_TYPE,  FLOAT_TYPE,  FLOAT_TYPE,     // 1048-1051
            FLOAT_TYPE,   FLOAT_TYPE,  FLOAT_TYPE,  FLOAT_TYPE,     // 1052-1055
            FLOAT_TYPE,   FLOAT_TYPE,  FLOAT_TYPE,  FLOAT_TYPE,     // 1056-1059
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     // 1060-1063
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT16_TYPE,     // 1064-1067
            INT16_TYPE,   INT16_TYPE,  INT16_TYPE,  INT32_TYPE,     // 1068-1071
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE,   // 1072-1075
            UNKNOWN_TYPE, UNKNOWN_TYPE,UNKNOWN_TYPE,UNKNOWN_TYPE};  // 1076-1079

    /**
     * Initalizes the group code.
     * @param groupCode the new group code
     */
    protected GroupValue(short groupCode)
    {
        // The code is not checked here; subclasses that need a particular type validate it after
        // this call.
        this.groupCode = groupCode;
    }

    /**
     * Returns the group code.
     * @return the group code
     */
    public short getGroupCode()
    {
        return groupCode;
    }

    /**
     * Returns the value.
     * @return the value
     * @see #getNonNullValue()
     */
    public abstract Object getValue();

    /**
     * Returns the non-null value.
     * @return the value
     * @throws IllegalArgumentException if {@link #getValue()} returns null.
     */
    public Object getNonNullValue()
    {
        // Subclasses may return null, as ObjectValue does when no handle is set.
        Object value = getValue();
        if (value == null)
            throw new IllegalArgumentException("Value from null!");
        return value;
    }

    /**
     * Returns the value as a <code>double</code>.
     * @return the <code>double</code> value
     * @throws IllegalArgumentException If value is null
     */
    public double asDouble()
    {
        // Unboxing cast: a value that is not a Double throws ClassCastException, and a Float or
        // Integer is not widened.
        return (Double) getNonNullValue();
    }

    /**
     * Returns the value as a <code>boolean</code>.
     * @return the <code>boolean</code> value
     * @throws IllegalArgumentException If value is null
     */
    public boolean asBoolean()
    {
        Object value = getNonNullValue();
        // BooleanElement values come back as Boolean; numeric values count as true when their int
        // value is nonzero, so 256 as a short gives true.
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();

        return ((Number) value).intValue() != 0;
    }

    /**
     * Returns the value as a signed <code>short</code>.
     * @return the <code>short</code> value
     * @throws IllegalArgumentException If value is null
     */
    public short asShort()
    {
        // The boxed value must be exactly a Short, otherwise ClassCastException.
        return (Short) getNonNullValue();
    }

    /**
     * Returns the value as an <code>int</code>.
     * @return the <code>int</code> value
     * @throws IllegalArgumentException If value is null
     */
    public int asInt()
    {
        return (Integer) getNonNullValue();
    }

    /**
     * Returns the value as a <code>long</code>.
     * For handle groups the value string is parsed as a handle.
     * @return the <code>long</code> value
     * @throws IllegalArgumentException If value is null
     */
    public long asLong()
    {
        // Handle groups store a string, so the text is parsed instead of unboxed. This compares by
        // identity, so it only matches codes mapped to HANDLE_TYPE itself.
        if (typeOf(groupCode) == HANDLE_TYPE)
            return Handle.parse(valueString());

        // Values that are not Long, such as Integer, fail with ClassCastException.
        return (Long) getNonNullValue();
    }

    /**
     * Returns the value as a <code>String</code>.
     * @return the <code>String</code> value
     * @throws IllegalArgumentException If value is null.
     */
    public String asString()
    {
        return valueString();
    }

    /**
     * Returns the value as a <code>byte[]</code>.
     * @return the <code>byte[]</code> value
     * @throws IllegalArgumentException If value is null.
     */
    public byte[] asBytes()
    {
        return ((ByteArrayValue) getNonNullValue()).getBytes();
    }

    /**
     * Returns the value as a String.
     * @return a String representation of the value
     */
    public String valueString()
    {
        // Null values throw IllegalArgumentException here, which also makes toString and both
        // formatters throw for them.
        return getNonNullValue().toString();
    }

    /**
     * Returns the type of this value.
     * @return the type of this value
     * @see #typeOf(short)
     */
    public GroupType getType()
    {
        return typeOf(groupCode);
    }

    /**
     * Returns the type of a group code.
     * @param groupCode the group code
     * @return the type of <code>groupCode</code>, or {@link #UNKNOWN_TYPE}
     */
    public static GroupType typeOf(final short groupCode)
    {
        // Negative codes skip every range and resolve to UNKNOWN_TYPE.
        if (groupCode >= 0)
        {
            // The table covers 0 to 489.
            if (groupCode < TYPES_BY_CODE.length)
                return TYPES_BY_CODE[groupCode];
            // Codes 490 to 998 fold onto the first hundred entries, so 510 resolves like 10, an X
            // value.
            if (groupCode < 999)
            {
                Debug.warn("Strange group number: " + groupCode);
                return TYPES_BY_CODE[groupCode % 100];
            }
            // 999 is the only code of the comment type.
            if (groupCode == 999)
                return COMMENT_TYPE;
            // Extended data covers 1000 to 1079; 1080 and above are unknown.
            if (groupCode < 1000 + EXTENDED_TYPES.length)
            {
                if (Debug.isTrace())
                    Debug.trace("EED: %0", groupCode);
                return EXTENDED_TYPES[groupCode - 1000];
            }
        }
        return UNKNOWN_TYPE;
    }

    /**
     * Passes this value to the given handler, according to its type.
     * @param cxt the local read context
     * @param handler the handler to call
     * @return the return value of the call to the handler
     */
    public boolean accept(ReadContext cxt, GroupHandler handler)
    {
        // Dispatches through the type of the group code, not through the runtime class of this
        // value.
        return getType().writeTo(this, cxt, handler);
    }

    /**
     * Writes this value to the sink in whatever form the subclass chooses.
     */
    public abstract void writeTo(GroupSink sink);

    /**
     * Returns an element with different group code, but the same value.
     * @param groupCode the new group code
     * @return either <code>this</code>, if the group code is the same;
     * or a new object with the same value, but a different group code
     */
    public abstract GroupValue withCode(short groupCode);

    @Override
    public String toString()
    {
        // Example output "10:1.5" for code 10 holding 1.5.
        return String.format("%d:%s", groupCode, valueString());
    }

    /**
     * Creates a new <code>GroupValue</code> based on the given <code>groupCode</code> and
     * the given value. Thus, one of the following classes is returned:
     * <code><ul>
     * <li>{@link BooleanElement}</li>
     * <li>{@link Int16Value}</li>
     * <li>{@link Int8Value}</li>
     * </ul></code>
     * @param groupCode the group code
     * @param value the value
     * @return a new <code>GroupValue</code> object corresponding with the given arguments
     * @pre {@link #typeOf(short) typeOf(groupCode)} is {@link #BOOLEAN_TYPE},
     * {@link #INT8_TYPE} or {@link #INT16_TYPE}.
     */
    public static GroupValue create(short groupCode, short value)
    {
        GroupType type = typeOf(groupCode);
        // Switches on the numeric type code, so the case labels must match the constants passed in
        // the type constructors.
        switch (type.getTypeCode())
        {
        // Any nonzero short becomes true.
        case 8: // BOOLEAN
            return new BooleanElement(groupCode, value != 0);

        case 3: // INT16
            return new Int16Value(groupCode, value);

        case 9: // INT8
            return new Int8Value(groupCode, value);

        default:
            // Any other type, including unknown codes, is rejected.
            throw new AcRuntimeException("err!GroupCode", groupCode, "INT8/INT16/BOOLEAN");
        }
    }

    @Override
    public boolean equals(Object o)
    {
        // Subclasses with equal code and equal value compare equal even when their classes differ.
        if (!(o instanceof GroupValue)) return false;

        GroupValue other = (GroupValue)o;

        if (groupCode != other.getGroupCode()) return false;

        Object v = getValue();
        // Two null values are equal.
        return v != null ? v.equals(other.getValue()) : other.getValue() == null;
    }

    @Override
    public final int hashCode()
    {
        Object v = getValue();

        // Example: code 10 with a null value hashes to 310.
        int result = groupCode;
        result = 31 * result + (v != null ? v.hashCode() : 0);
        return result;
    }
}
