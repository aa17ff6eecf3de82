/*
 * Clip edge keeping points whose y is at most its bound, inclusive; crossings come from
 * HorizontalBoundary.
 */
package unnamed;

final class BottomBoundary extends HorizontalBoundary {
    final int bound;
    
    BottomBoundary(int bY, int _bY) {
        super(bY);
        bound = _bY;
    }
    
    @Override
    public boolean isInside(int x, int y) {
        return y <= bound;
    }
    
}
