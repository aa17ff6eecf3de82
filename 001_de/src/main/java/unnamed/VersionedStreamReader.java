/*
 * Builds an IdentifiedValue from the buffer and the decoder, leaving the reading to that
 * constructor.
 */
package unnamed;

import java.nio.ByteBuffer;

final class VersionedStreamReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        return new IdentifiedValue(byteBuffer, encoding);
    }
}
