/*
 * Reads one int at the buffer's position, advancing it four bytes, and returns it boxed.
 */
package unnamed;

import java.nio.ByteBuffer;

final class ErrorCodeReader implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder stringDecoder) {
        return byteBuffer.getInt();
    }

}
