package unnamed;

import java.nio.ByteBuffer;

abstract class LengthPrefixedSkipper implements DataSkipper
{
    protected LengthPrefixedSkipper()
    {
    }

    public void skip(ByteBuffer buffer)
    {
        // The prefix is read first, then the payload is skipped, so the position ends past both.
        int length = readLength(buffer);
        buffer.position(buffer.position() + length);
    }

    abstract protected int readLength(ByteBuffer buffer);
}
