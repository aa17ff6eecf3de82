/*
 * Returns a LongArrayRecord tagged VariantType.UInt with LongArrayRecord.uint32Format, as
 * UInt4Factory does.
 */
package unnamed;

import java.nio.ByteBuffer;

final class UIntFactory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder strException) {
        return new LongArrayRecord(VariantType.UInt, byteBuffer, LongArrayRecord.uint32Format);
    }

}
