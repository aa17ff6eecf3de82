/*
 * Reads a UUID, then an encoded string, from the buffer; the order of reads matters.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.UUID;

public class IdentifiedValue {

    IdentifiedValue(ByteBuffer buf, StringDecoder encoding) {
        id = CompoundUtils.readUuid(buf);
        text = CompoundUtils.readEncodedString(buf, encoding);
    }

    private final String text;
    private final UUID id;

}
