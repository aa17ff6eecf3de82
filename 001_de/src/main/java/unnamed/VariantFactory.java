/*
 * Returns an ObjectArray tagged VariantType.Variant, handing it both the buffer and the string
 * decoder.
 */
package unnamed;

import java.nio.ByteBuffer;

final class VariantFactory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder strException) {
        return new ObjectArray<Object>(VariantType.Variant, byteBuffer, strException);
    }

}
