package unnamed;

import java.nio.ByteBuffer;

final class NoDataSkipper implements DataSkipper
{
    /**
     * Tags with no payload skip nothing.
     */
    public void skip(ByteBuffer buffer)
    {
        // nothing...
    }
}
