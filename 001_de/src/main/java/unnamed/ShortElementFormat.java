/*
 * Reads one element as a short and gives the trailing padding bytes for a count.
 */
package unnamed;

import java.nio.ByteBuffer;

interface ShortElementFormat {
    short read(ByteBuffer buffer);
    int padding(int count);
}
