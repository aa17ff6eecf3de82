package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcCodePage;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dxf.DedicatedDxfFileInputStream;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.generics.function.Function1;
import de.torrino.util.debug.Debug;

import java.util.List;

/**
 * Base class of DXF groups: a group code together with its content.
 */
public abstract class DxfGroup implements DxfGroupConstants {
    /**
     * getCode() + ":" + getContentAsString()
     */
    public static final Function1<String, DxfGroup> TO_COLON_STRING = (group -> String.format("%4d: %s", group.getCode(), group.getContentAsString()));
    /**
     * getCode() + "\n" + getContentAsString()
     */
    public static final Function1<String, DxfGroup> TO_2LINE_STRING = (group -> String.format("%3d\n%s", group.getCode(), group.getContentAsString()));

    /**
     * This is a comment (group code 999).
     */
    public static final GroupType COMMENT = new CommentGroupType("COMMENT");
    /**
     * This is an unknown group
     */
    public static final GroupType UNKNOWN = new UnknownGroupType("UNKNOWN");
    /**
     * This is simply a string.
     */
    public static final GroupType STRING = new StringGroupType("STRING");
    /**
     * This is simply a string that contains a hex digit (i.e. a handle)
     */
    public static final GroupType HANDLE = new StringGroupType("HANDLE");
    /**
     * This is simply a string that contains an LTYPE name
     */
    public static final GroupType LTYPE = new StringGroupType("LTYPE");
    /**
     * This is simply a keyword type (i.e. a type with a fix set of values).
     */
    @SuppressWarnings("unused")
    @Deprecated
    public static final GroupType ENTITY = new KeywordGroupType("ENTITY");
    /**
     * This is simply a keyword type (i.e. a type with a fix set of values).
     */
    public static final GroupType KEYWORD = new KeywordGroupType("KEYWORD");
    /**
     * This group type identifies a new class.
     */
    public static final GroupType CLASS = new StringGroupType("CLASS");
    /**
     * This is a 16-bit integer type (i.e. -32768..32767).
     */
    public static final GroupType INT16 = new Int16GroupType("INT16");
    /**
     * This is a floating point type.
     */
    public static final GroupType FLOAT = new FloatGroupType("FLOAT");
    /**
     * The X value of a "point".
     */
    public static final GroupType XVAL = new FloatGroupType("XVAL");
    /**
     * The Y value of a "point".
     */
    public static final GroupType YVAL = new FloatGroupType("YVAL");
    /**
     * The Z value of a "point".
     */
    public static final GroupType ZVAL = new FloatGroupType("ZVAL");
    /**
     * This is a ByteArray type.
     */
    public static final GroupType BYTEARR = new ByteArrayGroupType("BYTEARR");
    /**
     * This is a 8bit integer type (i.e. -128..127).
     */
    public static final GroupType INT8 = new Int8GroupType("INT8");
    /**
     * This is a 32bit integer type (i.e. -2147483648..2147483647).
     */
    public static final GroupType INT32 = new Int32GroupType("INT32");
    /**
     * This is a 64bit integer type.
     */
    public static final GroupType INT64 = new Int64GroupType("INT64");
    /**
     * The "boolean" type (encoded as a INT8 code).
     */
    public static final GroupType BOOLEAN = new BooleanGroupType("BOOLEAN");

    /**
     * The group code is fixed at construction; getRecodedGroup returns a new group instead of
     * changing it.
     */
    private final short code;

