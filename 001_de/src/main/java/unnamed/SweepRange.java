package unnamed;

/**
 * Result of {@link ScanlineSweep#sweep(double, boolean)}: the bridging positions and angles found
 * for the x and the y range.
 */
class SweepRange {
    final double xPosition;
    final double yPosition;
    final double xAngle;
    final double yAngle;

    /**
     * The fields are final, so a range never changes after it is built.
     */
    SweepRange(final double xPosition, final double yPosition, final double xAngle, final double yAngle) {
        this.xPosition = xPosition;
        this.yPosition = yPosition;
        this.xAngle = xAngle;
        this.yAngle = yAngle;
    }
}
