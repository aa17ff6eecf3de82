package unnamed;

import java.nio.ByteBuffer;

class SizedSkipper implements DataSkipper
{
    SizedSkipper(int size)
    {
        this.size = size;
    }

    public void skip(ByteBuffer buffer)
    {
        // Moves forward by a fixed byte count and reads nothing.
        buffer.position(buffer.position() + size);
    }

    private final int size;

}