    /**
     * This maps a GroupCode to one of the supported types.
     */
    public static final GroupType[] TYPES_BY_CODE = {
            // 0 - 9
            KEYWORD, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING,
            // 10 - 39
            XVAL, XVAL, XVAL, XVAL, XVAL, XVAL, XVAL, XVAL, XVAL, XVAL,
            YVAL, YVAL, YVAL, YVAL, YVAL, YVAL, YVAL, YVAL, YVAL, YVAL,
            ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL,
            // 40 - 59
            FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT,
            FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT,
            // 60 - 79
            INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16,
            INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16,
            // 80 - 89
            UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN,
            // 90 - 99
            INT32, INT32, INT32, INT32, INT32, INT32, INT32, INT32, INT32, INT32,
            // 100 - 109
            CLASS, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING,
            // 110 - 139
            XVAL, XVAL, XVAL, XVAL, XVAL, XVAL, XVAL, XVAL, XVAL, XVAL,
            YVAL, YVAL, YVAL, YVAL, YVAL, YVAL, YVAL, YVAL, YVAL, YVAL,
            ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL,
            // 140 - 149
            FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT,
            // 150 - 159
            UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN,
            // 160 - 169
            INT64, INT64, INT64, INT64, INT64, INT64, INT64, INT64, INT64, INT64,
            // 170 - 179
            INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16,
            // 180 - 209
            UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN,
            UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN,
            UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN,
            // 210 - 239
            XVAL, XVAL, XVAL, XVAL, XVAL, XVAL, XVAL, XVAL, XVAL, XVAL,
            YVAL, YVAL, YVAL, YVAL, YVAL, YVAL, YVAL, YVAL, YVAL, YVAL,
            ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL, ZVAL,
            // 240 - 269
            UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN,
            UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN,
            UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN,
            // 270 - 279
            INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16,
            // 280 - 289
            INT8, INT8, INT8, INT8, INT8, INT8, INT8, INT8, INT8, INT8,
            // 290 - 299
            BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN,
            // 300 - 309
            STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING,
            // 310 - 319
            BYTEARR, BYTEARR, BYTEARR, BYTEARR, BYTEARR, BYTEARR, BYTEARR, BYTEARR, BYTEARR, BYTEARR,
            // 320 - 369
            HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE,
            HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE,
            HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE,
            HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE,
            HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE,
            // 370 - 389
            INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16,
            INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16,
            // 390 - 399
            HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE,
            // 400 - 409
            INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16, INT16,
            // 410 - 419
            STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING,
            // 420 - 429
            INT32, INT32, INT32, INT32, INT32, INT32, INT32, INT32, INT32, INT32,
            // 430 - 439
            STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING,
            // 440 - 459
            INT32, INT32, INT32, INT32, INT32, INT32, INT32, INT32, INT32, INT32,
            INT32, INT32, INT32, INT32, INT32, INT32, INT32, INT32, INT32, INT32,
            // 460 - 469
            FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT,
            // 470 - 479
            STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING,
            // 480 - 489
            HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE, HANDLE
    };

    /**
     * This maps extended entity data group codes (starting at 1000) to one of the supported types.
     */
    public static final GroupType[] EED_TYPES_BY_CODE = {
            // 1000 - 1009
            STRING, STRING, STRING, STRING,
            BYTEARR, STRING, STRING, STRING,
            STRING, STRING,
            // 1010 - 1039
            XVAL, XVAL, XVAL, XVAL, XVAL,
            XVAL, XVAL, XVAL, XVAL, XVAL,
            YVAL, YVAL, YVAL, YVAL, YVAL,
            YVAL, YVAL, YVAL, YVAL, YVAL,
            ZVAL, ZVAL, ZVAL, ZVAL, ZVAL,
            ZVAL, ZVAL, ZVAL, ZVAL, ZVAL,
            // 1040 - 1059
            FLOAT, FLOAT, FLOAT, FLOAT, FLOAT,
            FLOAT, FLOAT, FLOAT, FLOAT, FLOAT,
            FLOAT, FLOAT, FLOAT, FLOAT, FLOAT,
            FLOAT, FLOAT, FLOAT, FLOAT, FLOAT,
            // 1060 - 1070
            INT16, INT16, INT16, INT16, INT16,
            INT16, INT16, INT16, INT16, INT16,
            INT16,
            // 1071
            INT32,
            // 1072 - 1079
            UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN,
            UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN
    };


    /**
     * Subclasses supply the content; the code is not checked against the type tables here.
     */
    protected DxfGroup(final short code) {
        this.code = code;
    }

    /**
     * Returns the code of this group.
     *
     * @return the code
     */
    public short getCode() {
        return this.code;
    }

    /**
     * Returns the content as an object.
     *
     * @return the object, possibly <code>null</code>
     */
    @Nullable
    public abstract Object getContent();

    /**
     * Returns the content as a non-null object.
     *
     * @return the object.
     */
    @NotNull
    public Object getNonNullContent() {
        Object content = getContent();
        if (content == null) {
            // Callers rely on this to turn missing content into one consistent exception instead
            // of a NullPointerException at each cast site.
            throw new IllegalArgumentException("Value from null!");
        }
        return content;
    }

