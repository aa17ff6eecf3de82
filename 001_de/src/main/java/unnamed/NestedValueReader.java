/*
 * Reads a vector of nested sections by delegating to CompoundUtils.readSectionArray with the
 * decoder.
 */
package unnamed;

import java.nio.ByteBuffer;

final class NestedValueReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        return CompoundUtils.readSectionArray(byteBuffer, encoding);
    }
}
