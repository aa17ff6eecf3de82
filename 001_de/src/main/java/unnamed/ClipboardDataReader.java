/*
 * Reads a vector of clipboard data items through CompoundUtils.readArray with the ClipboardData
 * element reader and PaddedBlock.EMPTY.
 */
package unnamed;

import java.nio.ByteBuffer;

final class ClipboardDataReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        return CompoundUtils.readArray(byteBuffer, encoding, VariantType.ClipboardData.reader, PaddedBlock.EMPTY);
    }
}
