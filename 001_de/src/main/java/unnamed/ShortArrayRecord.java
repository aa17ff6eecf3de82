/*
 * Holds a short array filled through a ShortElementFormat, either signed 16-bit values or unsigned
 * bytes widened to short.
 */
package unnamed;

import java.nio.ByteBuffer;

public class ShortArrayRecord extends TypedArray {
	public static final ShortElementFormat int16Format = new Int16Format();
	public static final ShortElementFormat uint8Format = new UInt8Format();

	private final short[] values;

	public ShortArrayRecord(VariantType type, ByteBuffer buffer, ShortElementFormat elementFormat) {
		super(type, buffer);
		int count = elementCount();
		values = new short[count];
		for (int i = 0; i < count; i++) {
			values[i] = elementFormat.read(buffer);
		}
		// Padding realigns to four bytes: five unsigned bytes are followed by three skipped bytes.
		CompoundUtils.skipBytes(buffer, elementFormat.padding(count));
	}
}
