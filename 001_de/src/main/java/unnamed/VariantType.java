/*
 * Lists the variant type codes, each paired with the reader that decodes its payload. Scalar types
 * use base codes, vector types set bit 0x1000 on a scalar code and array types set 0x2000. A
 * static map built from every constant lets fromCode turn a code read from the stream into a
 * constant, and read then hands the buffer to that constant's reader. VariantValue uses the two in
 * that order, and TypedArray uses fromCode to check its element type.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * The possible types stored as variant data.
 */
public enum VariantType {

  /**
   * Empty and Null have no reader, so read returns null for them and consumes no bytes.
   */
  Empty(0x0000),
  Null(0x0001),
  Int2(0x0002, new Int2Reader()),
  Int4(0x0003, new Int4Reader()),
  Real4(0x0004, new FloatReader()),
  Real8(0x0005, new DoubleReader()),
  Currency(0x0006, new LongReader()),
  Date(0x0007, new DateReader()),
  BStr(0x0008, new BStrReader()),
  Error(0x000a, new ErrorCodeReader()),
  Bool(0x000b, new BoolShortReader()),
  Variant(0x000c, new VariantReader()),
  Decimal(0x000e, new DecimalReader()),
  Int1(0x0010, new Int1Reader()),
  UInt1(0x0011, new UInt1Reader()),
  UInt2(0x0012, new UInt2Reader()),
  UInt4(0x0013, new UInt4Reader()),
  Int8(0x0014, new Int8Reader()),
  UInt8(0x0015, new UInt8Reader()),
  Int(0x0016, new IntReader()),
  UInt(0x0017, new UIntReader()),
  LPStr(0x001e, new LPStrReader()),
  LPWStr(0x001f, new CountedValueReader()),
  FileTime(0x0040, new FileTimeReader()),
  Blob(0x0041, new BlobReader()),
  Stream(0x0042, new StreamValueReader()),
  Storage(0x0043, new StorageReader()),
  StreamedObject(0x0044, new StreamedObjectReader()),
  StoredObject(0x0045, new StoredObjectReader()),
  BlobObject(0x0046, new BlobObjectReader()),
  ClipboardData(0x0047, new PaddedBlockReader()),
  ClassID(0x0048, new GuidReader()),
  VersionedStream(0x0049, new VersionedStreamReader()),

  /**
   * A vector code ORs 0x1000 into the scalar code; for example, VectorInt4 is 0x1000 | 0x0003 =
   * 0x1003. The constants referred to are declared above, so their codes are already set.
   */
  VectorInt2(0x1000 | Int2.code, new ShortArrayReader()),
  VectorInt4(0x1000 | Int4.code, new IntArrayReader()),
  VectorReal4(0x1000 | Real4.code, new FloatArrayReader()),
  VectorReal8(0x1000 | Real8.code, new DoubleArrayReader()),
  VectorCurrency(0x1000 | Currency.code, new CurrencyArrayReader()),
  VectorDate(0x1000 | Date.code, new DateArrayReader()),
  VectorBStr(0x1000 | BStr.code, new BStrPropertyReader()),
  VectorError(0x1000 | Error.code, new ErrorCodeArrayReader()),
  VectorBool(0x1000 | Bool.code, new BooleanArrayReader()),
  VectorVariant(0x1000 | Variant.code, new NestedValueReader()),
  VectorInt1(0x1000 | Int1.code, new ByteArrayReader()),
  VectorUInt1(0x1000 | UInt1.code, new UnsignedByteArrayReader()),
  VectorUInt2(0x1000 | UInt2.code, new UnsignedShortArrayReader()),
  VectorUInt4(0x1000 | UInt4.code, new UnsignedIntArrayReader()),
  VectorInt8(0x1000 | Int8.code, new LongArrayReader()),
  VectorUInt8(0x1000 | UInt8.code, new UnsignedLongArrayReader()),
  VectorLPStr(0x1000 | LPStr.code, new LPStrPropertyReader()),
  VectorLPWStr(0x1000 | LPWStr.code, new LPWStrPropertyReader()),
  VectorFileTime(0x1000 | FileTime.code, new FileTimePropertyReader()),
  VectorClipboardData(0x1000 | ClipboardData.code, new ClipboardDataReader()),
  VectorClassID(0x1000 | ClassID.code, new ClassIdReader()),

  /**
   * An array code uses 0x2000 instead; for example, ArrayUInt is 0x2000 | 0x0017 = 0x2017, and
   * isVector returns false for it.
   */
  ArrayInt2(0x2000 | Int2.code, new Int2Factory()),
  ArrayInt4(0x2000 | Int4.code, new Int4Factory()),
  ArrayReal4(0x2000 | Real4.code, new Real4Factory()),
  ArrayReal8(0x2000 | Real8.code, new Real8Factory()),
  ArrayCurrency(0x2000 | Currency.code, new CurrencyFactory()),
  ArrayDate(0x2000 | Date.code, new DateFactory()),
  ArrayBStr(0x2000 | BStr.code, new BStrFactory()),
  ArrayError(0x2000 | Error.code, new ErrorFactory()),
  ArrayBool(0x2000 | Bool.code, new BoolFactory()),
  ArrayVariant(0x2000 | Variant.code, new VariantFactory()),
  ArrayDecimal(0x2000 | Decimal.code, new DecimalFactory()),
  ArrayInt1(0x2000 | Int1.code, new Int1Factory()),
  ArrayUInt1(0x2000 | UInt1.code, new UInt1Factory()),
  ArrayUInt2(0x2000 | UInt2.code, new UInt2Factory()),
  ArrayUInt4(0x2000 | UInt4.code, new UInt4Factory()),
  ArrayInt(0x2000 | Int.code, new IntFactory()),
  ArrayUInt(0x2000 | UInt.code, new UIntFactory());

  /**
   * The code is stored as a short to match both the keys of BY_CODE and the 16-bit code that
   * VariantValue reads.
   */
  private final short code;
  final ItemReader<Object, ByteBuffer, StringDecoder> reader;

  VariantType(int code) {
    this(code, null);
  }

  VariantType(int code, ItemReader<Object, ByteBuffer, StringDecoder> reader) {
    // Every code listed fits in 16 bits, the largest being 0x2017, so the narrowing keeps its
    // value.
    this.code = (short) code;
    this.reader = reader;
  }

  /**
   * Bytes are consumed only through the reader, so a type without a reader reads nothing.
   */
  Object read(final ByteBuffer sbb, final StringDecoder stringDecoder) {
    return (reader != null) ? reader.apply(sbb, stringDecoder) : null;
  }

  /**
   * Only bit 0x1000 is tested, so array codes with bit 0x2000 are not vectors.
   */
  public boolean isVector() {
    return (this.code & 0x1000) != 0;
  }

  /**
   * The map is filled in the static block below, which runs after every constant exists, so
   * values() is complete there.
   */
  private static final Map<Short, VariantType> BY_CODE;

  static {
    BY_CODE = new HashMap<Short, VariantType>();
    for (final VariantType type : values()) {
      // A duplicate code is only logged; the later constant then replaces the earlier one in the
      // map.
      if (BY_CODE.containsKey(type.code)) {
        Debug.e("Type value duplication!");
      }
      BY_CODE.put(type.code, type);
    }
  }

  /**
   * Returns null for any code not listed, which VariantValue and TypedArray turn into errors.
   */
  public static VariantType fromCode(final short code) {
    return BY_CODE.get(code);
  }
}
