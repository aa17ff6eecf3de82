/*
 * Fills a double array with elementCount() values read from the buffer after superclass setup,
 * skipping no padding.
 */
package unnamed;

import java.nio.ByteBuffer;

public class DoubleArrayRecord extends TypedArray {
	private final double[] values;

	public DoubleArrayRecord(VariantType type, ByteBuffer buffer) {
		super(type, buffer);
		int count = elementCount();
		values = new double[count];
		for (int i = 0; i < count; i++) {
			values[i] = buffer.getDouble();
		}
	}
}
