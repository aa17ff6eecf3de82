/*
 * Returns an IntArrayRecord tagged VariantType.UInt2 that reads from the buffer with
 * IntArrayRecord.uint16Format.
 */
package unnamed;

import java.nio.ByteBuffer;

final class UInt2Factory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder strException) {
        return new IntArrayRecord(VariantType.UInt2, byteBuffer, IntArrayRecord.uint16Format);
    }

}
