package unnamed;

import java.nio.ByteBuffer;

final class ShortLengthSkipper extends LengthPrefixedSkipper
{
    protected int readLength(ByteBuffer buffer)
    {
        // Treat the short as unsigned, so for example -1 becomes 65535.
        int length =buffer.getShort();
        if (length < 0)
            length += 0x10000;
        return length;
    }
}
