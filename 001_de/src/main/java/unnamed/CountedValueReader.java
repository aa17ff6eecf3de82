/*
 * Reads one item as a null-terminated string from the buffer, ignoring the given decoder.
 */
package unnamed;

import java.nio.ByteBuffer;

final class CountedValueReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer buffer, StringDecoder decoder) {
        return CompoundUtils.readNullTerminatedString(buffer);
    }
}
