package unnamed;

import java.nio.ByteBuffer;

final class IntSkipper extends LengthPrefixedSkipper
{
    protected int readLength(ByteBuffer buffer)
    {
        // The length is a signed int read in the buffer's byte order.
        return buffer.getInt();
    }
}
