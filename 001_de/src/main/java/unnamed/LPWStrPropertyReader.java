/*
 * Reads an LPWStr vector through CompoundUtils.readArray with the LPWStr element reader and
 * EMPTY_STRINGS.
 */
package unnamed;

import java.nio.ByteBuffer;

final class LPWStrPropertyReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        return CompoundUtils.readArray(byteBuffer, encoding, VariantType.LPWStr.reader, EmptyArrays.EMPTY_STRINGS);
    }
}
