/*
 * Decodes one typed value: a 16-bit type code, a 16-bit pad that must be zero, then the payload
 * read by that type's reader. The type and the decoded object are both kept for toString, which
 * prints vector values through formatValue.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A variant data type consisting of a type code and data.
 */
public class VariantValue {

  private final VariantType type;
  private final Object value;

  VariantValue(final ByteBuffer sbb, final StringDecoder stringDecoder) throws IOException {
    final short typeId = sbb.getShort();
    final short padding = sbb.getShort();
    // A non-zero pad is rejected before the type code is looked up.
    if (padding != 0) {
      throw new IOException("Invalid padding " + padding + "!");
    }
    final VariantType type = VariantType.fromCode(typeId);
    if (type != null) {
      this.type = type;
      this.value = type.read(sbb, stringDecoder);
    } else {
      throw new IOException("Unknown value type " + typeId + "!");
    }
  }

  /**
   * Each primitive array type is checked in turn, since Arrays.toString has a separate overload
   * for each. Any other non-null value must be an object array, because it is cast to Object[].
   */
  static Object formatValue(final Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof int[]) {
      return Arrays.toString((int[]) o);
    } else if (o instanceof short[]) {
      return Arrays.toString((short[]) o);
    } else if (o instanceof byte[]) {
      return Arrays.toString((byte[]) o);
    } else if (o instanceof long[]) {
      return Arrays.toString((long[]) o);
    } else if (o instanceof double[]) {
      return Arrays.toString((double[]) o);
    } else if (o instanceof float[]) {
      return Arrays.toString((float[]) o);
    } else if (o instanceof boolean[]) {
      return Arrays.toString((boolean[]) o);
    } else {
      return Arrays.toString((Object[]) o);
    }
  }

  @Override
  public String toString() {
    // Only vector types go through formatValue; scalar and array values use their own toString
    // after the bracketed type name.
    return String.format("[%s]%s", type, type.isVector() ? formatValue(value) : value);
  }
}
