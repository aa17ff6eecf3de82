/*
 * Reads one string via CompoundUtils.readEncodedString using the given decoder, as IdentifiedValue
 * does.
 */
package unnamed;

import java.nio.ByteBuffer;

final class LPStrReader implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder stringDecoder) {
        return CompoundUtils.readEncodedString(byteBuffer, stringDecoder);
    }
}
