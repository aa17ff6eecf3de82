/*
 * Reads one double at the buffer's position, advancing it eight bytes, and returns it boxed.
 */
package unnamed;

import java.nio.ByteBuffer;

final class DoubleReader implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder stringDecoder) {
        return byteBuffer.getDouble();
    }

}
