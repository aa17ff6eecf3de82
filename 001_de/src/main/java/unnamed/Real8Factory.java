/*
 * Returns a DoubleArrayRecord tagged VariantType.Real8 over the buffer; DateFactory builds the
 * same record type.
 */
package unnamed;

import java.nio.ByteBuffer;

final class Real8Factory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder strException) {
        return new DoubleArrayRecord(VariantType.Real8, byteBuffer);
    }

}
