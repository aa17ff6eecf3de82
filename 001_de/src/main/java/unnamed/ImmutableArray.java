package unnamed;

/**
 * Read-only holder of an array of vectors; it keeps and hands out copies only.
 */
public class ImmutableArray {
    private final HomogeneousPoint3D[] items;

    public ImmutableArray(HomogeneousPoint3D... controlPoints) {
        assert controlPoints != null;

        // Every write goes through copyControlPoints rather than storing controlPoints directly.
        final HomogeneousPoint3D[] result = ArrayUtil.copyControlPoints(controlPoints);
        assert result != null;
        this.items = result;
    }

    public HomogeneousPoint3D[] getItems() {
        // Reads go through copyControlPoints as well, and never return items itself.
        final HomogeneousPoint3D[] result = ArrayUtil.copyControlPoints(items);
        assert result != null;
        return result;
    }
}
