/*
 * Reads a vector of error codes by delegating to CompoundUtils.readIntArray.
 */
package unnamed;

import java.nio.ByteBuffer;

final class ErrorCodeArrayReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        return CompoundUtils.readIntArray(byteBuffer);
    }
}
