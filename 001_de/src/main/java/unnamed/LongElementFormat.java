/*
 * Reads one element widened to long; unlike ElementFormat, it has no padding rule.
 */
package unnamed;

import java.nio.ByteBuffer;

interface LongElementFormat {
    long read(ByteBuffer buffer);
}
