/*
 * Reads a vector of dates by delegating to CompoundUtils.readDoubleArray.
 */
package unnamed;

import java.nio.ByteBuffer;

final class DateArrayReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        return CompoundUtils.readDoubleArray(byteBuffer);
    }
}
