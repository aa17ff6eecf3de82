/*
 * Wraps the buffer in a ShortArrayRecord typed Int2 with the 16-bit format, leaving the actual
 * reading to that record.
 */
package unnamed;

import java.nio.ByteBuffer;

final class Int2Factory implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        return new ShortArrayRecord(VariantType.Int2, byteBuffer, ShortArrayRecord.int16Format);
    }
}
