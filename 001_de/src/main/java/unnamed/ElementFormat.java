/*
 * Reads one element as an int and gives the trailing padding bytes for a count.
 */
package unnamed;

import java.nio.ByteBuffer;

interface ElementFormat {
    int read(ByteBuffer buffer);
    int padding(int count);
}
