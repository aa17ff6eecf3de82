/*
 * Returns a ShortArrayRecord tagged VariantType.UInt1 that reads from the buffer with
 * ShortArrayRecord.uint8Format.
 */
package unnamed;

import java.nio.ByteBuffer;

final class UInt1Factory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder strException) {
        return new ShortArrayRecord(VariantType.UInt1, byteBuffer, ShortArrayRecord.uint8Format);
    }

}
