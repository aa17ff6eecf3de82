/*
 * Hands the buffer to a new BooleanArray tagged VariantType.Bool and returns it as an Object.
 */
package unnamed;

import java.nio.ByteBuffer;

final class BoolFactory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder strException) {
        return new BooleanArray(VariantType.Bool, byteBuffer);
    }

}
