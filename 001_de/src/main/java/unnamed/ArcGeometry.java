package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.PathBuilder;

/**
 * The geometry of a situation in which all points on the circumference of an arc are at the same distance from a center
 * point.
 */
public class ArcGeometry extends CircleGeometry {

    // region Members

    /**
     * The direction of the arc's starting point.
     */
    private final Vec3 normal2;

    /**
     * Signed sweep; negative values run clockwise from the start direction.
     */
    private final Angle sweepAngle;

    private final ArcType arcType;

    // endregion
    // region Constructor

    public ArcGeometry(Point2 center, double radius, Vec3 normal, Vec3 normal2, Angle sweepAngle, ArcType arcType) {
        super(center, radius, normal);
        this.normal2 = normal2;
        this.sweepAngle = sweepAngle;
        this.arcType = arcType;
    }

    // endregion

    // region Overrides from CircleGeometry

    @Override
    public PathBuilder tessellate(int segments) {
        // Scales the full-circle segment count by the swept fraction, with at least 2 segments.
        // For example 36 segments and a π sweep give 18.
        final int segmentsOnArc = Math.max(2, (int) (Math.abs(segments * sweepAngle.getRadians()) / AngleUnit.FULL_CIRCLE_RADIANS));
        // Capacity for the arc points plus one extra point for the pie center.
        PathBuilder path = new PathBuilder(segmentsOnArc + (arcType == ArcType.Pie ? 2 : 1));
        final double step = sweepAngle.getRadians() / segmentsOnArc;
        // A zero sweep yields an empty path.
        if (step == 0.0) {
            return path;
        }
        // The start direction is projected into the circle plane; if it is parallel to the normal
        // there is no start angle and the path stays empty.
        final Vec3 startPoint = AcadEntity.createPlaneTransform(normal, 0.0).transform(normal2);
        if (startPoint.getX() == 0.0 && startPoint.getY() == 0.0) {
            return path;
        }
        final double startAngle = Math.atan2(startPoint.getY(), startPoint.getX());
        // The loop includes both ends, so segmentsOnArc + 1 points are emitted.
        for (int i = 0; i <= segmentsOnArc; i++) {
            final double currentRadians = startAngle + i * step;
            path.addCoordinate(radius * Math.cos(currentRadians), radius * Math.sin(currentRadians));
        }
        switch (arcType) {
            // A pie runs back to the center before closing; a chord closes straight back to the
            // start.
            case Pie:
                path.addCoordinate(0.0, 0.0);
                path.close();
                break;
            case Open:
                break;
            case Chord:
                path.close();
                break;
        }
        return path;
    }

    // endregion
}
