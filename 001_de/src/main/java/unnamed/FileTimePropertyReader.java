/*
 * Reads a vector of file times through CompoundUtils.readArray with the FileTime element reader
 * and EMPTY_DATES.
 */
package unnamed;

import java.nio.ByteBuffer;

final class FileTimePropertyReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, final StringDecoder encoding) {
        return CompoundUtils.readArray(byteBuffer, encoding, VariantType.FileTime.reader, CompoundUtils.EMPTY_DATES);
    }
}
