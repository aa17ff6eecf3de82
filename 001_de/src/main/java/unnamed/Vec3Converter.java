/*
 * Converts a ShapeData to a Vec3 by wrapping it through Transforms.asVector3.
 */
package unnamed;

final class Vec3Converter implements Converter<Vec3, ShapeData> {

    @Override
    public Vec3 apply(ShapeData in) {
        return Transforms.asVector3(in);
    }
}