    /**
     * Returns the content as a double. If this group is not ({@link de.torrino.ac.db.groups.DxfGroup.GroupType#getGroupType()}==DOUBLE_TYPE),
     * or if it's content is <code>null</code>, then you'll get an exception.
     *
     * @return the content as a double
     */
    public double doubleValue() {
        // The content must be a Double, not just any Number. A group whose content is an Integer
        // throws ClassCastException here, and null content throws IllegalArgumentException.
        return (Double) getNonNullContent();
    }

    /**
     * Returns the content as a boolean.
     *
     * @return the contents value as a boolean
     */
    public boolean booleanValue() {
        Object val = getNonNullContent();
        if (val instanceof Boolean) {
            return (Boolean) val;
        }
        // Content that is not a Boolean must be a Number; zero is false and any other value is
        // true, so 0 gives false and 3 gives true.
        return ((Number) val).intValue() != 0;
    }

    /**
     * Returns the content as a short. If this group is not ({@link de.torrino.ac.db.groups.DxfGroup.GroupType#getGroupType()} == INT16_TYPE),
     * or if it's content is <code>null</code>, then you'll get an exception.
     *
     * @return the content as a short
     */
    public short int16Value() {
        // The content must be a boxed Short. Int8 groups are built from a short value, but only
        // the shown constructor call bears that out, so other types throw here.
        return (Short) getNonNullContent();
    }

    /**
     * Returns the content as an int. If this group is not ({@link de.torrino.ac.db.groups.DxfGroup.GroupType#getGroupType()} == INT32_TYPE),
     * or if it's content is <code>null</code>, then you'll get an exception.
     *
     * @return the content as an int
     */
    public int int32Value() {
        // The content must be an Integer; a Short or Long content throws ClassCastException
        // instead of being widened.
        return (Integer) getNonNullContent();
    }

    /**
     * Returns the content as a long. If this group is not ({@link de.torrino.ac.db.groups.DxfGroup.GroupType#getGroupType()} == INT64_TYPE),
     * or if it's content is <code>null</code>, then you'll get an exception.
     *
     * @return the content as a long
     */
    public long int64Value() {
        // This check has to come before the cast, because a HANDLE group holds its value as text
        // and casting that to Long would throw ClassCastException. The string is parsed as an
        // unsigned hex handle.
        if (type(code) == HANDLE) {
            // handle groups hold their value as a hex string
            return AcHandle.parseUnsignedLong(getContentAsString());
        }
        return (Long) getNonNullContent();
    }

    /**
     * Returns the content as a string.
     *
     * @return the contents as a string. If the content was <code>null</code>,
     * you'd get an exception.
     */
    @NotNull
    public String stringValue() {
        return getContentAsString();
    }

    /**
     * Returns a byte array.
     *
     * @return a byte array
     */
    @NotNull
    public byte[] byteArrayValue() {
        // This works only for groups whose content is the ByteArrayWrapper; any other content
        // throws ClassCastException.
        final DxfByteArrayGroup.ByteArrayWrapper wrapper = (DxfByteArrayGroup.ByteArrayWrapper) getNonNullContent();
        return wrapper.getWrappedArray();
    }

    /**
     * Returns the handle referenced by this group.
     *
     * @param drawing the underlying drawing
     * @return the handle, or <code>null</code> if there is no content or the handle is 0
     */
    @Nullable
    public AcHandle handleValue(@NotNull Drawing drawing) {
        Object content = getContent();
        if (content == null) {
            return null;
        }
        if (content instanceof AcHandle) {
            AcHandle result = (AcHandle) content;
            // A handle object that is already resolved is checked against the given drawing, so a
            // handle from another drawing is not returned silently.
            result.getObject().checkBelongsTo(drawing);
            return result;
        }
        // content is the handle as a hex string
        final long handleId = AcHandle.parseUnsignedLong(content.toString());
        // A handle id of 0 is treated as "no reference" and yields null without consulting the
        // drawing.
        return handleId == 0L ? null : drawing.getHandle(handleId);
    }

    /**
     * Returns an object reference
     *
     * @param drawing the underlying drawing
     * @return the object, or <code>null</code> if not found
     */
    @Nullable
    public <T extends AcHandledObject<T>> T objectValue(@NotNull Drawing drawing, @NotNull Class<T> requiredType) {
        // A null handle, for example from a zero handle id, is passed through here; the shown code
        // does not check it.
        return AcHandle.getReferenceAs(handleValue(drawing), requiredType);
    }

