/*
 * Holds an int array read element by element through a pluggable ElementFormat after superclass
 * setup.
 */
package unnamed;

import java.nio.ByteBuffer;

public class IntArrayRecord extends TypedArray {
	public static final ElementFormat int32Format = new Int32Format();
	public static final ElementFormat uint16Format = new UInt16Format();

	private final int[] values;

	public IntArrayRecord(VariantType type, ByteBuffer buffer, ElementFormat elementFormat) {
		super(type, buffer);
		int count = elementCount();
		values = new int[count];
		for (int i = 0; i < count; i++) {
			values[i] = elementFormat.read(buffer);
		}
		// Padding keeps the next read aligned: three 16-bit elements use six bytes, so two more
		// are skipped.
		CompoundUtils.skipBytes(buffer, elementFormat.padding(count));
	}
}
