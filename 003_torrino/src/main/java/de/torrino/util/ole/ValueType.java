/*
 * Maps OLE property type codes to readers that decode one value of each type from a ByteBuffer,
 * with a StringDecoder for string kinds. Each constant carries a 16-bit code and an optional
 * reader. Scalar codes use the low bits, bit 0x1000 marks a counted vector of the base type, and
 * bit 0x2000 marks a multi-dimensional array. A caller turns a code from the stream into a
 * constant with fromInternal, then calls read, which leaves the buffer after the value and any
 * padding. A static map, built once all constants exist, serves the lookups.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function2;
import de.torrino.util.debug.Debug;

import java.io.IOError;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public enum ValueType {

    /**
     * Empty and Null have no reader, so read returns null for them without touching the buffer.
     */
    Empty(0x0000),
    Null(0x0001),
    /**
     * Scalars shorter than four bytes are followed by padding: the two-byte value is read and the
     * next two bytes are skipped, which keeps the buffer on a 4-byte boundary.
     */
    Int2(0x0002, (buffer, decoder) -> {
        final short aShort = buffer.getShort();
        OleUtil.advance(buffer, 2);
        return aShort;
    }),
    Int4(0x0003, (buffer, decoder) -> buffer.getInt()),
    Real4(0x0004, (buffer, decoder) -> buffer.getFloat()),
    Real8(0x0005, (buffer, decoder) -> buffer.getDouble()),
    Currency(0x0006, (buffer, decoder) -> buffer.getLong()),
    Date(0x0007, (buffer, decoder) -> buffer.getDouble()),
    /**
     * readBStr already takes the buffer and the decoder, so it serves as the reader with no
     * wrapper; LPStr and the stream, storage and object kinds share it.
     */
    BStr(0x0008, OleUtil::readBStr),
    Error(0x000a, (buffer, decoder) -> buffer.getInt()),
    Bool(0x000b, (buffer, decoder) -> {
        final boolean aBoolean = buffer.getShort() != 0;
        OleUtil.advance(buffer, 2);
        return aBoolean;
    }),
    /**
     * A nested variant is decoded by constructing a TypedPropertyValue at the current position;
     * its checked IOException is rethrown as the unchecked IOError so it can leave the reader.
     */
    Variant(0x000c, (buffer, decoder) -> {
        try {
            return new TypedPropertyValue(buffer, decoder);
        } catch (IOException e) {
            throw new IOError(e);
        }
    }),
    /**
     * Sixteen bytes: two skipped, a scale byte, a sign byte (non-zero means negative), a 4-byte
     * high part and an 8-byte low part. The 96-bit magnitude is assembled most significant byte
     * first, high then low, as BigInteger expects, and the scale moves the decimal point left.
     * Example: high 0, low 12345, scale 2 and a non-zero sign give -123.45.
     */
    Decimal(0x000e, (buffer, decoder) -> {
        OleUtil.advance(buffer, 2);
        final byte scale = buffer.get();
        final boolean negative = (buffer.get() != 0);
        final int high = buffer.getInt();
        final long low = buffer.getLong();
        final byte[] magnitude = new byte[12];
        magnitude[0] = (byte)(high >> 24);
        magnitude[1] = (byte)(high >> 16);
        magnitude[2] = (byte)(high >> 8);
        magnitude[3] = (byte)(high >> 0);
        magnitude[4] = (byte)(low >> 56);
        magnitude[5] = (byte)(low >> 48);
        magnitude[6] = (byte)(low >> 40);
        magnitude[7] = (byte)(low >> 32);
        magnitude[8] = (byte)(low >> 24);
        magnitude[9] = (byte)(low >> 16);
        magnitude[10] = (byte)(low >> 8);
        magnitude[11] = (byte)(low >> 0);
        // An all-zero magnitude gives zero whatever the sign flag says.
        final BigInteger bigInteger = new BigInteger(negative ? -1 : 1, magnitude);
        return new BigDecimal(bigInteger, scale);
    }),
    /**
     * One data byte followed by three padding bytes.
     */
    Int1(0x0010, (buffer, decoder) -> {
        final byte aByte = buffer.get();
        OleUtil.advance(buffer, 3);
        return aByte;
    }),
    UInt1(0x0011, (buffer, decoder) -> {
        // Masking maps the signed byte into 0..255, so 0xFF becomes 255 instead of -1; a short is
        // needed because a byte cannot hold that range.
        final short aShort = (short)(buffer.get() & 0xff);
        OleUtil.advance(buffer, 3);
        return aShort;
    }),
    UInt2(0x0012, (buffer, decoder) -> {
        // A raw 0xFFFF, read as -1, becomes 65535; the result is widened to int to hold the
        // unsigned range.
        final int anInt = (buffer.getShort() & 0x0ffff);
        OleUtil.advance(buffer, 2);
        return anInt;
    }),
    /**
     * The long mask keeps the full unsigned range: -1 from getInt becomes 4294967295.
     */
    UInt4(0x0013, (buffer, decoder) -> buffer.getInt() & 0x0ffffffffL),
    Int8(0x0014, (buffer, decoder) -> buffer.getLong()),
    UInt8(0x0015, (buffer, decoder) -> buffer.getLong()),
    Int(0x0016, (buffer, decoder) -> buffer.getInt()),
    UInt(0x0017, (buffer, decoder) -> buffer.getInt() & 0x0ffffffffL),
    LPStr(0x001e, OleUtil::readBStr),
    LPWStr(0x001f, (buffer, decoder) -> OleUtil.readUnicodeStr(buffer)),
    FileTime(0x0040, (buffer, decoder) -> new FileTime(buffer)),
    Blob(0x0041, (buffer, decoder) -> OleUtil.readBlob(buffer)),
    Stream(0x0042, OleUtil::readBStr),
    Storage(0x0043, OleUtil::readBStr),
    StreamedObject(0x0044, OleUtil::readBStr),
    StoredObject(0x0045, OleUtil::readBStr),
    BlobObject(0x0046, (buffer, decoder) -> OleUtil.readBlob(buffer)),
    ClipboardData(0x0047, (buffer, decoder) -> new ClipboardData(buffer)),
    ClassID(0x0048, (buffer, decoder) -> OleUtil.readUUID(buffer)),
    /**
     * VersionedStream's package constructor takes (buffer, decoder) and so fits the reader shape
     * directly.
     */
    VersionedStream(0x0049, VersionedStream::new),


    /**
     * Each vector code ORs 0x1000 into its base code, here 0x1000 | 0x0002 = 0x1002. The base
     * constant is declared above, so its value is already set when this constant is built.
     */
    VectorInt2(0x1000 | Int2.value, (buffer, decoder) -> {
        // The count is checked against the remaining bytes before the array is allocated.
        final int size = readVectorSize(buffer, 2);
        // An empty vector returns a shared empty array rather than a new one.
        if (size == 0) return de.torrino.generics.Empty.SHORT_ARRAY;
        final short[] shorts = new short[size];
        for (int i = 0; i < size; i++) {
            shorts[i] = buffer.getShort();
        }
        // padding
        if (size % 2 != 0) {
            OleUtil.advance(buffer, 2);
        }
        return shorts;
    }),
    VectorInt4(0x1000 | Int4.value, (buffer, decoder) -> OleUtil.readIntVector(buffer)),
    /**
     * Four-byte elements always end on a 4-byte boundary, so no padding follows.
     */
    VectorReal4(0x1000 | Real4.value, (buffer, decoder) -> {
        final int size = readVectorSize(buffer, 4);
        if (size == 0) return de.torrino.generics.Empty.FLOAT_ARRAY;
        final float[] floats = new float[size];
        for (int i = 0; i < size; i++) {
            floats[i] = buffer.getFloat();
        }
        return floats;
    }),
    VectorReal8(0x1000 | Real8.value, (buffer, decoder) -> OleUtil.readDoubleVector(buffer)),
    VectorCurrency(0x1000 | Currency.value, (buffer, decoder) -> OleUtil.readLongVector(buffer)),
    VectorDate(0x1000 | Date.value, (buffer, decoder) -> OleUtil.readDoubleVector(buffer)),
    /**
     * The element reader is taken from BStr when apply runs, so each element is decoded exactly as
     * a single BStr value would be.
     */
    VectorBStr(0x1000 | BStr.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return OleUtil.readVector(buffer, decoder, BStr.reader, de.torrino.generics.Empty.STRING_ARRAY);
        }
    }),
    VectorError(0x1000 | Error.value, (buffer, decoder) -> OleUtil.readIntVector(buffer)),
    /**
     * Each boolean is a two-byte word in which any non-zero value counts as true; an odd count
     * gets two padding bytes, as in VectorInt2.
     */
    VectorBool(0x1000 | Bool.value, (buffer, decoder) -> {
        final int size = readVectorSize(buffer, 2);
        if (size == 0) return de.torrino.generics.Empty.BOOLEAN_ARRAY;
        final boolean[] result = new boolean[size];
        for (int i = 0; i < size; i++) {
            result[i] = (buffer.getShort() != 0);
        }
        // padding
        if (size % 2 == 1) {
            OleUtil.advance(buffer, 2);
        }
        return result;
    }),
    VectorVariant(0x1000 | Variant.value, OleUtil::readVariantVector),
    VectorInt1(0x1000 | Int1.value, (buffer, decoder) -> {
        final int size = readVectorSize(buffer, 1);
        if (size == 0) return de.torrino.generics.Empty.BYTE_ARRAY;
        final byte[] bytes = new byte[size];
        buffer.get(bytes);
        // padding
        final int mod = size % 4;
        if (mod != 0) {
            final int padding = 4 - mod;
            OleUtil.advance(buffer, padding);
        }
        return bytes;
    }),
    /**
     * Padding up to the next 4-byte boundary is skipped after this vector, like the signed one-byte vector.
     */
    VectorUInt1(0x1000 | UInt1.value, (buffer, decoder) -> {
        final int size = readVectorSize(buffer, 1);
        if (size == 0) return de.torrino.generics.Empty.SHORT_ARRAY;
        final short[] shorts = new short[size];
        for (int i = 0; i < size; i++) {
            // Each byte is masked to 0..255 and kept in a short.
            shorts[i] = (short)(buffer.get() & 0xff);
        }
        // padding
        final int mod = size % 4;
        if (mod != 0) {
            OleUtil.advance(buffer, 4 - mod);
        }
        return shorts;
    }),
    VectorUInt2(0x1000 | UInt2.value, (buffer, decoder) -> {
        final int size = readVectorSize(buffer, 2);
        if (size == 0) return de.torrino.generics.Empty.INT_ARRAY;
        final int[] ints = new int[size];
        for (int i = 0; i < size; i++) {
            ints[i] = (buffer.getShort() & 0x0ffff);
        }
        // Same two-byte packing as VectorInt2: an odd count leaves two bytes to skip.
        if (size % 2 == 1) {
            OleUtil.advance(buffer, 2); // padding
        }
        return ints;
    }),
    /**
     * Elements are widened to long so values above Integer.MAX_VALUE stay positive; 4-byte
     * elements need no trailing padding.
     */
    VectorUInt4(0x1000 | UInt4.value, (buffer, decoder) -> {
        final int size = readVectorSize(buffer, 4);
        if (size == 0) return de.torrino.generics.Empty.LONG_ARRAY;
        final long[] longs = new long[size];
        for (int i = 0; i < size; i++) {
            longs[i] = (buffer.getInt() & 0x0ffffffffL);
        }
        return longs;
    }),
    VectorInt8(0x1000 | Int8.value, (buffer, decoder) -> OleUtil.readLongVector(buffer)),
    VectorUInt8(0x1000 | UInt8.value, (buffer, decoder) -> OleUtil.readLongVector(buffer)),
    VectorLPStr(0x1000 | LPStr.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return OleUtil.readVector(buffer, decoder, LPStr.reader, de.torrino.generics.Empty.STRING_ARRAY);
        }
    }),
    VectorLPWStr(0x1000 | LPWStr.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return OleUtil.readVector(buffer, decoder, LPWStr.reader, de.torrino.generics.Empty.STRING_ARRAY);
        }
    }),
    VectorFileTime(0x1000 | FileTime.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return OleUtil.readVector(buffer, decoder, FileTime.reader, OleUtil.EMPTY_DATE_ARRAY);
        }
    }),
    VectorClipboardData(0x1000 | ClipboardData.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return OleUtil.readVector(buffer, decoder, ClipboardData.reader, de.torrino.util.ole.ClipboardData.EMPTY_ARRAY);
        }
    }),
    VectorClassID(0x1000 | ClassID.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return OleUtil.readVector(buffer, decoder, ClassID.reader, OleUtil.EMPTY_UUID_ARRAY);
        }
    }),


    /**
     * Array codes OR 0x2000 into the base code. The base constant and, where given, an element
     * reader are passed to an array object constructed from the buffer at its current position.
     */
    ArrayInt2(0x2000 | Int2.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimShortArray(Int2, buffer, MultiDimShortArray.SHORT_READER);
        }
    }),
    ArrayInt4(0x2000 | Int4.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimIntArray(Int4, buffer, MultiDimIntArray.INT_READER);
        }
    }),
    ArrayReal4(0x2000 | Real4.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimFloatArray(Real4, buffer);
        }
    }),
    ArrayReal8(0x2000 | Real8.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimDoubleArray(Real8, buffer);
        }
    }),
    ArrayCurrency(0x2000 | Currency.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimLongArray(Currency, buffer, MultiDimLongArray.LONG_READER);
        }
    }),
    ArrayDate(0x2000 | Date.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimDoubleArray(Date, buffer);
        }
    }),
    ArrayBStr(0x2000 | BStr.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            // Element kinds without a dedicated primitive array class use the generic
            // MultiDimArray, which also receives the decoder.
            return new MultiDimArray<String>(BStr, buffer, decoder);
        }
    }),
    ArrayError(0x2000 | Error.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimIntArray(Error, buffer, MultiDimIntArray.INT_READER);
        }
    }),
    ArrayBool(0x2000 | Bool.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimBooleanArray(Bool, buffer);
        }
    }),
    ArrayVariant(0x2000 | Variant.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimArray<TypedPropertyValue>(Variant, buffer, decoder);
        }
    }),
    ArrayDecimal(0x2000 | Decimal.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimArray<BigDecimal>(Decimal, buffer, decoder);
        }
    }),
    ArrayInt1(0x2000 | Int1.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimByteArray(Int1, buffer);
        }
    }),
    /**
     * Unsigned kinds go into the next wider array class: UInt1 into MultiDimShortArray, UInt2 into
     * MultiDimIntArray, and UInt4 and UInt into MultiDimLongArray, each with its own element
     * reader.
     */
    ArrayUInt1(0x2000 | UInt1.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimShortArray(UInt1, buffer, MultiDimShortArray.UBYTE_READER);
        }
    }),
    ArrayUInt2(0x2000 | UInt2.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimIntArray(UInt2, buffer, MultiDimIntArray.USHORT_READER);
        }
    }),
    ArrayUInt4(0x2000 | UInt4.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimLongArray(UInt4, buffer, MultiDimLongArray.UINT_READER);
        }
    }),
    ArrayInt(0x2000 | Int.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimIntArray(Int, buffer, MultiDimIntArray.INT_READER);
        }
    }),
    ArrayUInt(0x2000 | UInt.value, new Function2<Object, ByteBuffer, StringDecoder>() {
        @Override
        public Object apply(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
            return new MultiDimLongArray(UInt, buffer, MultiDimLongArray.UINT_READER);
        }
    });

    /**
     * Wire type code. Every code here is below 0x8000, so the narrowing cast in the constructor
     * keeps it exact.
     */
    private final short value;
    /**
     * Decodes one value at the buffer position; it is null only for Empty and Null, the two
     * constants built with the one-argument constructor.
     */
    @Nullable
    private final Function2<Object, ByteBuffer, StringDecoder> reader;

    ValueType(int value) {
        this(value, null);
    }

    ValueType(int value, @Nullable Function2<Object, ByteBuffer, StringDecoder> reader) {
        this.value = (short)value;
        this.reader = reader;
    }

    /**
     * Reads the 32-bit element count and rejects it before any allocation if it is negative or its
     * byte length exceeds what remains. The product is taken as a long so a huge count cannot
     * wrap: 0x40000000 four-byte elements make 2^32 bytes, which as an int would overflow to 0 and
     * pass the check.
     */
    private static int readVectorSize(@NotNull ByteBuffer buffer, int elementSize) {
        final int size = buffer.getInt();
        if (size < 0 || (long)size * elementSize > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return size;
    }

    /**
     * Leaves the buffer just after the value and its padding. It returns null for types without a
     * reader, and exceptions from a reader, such as BufferUnderflowException or IOError, pass to
     * the caller.
     */
    @Nullable
    Object read(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
        return reader != null ? reader.apply(buffer, decoder) : null;
    }


    /**
     * VectorInt2's code 0x1002 has bit 0x1000 set, so this is true for it; array codes such as
     * 0x2002 set 0x2000 instead.
     */
    public boolean isVector() {
        return (value & 0x1000) != 0;
    }

    public boolean isArray() {
        return (value & 0x2000) != 0;
    }

    /**
     * Filled in the static block below, which runs after every constant is constructed because
     * enum constants are initialized before the other static members.
     */
    private static final Map<Short, ValueType> VALUE_TO_TYPE_MAPPING = new HashMap<>();

    static {
        for (ValueType type : ValueType.values()) {
            // Codes must be unique; a duplicate is reported through Debug.fatal before the put.
            if (VALUE_TO_TYPE_MAPPING.containsKey(type.value)) {
                Debug.fatal("Type value duplication!");
            }
            VALUE_TO_TYPE_MAPPING.put(type.value, type);
        }
    }

    /**
     * The short argument is boxed to Short, the same key type used when the map was filled, so
     * lookups match. An unknown code such as 0x0009 returns null.
     */
    @Nullable
    public static ValueType fromInternal(short key) {
        return VALUE_TO_TYPE_MAPPING.get(key);
    }

    /**
     * Same lookup, but defaultValue is returned for unknown codes, so callers need no null check.
     */
    @NotNull
    public static ValueType fromInternal(short key, @NotNull ValueType defaultValue) {
        final ValueType result = fromInternal(key);
        return result != null ? result : defaultValue;
    }
}