    /**
     * Returns the value contained in the group as a string. No fancy
     * formatting is done.
     *
     * @return the value as a string
     */
    @NotNull
    public String getContentAsString() {
        // This never returns null. Null content throws IllegalArgumentException, so stringValue
        // and toString fail in the same way.
        return getNonNullContent().toString();
    }

    /**
     * Returns the group type/the kind of content the group contains.
     *
     * @return a group type
     */
    @NotNull
    public GroupType getType() {
        return type(code);
    }

    /**
     * Returns the <code>GroupType</code> for a certain group code.
     *
     * @param code the group code
     * @return the <code>GroupType</code>
     */
    @NotNull
    public static GroupType type(final short code) {
        // A negative short can never index the tables, so all negative codes yield UNKNOWN.
        if (code >= 0) {
            if (code < TYPES_BY_CODE.length) {
                return TYPES_BY_CODE[code];
            } else if (code < 999) {
                // codes beyond the table are mapped back into its range
                Debug.warn("Strange group number: " + code);
                // Codes 490..998 fall outside the table and are folded to code % 100, so 520 is
                // typed like 20 (YVAL) and 905 like 5 (STRING). The result is always a valid index
                // because code % 100 is at most 99.
                return TYPES_BY_CODE[code % 100];
            } else if (code == 999) {
                return COMMENT;
            } else if (code < 1000 + EED_TYPES_BY_CODE.length) {
                if (Debug.getTraceMode()) {
                    Debug.trace("EED: %0", code);
                }
                // Covers 1000..1079 only; for 1071 the index is 71, which is INT32. Codes from
                // 1080 upward, and every negative code, fall through to UNKNOWN.
                return EED_TYPES_BY_CODE[code - 1000];
            }
        }
        return UNKNOWN;
    }

    /**
     * Read the group content that is still pending for this group and keep
     * reporting it to the <code>GroupReadInterface</code>.
     *
     * @param state the read state
     * @param dri   the interface that will receive the complete group
     * @return the value returned by the interface
     */
    public boolean readTo(@NotNull DxfReadState state, @NotNull DxfReadInterface dri) throws AcException {
        return getType().readContentTo(this, state, dri);
    }

    public abstract void write(@NotNull DxfWriter writer) throws AcException;

    /**
     * Returns a new group that contains the same value, but has a different group code.
     *
     * @param newCode the new group code
     * @return a new group
     */
    @NotNull
    public abstract DxfGroup getRecodedGroup(short newCode) throws AcException;

    /**
     * Returns a "nicely printable" (from a debug point of view) representation
     * of this group.
     *
     * @return a string representation
     */
    @Override
    public String toString() {
        return String.format("%d:%s", code, getContentAsString());
    }

    /**
     * This flattens the group structure.
     *
     * @return flat list containing this group, or sub-groups.
     */
    @NotNull
    public abstract List<DxfGroup> flatten();

    /**
     * Creates a small group (INT8, INT16 or BOOLEAN) from a short value.
     *
     * @param code  the group code, which has to belong to an INT8, INT16 or BOOLEAN group
     * @param value the "value".
     * @return a newly created group.
     */
    public static DxfGroup makeGroup(final short code, final short value) {
        // The switch matches the byte codes passed by the type constructors below: 3 is INT16, 8
        // is BOOLEAN and 9 is INT8. If one of those numbers changes, this switch has to change
        // with it.
        switch (type(code).getGroupType()) {
            case 3:
                return new DxfInt16Group(code, value);
            case 8:
                // Any non-zero value becomes true; for example 2 and -1 both give true.
                return new DxfBooleanGroup(code, value != 0);
            case 9:
                return new DxfInt8Group(code, value);
        }
        // Codes of any other type, such as FLOAT or STRING, are rejected here instead of producing
        // a group whose content has the wrong type.
        throw new AcRuntimeException("err!GroupCode", code, "INT8/INT16/BOOLEAN");
    }

    @Override
    public boolean equals(Object o) {
        // Subclasses of DxfGroup compare by code and content only, so two different group classes
        // with the same code and equal content are equal.
        if (!(o instanceof DxfGroup)) {
            return false;
        }
        final DxfGroup other = (DxfGroup) o;
        if (this.code != other.getCode()) {
            return false;
        }
        final Object me = this.getContent();
        // Two groups are equal only when their codes match and their contents are equal, with two
        // null contents counting as equal. This matches hashCode, which uses the same two parts.
        return (me != null) ? me.equals(other.getContent()) : (other.getContent() == null);
    }

