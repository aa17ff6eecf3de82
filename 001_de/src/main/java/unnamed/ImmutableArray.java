package unnamed;

/**
 * Read-only holder of an array of vectors; it keeps and hands out copies only.
 */
public class ImmutableArray {
    private final MutableVector3DBuffer[] items;

    public ImmutableArray(MutableVector3DBuffer... controlPoints) {
        assert controlPoints != null;

        // Every write goes through copyControlPoints rather than storing controlPoints directly.
        final MutableVector3DBuffer[] result = ArrayUtil.copyControlPoints(controlPoints);
        assert result != null;
        this.items = result;
    }

    public MutableVector3DBuffer[] getItems() {
        // Reads go through copyControlPoints as well, and never return items itself.
        final MutableVector3DBuffer[] result = ArrayUtil.copyControlPoints(items);
        assert result != null;
        return result;
    }
}
