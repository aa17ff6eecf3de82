/*
 * Clip edge keeping points whose x is at least its bound; crossings come from VerticalBoundary.
 */
package unnamed;

final class LeftBoundary extends VerticalBoundary {
    final int bound;
    LeftBoundary(int bX, int _bX) {
        super(bX);
        bound = _bX;
    }
    @Override
    public boolean isInside(int x, int y) {
        return x >= bound;
    }
}
