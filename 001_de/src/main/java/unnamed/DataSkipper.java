package unnamed;

import java.nio.ByteBuffer;

/**
 * Each tag's skipper moves the buffer position past that tag's payload.
 */
interface DataSkipper
{
    /**
     * Skip over the data associated with the given tag.
     *
     * @param buffer the buffer to skip in
     */
    void skip(ByteBuffer buffer);
}
