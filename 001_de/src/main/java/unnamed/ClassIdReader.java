/*
 * Reads a vector of class IDs through CompoundUtils.readArray with the ClassID element reader and
 * EMPTY_UUIDS.
 */
package unnamed;

import java.nio.ByteBuffer;

final class ClassIdReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        return CompoundUtils.readArray(byteBuffer, encoding, VariantType.ClassID.reader, CompoundUtils.EMPTY_UUIDS);
    }
}
