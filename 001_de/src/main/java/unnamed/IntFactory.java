/*
 * Returns an IntArrayRecord tagged VariantType.Int with IntArrayRecord.int32Format, the same
 * format ErrorFactory uses.
 */
package unnamed;

import java.nio.ByteBuffer;

final class IntFactory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder strException) {
        return new IntArrayRecord(VariantType.Int, byteBuffer, IntArrayRecord.int32Format);
    }

}
