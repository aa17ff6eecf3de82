/*
 * Maps one coloured shape through a 3D transform with ClipUtils.transform and keeps its colour.
 * MipLevel.shapesFor applies it to each traced shape.
 */
package unnamed;

import java.awt.Color;
import java.awt.Shape;

class ShapeTransformer implements Converter<SortPair<Color, Shape>,SortPair<Color,Shape>> {
    final Transform3D transform;
    final MipLevel owner;

    ShapeTransformer(MipLevel owner, Transform3D transform) {
        this.owner = owner;
        this.transform = transform;
    }

    public SortPair<Color, Shape> apply(SortPair<Color, Shape> colorShapeSortPair) {
        Shape shape = ClipUtils.transform(colorShapeSortPair.second, transform);
        return SortPair.of(colorShapeSortPair.first, shape);
    }
}
