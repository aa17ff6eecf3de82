/*
 * Reads an LPStr vector through CompoundUtils.readArray with the LPStr element reader and
 * EMPTY_STRINGS.
 */
package unnamed;

import java.nio.ByteBuffer;

final class LPStrPropertyReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        return CompoundUtils.readArray(byteBuffer, encoding, VariantType.LPStr.reader, EmptyArrays.EMPTY_STRINGS);
    }
}
