/*
 * Returns an IntArrayRecord tagged VariantType.Error that reads from the buffer with
 * IntArrayRecord.int32Format.
 */
package unnamed;

import java.nio.ByteBuffer;

final class ErrorFactory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder stringDecoder) {
        return new IntArrayRecord(VariantType.Error, byteBuffer, IntArrayRecord.int32Format);
    }

}
