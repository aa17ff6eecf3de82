/*
 * Returns a LongArrayRecord tagged VariantType.Currency that reads from the buffer using
 * LongArrayRecord.int32Format.
 */
package unnamed;

import java.nio.ByteBuffer;

final class CurrencyFactory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder strException) {
        return new LongArrayRecord(VariantType.Currency, byteBuffer, LongArrayRecord.int32Format);
    }

}
