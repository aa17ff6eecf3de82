/*
 * Clip edge keeping points whose x is at most its bound, inclusive; crossings come from
 * VerticalBoundary.
 */
package unnamed;

final class RightBoundary extends VerticalBoundary {
    final int bound;
    
    RightBoundary(int bX, int _bX) {
        super(bX);
        bound = _bX;
    }
    
    @Override
    public boolean isInside(int x, int y) {
        return x <= bound;
    }
}
