/*
 * Returns a DoubleArrayRecord tagged VariantType.Date over the buffer, the record type
 * Real8Factory also builds.
 */
package unnamed;

import java.nio.ByteBuffer;

final class DateFactory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder strException) {
        return new DoubleArrayRecord(VariantType.Date, byteBuffer);
    }

}
