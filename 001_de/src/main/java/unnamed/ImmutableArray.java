package unnamed;

/**
 * Read-only holder of an array of vectors; it keeps and hands out copies only.
 */
public class ImmutableArray {
    private final Face3[] items;

    public ImmutableArray(Face3... controlPoints) {
        assert controlPoints != null;

        // Every write goes through copyControlPoints rather than storing controlPoints directly.
        final Face3[] result = ArrayUtil.copyControlPoints(controlPoints);
        assert result != null;
        this.items = result;
    }

    public Face3[] getItems() {
        // Reads go through copyControlPoints as well, and never return items itself.
        final Face3[] result = ArrayUtil.copyControlPoints(items);
        assert result != null;
        return result;
    }
}
