/*
 * Clip edge keeping points whose y is at least its bound; crossings come from HorizontalBoundary.
 */
package unnamed;

final class TopBoundary extends HorizontalBoundary {
    final int bound;

    TopBoundary(int bY, int _bY) {
        super(bY);
        bound = _bY;
    }
    
    @Override
    public boolean isInside(int x, int y) {
        return y >= bound;
    }
}