    @Override
    public final int hashCode() {
        final Object content = getContent();
        // This is final so that subclasses cannot break consistency with equals; the result
        // combines the code and the content hash, with null content counting as 0.
        return 31 * this.code + (content != null ? content.hashCode() : 0);
    }

    private static class BooleanGroupType extends BasicGroupType {
        public BooleanGroupType(@NotNull String name) {
            // Byte.SIZE / Byte.SIZE is 1, so a boolean takes one byte. Type code 8 is what
            // makeGroup switches on.
            super(name, (byte) 8, (short) (Byte.SIZE / Byte.SIZE));
        }

        @Override
        public boolean readTo(@NotNull DedicatedDxfFileInputStream inputStream, short groupCode, @NotNull DxfReadState state, @NotNull DxfReadInterface result) throws AcException {
            return result.setGroup(groupCode, inputStream.getBoolean() ? (short) 1 : (short) 0, state);
        }

        @Override
        public boolean readContentTo(@NotNull DxfGroup group, @NotNull DxfReadState state, @NotNull DxfReadInterface result) {
            // The stored content is expected to be a Boolean; it is reported as the short 1 or 0,
            // just as readTo does.
            return result.setGroup(group.getCode(), ((Boolean) group.getNonNullContent()) ? (short) 1 : (short) 0, state);
        }

        @Override
        @NotNull
        public DxfGroup createGroup(@NotNull GroupReader reader, @NotNull AcCodePage acCodePage, final short groupCode) throws AcException {
            return new DxfBooleanGroup(groupCode, reader.getBoolean());
        }

        @Override
        @NotNull
        public DxfGroup createDefaultGroup(final short groupCode) {
            return new DxfBooleanGroup(groupCode, false);
        }
    }

    private static class Int64GroupType extends BasicGroupType {
        public Int64GroupType(@NotNull String name) {
            // Long.SIZE / Byte.SIZE gives 8 bytes.
            super(name, (byte) 7, (short) (Long.SIZE / Byte.SIZE));
        }

        @Override
        public boolean readTo(@NotNull DedicatedDxfFileInputStream inputStream, short groupCode, @NotNull DxfReadState state, @NotNull DxfReadInterface result) throws AcException {
            return result.setGroup(groupCode, inputStream.getInt64(), state);
        }

        @Override
        public boolean readContentTo(@NotNull DxfGroup group, @NotNull DxfReadState state, @NotNull DxfReadInterface result) {
            // Any Number content is accepted here and widened to long, unlike int64Value, which
            // requires a Long.
            return result.setGroup(group.getCode(), ((Number) group.getNonNullContent()).longValue(), state);
        }

        @Override
        @NotNull
        public DxfGroup createGroup(@NotNull GroupReader reader, @NotNull AcCodePage acCodePage, final short groupCode) throws AcException {
            return new DxfInt64Group(groupCode, reader.getInt64());
        }

        @Override
        @NotNull
        public DxfGroup createDefaultGroup(final short code) {
            return new DxfInt64Group(code, 0L);
        }
    }

    private static class Int32GroupType extends BasicGroupType {
        public Int32GroupType(@NotNull String name) {
            // Integer.SIZE / Byte.SIZE gives 4 bytes.
            super(name, (byte) 6, (short) (Integer.SIZE / Byte.SIZE));
        }

        @Override
        public boolean readTo(@NotNull DedicatedDxfFileInputStream inputStream, short groupCode, @NotNull DxfReadState state, @NotNull DxfReadInterface result) throws AcException {
            return result.setGroup(groupCode, inputStream.getInt32(), state);
        }

        @Override
        public boolean readContentTo(@NotNull DxfGroup group, @NotNull DxfReadState state, @NotNull DxfReadInterface result) {
            return result.setGroup(group.getCode(), ((Number) group.getNonNullContent()).intValue(), state);
        }

        @Override
        @NotNull
        public DxfGroup createGroup(@NotNull GroupReader reader, @NotNull AcCodePage acCodePage, final short code) throws AcException {
            return new DxfInt32Group(code, reader.getInt32());
        }

        @Override
        @NotNull
        public DxfGroup createDefaultGroup(final short code) {
            return new DxfInt32Group(code, 0);
        }
    }

