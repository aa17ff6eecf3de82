/*
 * Reads a short from the buffer as a boolean, true for any nonzero value, then skips two bytes.
 */
package unnamed;

import java.nio.ByteBuffer;

final class BoolShortReader implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer buf, StringDecoder encoding) {
        final boolean res = buf.getShort() != 0;
        CompoundUtils.skipBytes(buf, 2);
        return res;
    }

}
