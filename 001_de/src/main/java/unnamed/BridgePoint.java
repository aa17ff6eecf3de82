package unnamed;

/**
 * A little helper class holding a bridge between two chains.
 */
class BridgePoint {

    /**
     * The position of the bridging point.
     */
    final double position;
    /**
     * The angle of the bridge.
     */
    final double angle;

    /**
     * The angle comes from twice an arctangent, so it lies within (-π, π).
     */
    BridgePoint(double position, double angle) {
        this.position = position;
        this.angle = angle;
    }
}