    private static class ByteArrayGroupType extends BasicGroupType {
        public ByteArrayGroupType(@NotNull String name) {
            // A byte length of 0 (VARIABLE_BYTE_LENGTH) marks content whose size is only known
            // once it is read.
            super(name, (byte) 5, VARIABLE_BYTE_LENGTH);
        }

        @Override
        public boolean readTo(@NotNull DedicatedDxfFileInputStream inputStream, short groupCode, @NotNull DxfReadState state, @NotNull DxfReadInterface result) throws AcException {
            return result.setGroup(groupCode, inputStream.getByteArray(), state);
        }

        @Override
        public boolean readContentTo(@NotNull DxfGroup group, @NotNull DxfReadState state, @NotNull DxfReadInterface result) {
            return result.setGroup(group.getCode(), group.byteArrayValue(), state);
        }

        @Override
        @NotNull
        public DxfGroup createGroup(@NotNull GroupReader reader, @NotNull AcCodePage acCodePage, final short groupCode) throws AcException {
            return new DxfByteArrayGroup(groupCode, reader.getByteArray());
        }

        @Override
        @NotNull
        public DxfGroup createDefaultGroup(final short code) {
            // The default content is the shared empty array, not a newly allocated one.
            return new DxfByteArrayGroup(code, Empty.BYTE_ARRAY);
        }
    }

    private static class FloatGroupType extends BasicGroupType {
        public FloatGroupType(@NotNull String name) {
            // Double.SIZE / Byte.SIZE gives 8 bytes, and it is shared by FLOAT, XVAL, YVAL and
            // ZVAL.
            super(name, (byte) 4, (short) (Double.SIZE / Byte.SIZE));
        }

        @Override
        public boolean readTo(@NotNull DedicatedDxfFileInputStream inputStream, short groupCode, @NotNull DxfReadState state, @NotNull DxfReadInterface result) throws AcException {
            return result.setGroup(groupCode, inputStream.getDouble(), state);
        }

        @Override
        public boolean readContentTo(@NotNull DxfGroup group, @NotNull DxfReadState state, @NotNull DxfReadInterface result) {
            return result.setGroup(group.getCode(), ((Number) group.getNonNullContent()).doubleValue(), state);
        }

        @Override
        @NotNull
        public DxfGroup createGroup(@NotNull GroupReader reader, @NotNull AcCodePage acCodePage, final short groupCode) throws AcException {
            return new DxfFloatGroup(groupCode, reader.getDouble());
        }

        @Override
        @NotNull
        public DxfGroup createDefaultGroup(final short code) {
            return new DxfFloatGroup(code, 0.0d);
        }
    }

    private static class Int8GroupType extends BasicGroupType {
        public Int8GroupType(@NotNull String name) {
            // (1) * 2 gives a byte length of 2, not 1, although the type is named INT8. Type code
            // 9 is what makeGroup switches on.
            super(name, (byte) 9, (short) ((Byte.SIZE / Byte.SIZE) * 2));
        }

        @Override
        public boolean readTo(@NotNull DedicatedDxfFileInputStream inputStream, short groupCode, @NotNull DxfReadState state, @NotNull DxfReadInterface result) throws AcException {
            return result.setGroup(groupCode, inputStream.getInt8(), state);
        }

        @Override
        public boolean readContentTo(@NotNull DxfGroup group, @NotNull DxfReadState state, @NotNull DxfReadInterface result) {
            // The value is reported as a short, just as INT16 is, so receivers see the same type
            // for both.
            return result.setGroup(group.getCode(), ((Number) group.getNonNullContent()).shortValue(), state);
        }

        @Override
        @NotNull
        public DxfGroup createGroup(@NotNull GroupReader reader, @NotNull AcCodePage acCodePage, final short groupCode) throws AcException {
            return new DxfInt8Group(groupCode, reader.getInt8());
        }

        @Override
        @NotNull
        public DxfGroup createDefaultGroup(final short code) {
            return new DxfInt8Group(code, (short) 0);
        }
    }

    private static class Int16GroupType extends BasicGroupType {
        public Int16GroupType(@NotNull String name) {
            // Short.SIZE / Byte.SIZE gives 2 bytes. Type code 3 is what makeGroup switches on.
            super(name, (byte) 3, (short) (Short.SIZE / Byte.SIZE));
        }

