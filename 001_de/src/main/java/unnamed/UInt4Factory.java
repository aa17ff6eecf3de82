/*
 * Returns a LongArrayRecord tagged VariantType.UInt4 with LongArrayRecord.uint32Format, the same
 * format UIntFactory uses.
 */
package unnamed;

import java.nio.ByteBuffer;

final class UInt4Factory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder strException) {
        return new LongArrayRecord(VariantType.UInt4, byteBuffer, LongArrayRecord.uint32Format);
    }

}
