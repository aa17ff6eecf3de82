/*
 * Wraps the buffer and string decoder in an ObjectArray of strings tagged VariantType.BStr and
 * returns it.
 */
package unnamed;

import java.nio.ByteBuffer;

final class BStrFactory implements ItemReader<Object, ByteBuffer, StringDecoder> {

    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder stringDecoder) {
        return new ObjectArray<String>(VariantType.BStr, byteBuffer, stringDecoder);
    }

}