        @Override
        public boolean readTo(@NotNull DedicatedDxfFileInputStream inputStream, short groupCode, @NotNull DxfReadState state, @NotNull DxfReadInterface result) throws AcException {
            return result.setGroup(groupCode, inputStream.getInt16(), state);
        }

        @Override
        public boolean readContentTo(@NotNull DxfGroup group, @NotNull DxfReadState state, @NotNull DxfReadInterface result) {
            return result.setGroup(group.getCode(), ((Number) group.getNonNullContent()).shortValue(), state);
        }

        @Override
        @NotNull
        public DxfGroup createGroup(@NotNull GroupReader reader, @NotNull AcCodePage acCodePage, final short groupCode) throws AcException {
            return new DxfInt16Group(groupCode, reader.getInt16());
        }

        @Override
        @NotNull
        public DxfGroup createDefaultGroup(final short code) {
            return new DxfInt16Group(code, (short) 0);
        }
    }

    /**
     * Simple group type for an "Object Name Keyword" (i.e. string group with code 0)
     */
    private static class KeywordGroupType extends StringGroupType {
        public KeywordGroupType(@NotNull String name) {
            // Type code 2 sets keywords apart from plain strings (code 1), while they still reuse
            // the string read and write logic.
            super(name, (byte) 2);
        }

        @Override
        @NotNull
        protected String getString(@NotNull GroupReader reader, @NotNull Unicode.UnicodeMapper unicodeMapper) throws AcException {
            // Keywords are read through getKeyword, which takes no code-page mapper, unlike
            // ordinary strings.
            return reader.getKeyword();
        }

        @Override
        @NotNull
        public DxfGroup createGroup(@NotNull GroupReader reader, @NotNull AcCodePage acCodePage, final short groupCode) throws AcException {
            return new DxfStringGroup(groupCode, getString(reader, acCodePage.getMapper()));
        }
    }

    private static class CommentGroupType extends StringGroupType {
        public CommentGroupType(@NotNull String name) {
            // The type code -1 and isUseful() == false let readers recognise comments (code 999)
            // and skip them.
            super(name, (byte) -1);
        }

        @Override
        public boolean isUseful() {
            return false;
        }

        @Override
        public boolean isComment() {
            return true;
        }
    }

    private static class StringGroupType extends BasicGroupType {
        protected StringGroupType(@NotNull String name, final byte type) {
            super(name, type, VARIABLE_BYTE_LENGTH);
        }

        public StringGroupType(@NotNull String name) {
            this(name, (byte) 1);
        }

        @Override
        public boolean readTo(@NotNull DedicatedDxfFileInputStream inputStream, short groupCode, @NotNull DxfReadState state, @NotNull DxfReadInterface result) throws AcException {
            // The drawing's current code page decides how raw bytes become text, so it has to be
            // set before string groups are read.
            return result.setGroup(groupCode, getString(inputStream, state.getDrawing().getCodePage().getMapper()), state);
        }

        @Override
        public boolean readContentTo(@NotNull DxfGroup group, @NotNull DxfReadState state, @NotNull DxfReadInterface result) {
            return result.setGroup(group.getCode(), group.getContentAsString(), state);
        }

        @Override
        @NotNull
        public DxfGroup createGroup(@NotNull GroupReader reader, @NotNull AcCodePage acCodePage, final short groupCode) throws AcException {
            return new DxfStringGroup(groupCode, getString(reader, acCodePage.getMapper()));
        }

        @Override
        @NotNull
        public DxfGroup createDefaultGroup(final short code) {
            // A default string group holds "" rather than null, so getContentAsString does not
            // throw for it.
            return new DxfStringGroup(code, "");
        }

        /**
         * Returns a string from the reader. Meant to be overridden by sub types.
         *
         * @param reader  the source reader
         * @param mapper the mapper used to turn raw bytes into a string
         * @return the string
         */
        @NotNull
        protected String getString(@NotNull GroupReader reader, @NotNull Unicode.UnicodeMapper mapper) throws AcException {
            return reader.getString(mapper);
        }
    }

    private static class UnknownGroupType extends BasicGroupType {
        public UnknownGroupType(@NotNull String name) {
            // A byte length of -1 (UNKNOWN_BYTE_LENGTH) marks groups whose size cannot be
            // determined, so their content cannot be skipped.
            super(name, (byte) 0, UNKNOWN_BYTE_LENGTH);
        }

