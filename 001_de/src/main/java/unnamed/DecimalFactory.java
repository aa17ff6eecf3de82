/*
 * Returns an ObjectArray tagged VariantType.Decimal, passing along both the buffer and the string
 * decoder.
 */
package unnamed;

import java.nio.ByteBuffer;

final class DecimalFactory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder strException) {
        return new ObjectArray<Object>(VariantType.Decimal, byteBuffer, strException);
    }

}
