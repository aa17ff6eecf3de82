/*
 * Returns a ByteArray tagged VariantType.Int1 built from the given buffer alone.
 */
package unnamed;

import java.nio.ByteBuffer;

final class Int1Factory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder strException) {
        return new ByteArray(VariantType.Int1, byteBuffer);
    }

}
