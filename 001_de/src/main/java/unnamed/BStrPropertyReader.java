/*
 * Reads a BStr vector by passing the buffer and decoder to CompoundUtils.readArray, together with
 * the BStr element reader and EMPTY_STRINGS.
 */
package unnamed;

import java.nio.ByteBuffer;

final class BStrPropertyReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        return CompoundUtils.readArray(byteBuffer, encoding, VariantType.BStr.reader, EmptyArrays.EMPTY_STRINGS);
    }
}
