/*
 * Reads elementCount() elements as longs through a LongElementFormat, so unsigned 32-bit values
 * fit without turning negative; no padding is skipped afterwards.
 */
package unnamed;

import java.nio.ByteBuffer;

public class LongArrayRecord extends TypedArray {
	public static final LongElementFormat int32Format = new SignedInt32Format();
	public static final LongElementFormat uint32Format = new UnsignedInt32Format();

	private final long[] values;

	public LongArrayRecord(VariantType type, ByteBuffer buffer, LongElementFormat elementFormat) {
		super(type, buffer);
		int count = elementCount();
		values = new long[count];
		for (int i = 0; i < count; i++) {
			values[i] = elementFormat.read(buffer);
		}
	}
}
