/*
 * Returns a FloatArrayRecord tagged VariantType.Real4 over the buffer, the float counterpart of
 * Real8Factory.
 */
package unnamed;

import java.nio.ByteBuffer;

final class Real4Factory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder strException) {
        return new FloatArrayRecord(VariantType.Real4, byteBuffer);
    }

}
