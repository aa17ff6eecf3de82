/*
 * Fills a float array with elementCount() values read from the buffer after superclass setup,
 * skipping no padding.
 */
package unnamed;

import java.nio.ByteBuffer;

public class FloatArrayRecord extends TypedArray {
	private final float[] values;

	public FloatArrayRecord(VariantType type, ByteBuffer buffer) {
		super(type, buffer);
		int count = elementCount();
		values = new float[count];
		for (int i = 0; i < count; i++) {
			values[i] = buffer.getFloat();
		}
	}
}
