/*
 * Base class for array values. The constructor reads a type code and rejects it unless it equals
 * the type the subclass passes in, then reads the dimensions, leaving the buffer at the first
 * element.
 */
package unnamed;

import java.io.IOError;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A common base for array values.
 */
public abstract class TypedArray {

  private final VariantType type;
  protected final ArrayDimensions shape;

  protected TypedArray(final VariantType type, final ByteBuffer sbb) {
    // The code is read as an int32 but only its low 16 bits are looked up, and an unknown code
    // gives null and so a mismatch error.
    final VariantType actualType = VariantType.fromCode((short) sbb.getInt());
    if (actualType != type) {
      throw new IOError(new IOException(
          String.format("Array type mismatch: expected %s, but got %s!", type, actualType)
      ));
    }
    this.type = type;
    this.shape = new ArrayDimensions(sbb);
  }

  public int elementCount() {
    return shape.elementCount();
  }
}
