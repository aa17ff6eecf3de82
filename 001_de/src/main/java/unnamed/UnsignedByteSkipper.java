package unnamed;

import java.nio.ByteBuffer;

final class UnsignedByteSkipper extends LengthPrefixedSkipper
{
    protected int readLength(ByteBuffer buffer)
    {
        // Treat the byte as unsigned, so for example -1 becomes 255.
        int length = buffer.get();
        if (length < 0)
            length += 0x100;
        return length;
    }
}
