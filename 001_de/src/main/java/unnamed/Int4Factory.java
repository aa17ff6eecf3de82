/*
 * Wraps a byte buffer as an Int4 integer-array record that reads its values in the 32-bit format.
 */
package unnamed;

import java.nio.ByteBuffer;

final class Int4Factory implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        return new IntArrayRecord(VariantType.Int4, byteBuffer, IntArrayRecord.int32Format);
    }
}