        @Override
        public boolean readTo(@NotNull DedicatedDxfFileInputStream inputStream, short groupCode, @NotNull DxfReadState state, @NotNull DxfReadInterface result) throws AcException {
            // For this group, we actually don't know what length to skip.
            return false;
        }

        @Override
        public boolean readContentTo(@NotNull DxfGroup group, @NotNull DxfReadState state, @NotNull DxfReadInterface result) {
            return false;
        }

        @Override
        @Nullable
        public DxfGroup createGroup(@NotNull GroupReader reader, @NotNull AcCodePage acCodePage, final short groupCode) {
            // For this group, we actually don't know what length to skip.
            return null;
        }

        @Override
        @Nullable
        public DxfGroup createDefaultGroup(final short code) {
            // Unknown groups have no default, matching the @Nullable contract of
            // createDefaultGroup.
            return null;
        }

        @Override
        public boolean isUseful() {
            return false;
        }

        @Override
        public boolean isUnknown() {
            return true;
        }

    }

    /**
     * This holds a name that is used only by toString, a type byte for dispatching, and a byte
     * length. It defaults to a useful group that is neither a comment nor unknown.
     */
    private abstract static class BasicGroupType implements GroupType {
        @NotNull
        private final String name;
        private final byte type;
        private final short byteLength;

        protected BasicGroupType(@NotNull String name, final byte type, final short byteLength) {
            this.name = name;
            this.type = type;
            this.byteLength = byteLength;
        }

        @Override
        public byte getGroupType() {
            return type;
        }

        @Override
        public short getByteLength() {
            return byteLength;
        }

        @Override
        public boolean isUseful() {
            return true;
        }

        @Override
        public boolean isComment() {
            return false;
        }

        @Override
        public boolean isUnknown() {
            return false;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * This describes how the content of one group code is read, created and sized. The instances
     * are shared singletons that are compared by identity, as in type(code) == HANDLE.
     */
    public interface GroupType {
        /**
         * Special byte length for groups with variable length content.
         */
        short VARIABLE_BYTE_LENGTH = 0;

        /**
         * Special byte length for unknown groups.
         */
        short UNKNOWN_BYTE_LENGTH = -1;

        /**
         * Returns a byte code that actually reflects the content (i.e. its type).
         *
         * @return a group byte code
         */
        byte getGroupType();

        /**
         * Read the group content of the input stream that is still pending for this type
         * and keep reporting it to the <code>GroupReadResult</code>.
         *
         * @param inputStream the intput stream
         * @param groupCode   the group code, needed to be reported to the interface
         * @param state       the state of the reading
         * @param result      the result interface, that will receive the complete group
         * @return the value returned by the interface
         */
        boolean readTo(@NotNull DedicatedDxfFileInputStream inputStream, short groupCode, @NotNull DxfReadState state, @NotNull DxfReadInterface result) throws AcException;

        /**
         * Read the group content that is still pending for this group and keep
         * reporting it to the <code>GroupReadInterface</code>.
         *
         * @param group  the group from which we get the data
         * @param state  the reading state
         * @param result the interface that will receive the complete group
         * @return the value returned by the interface
         */
        boolean readContentTo(@NotNull DxfGroup group, @NotNull DxfReadState state, @NotNull DxfReadInterface result);

        /**
         * Creates a new group of the desired type. This is used, if an incomplete group is available,
         * and the complet group data has to be read.
         *
         * @param reader      the source reader
         * @param acCodePage  the currently active code page
         * @param groupCode   the code of the new group
         * @return a new group
         */
        @Nullable
        DxfGroup createGroup(@NotNull GroupReader reader, @NotNull AcCodePage acCodePage, final short groupCode) throws AcException;

        /**
         * This determines whether this group might contain useful data.
         *
         * @return <code>false</code> for comments
         */
        boolean isUseful();

        /**
         * This determines whether this group contains a comment
         *
         * @return <code>true</code>, if so.
         */
        boolean isComment();

        /**
         * This determines whether this groups length is unknown
         *
         * @return <code>true</code>, if so
         */
        boolean isUnknown();

        /**
         * Returns the length of this groups content in bytes.
         *
         * @return the byte length
         */
        short getByteLength();

        /**
         * Returns an "empty" group.
         *
         * @param groupCode the group code
         * @return an "empty" group, or, for unknown groups, <code>null</code>.
         */
        @Nullable DxfGroup createDefaultGroup(final short groupCode);
    }
}
