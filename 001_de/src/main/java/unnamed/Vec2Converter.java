/*
 * Converts a ModelEvent to a Point2 by wrapping it through Transforms.asVector2.
 */
package unnamed;

final class Vec2Converter implements Converter<Point2, ModelEvent> {

    @Override
    public Point2 apply(ModelEvent in) {
        return Transforms.asVector2(in);
    }
}
