/*
 * Runs on the scheduler for one MipLevel and returns a list of colour and outline pairs. If the
 * level has more than 65536 distinct colours, it strips low channel bits until at most that many
 * remain. It then sorts the groups largest first and traces each one with a single shared
 * OutlineTracer. The clip arrives in source coordinates and is shrunk by 1/scale into the level's
 * pixel grid. Afterwards it stores the tracer's average colour on the owning level.
 */
package unnamed;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

class ShapeTracer implements Callable<List<SortPair<java.awt.Color, Shape>>> {
    final Map<Integer, Collection<Point>> colorMap;
    final Shape clip;
    final double scale;
    final BufferedImage image;
    final MipLevel owner;

    ShapeTracer(MipLevel owner,
                Map<Integer, Collection<Point>> colorMap,
                Shape clip,
                double scale,
                BufferedImage image
                ) {
        this.owner = owner;
        this.colorMap = colorMap;
        this.clip = clip;
        this.scale = scale;
        this.image = image;
    }

    public List<SortPair<java.awt.Color, Shape>> computeShapes() {
        Map<Integer, Collection<Point>> merge = colorMap;
        if (merge.size() > 65536) {
            int i = 0;

            // Each pass reduces the previous result with one more bit than before: 1 bit, then 2,
            // then 3, and so on.
            do {
                merge = MipLevel.reduceColors(merge, ++i);
            } while (merge.size() > 65536);
        }
        ArrayList<SortPair<Integer,Collection<Point>>> colorSets = Collections2.toList(merge);
        Collections.sort(colorSets, Color2.sizeComparator);
        // Transform the shape into unscaled mip map space
        Shape clip = this.clip == null ? null : AffineTransform.getScaleInstance(1/scale, 1/scale).createTransformedShape(this.clip);
        OutlineTracer tracer = new OutlineTracer(clip, image.getWidth(), image.getHeight());
        List<SortPair<java.awt.Color, Shape>> result = Collections2.transform(new ArrayList<SortPair<java.awt.Color, Shape>>(colorSets.size()), colorSets, tracer);
        this.owner.averageColor = tracer.averageColor();
        return result;
    }

    public List<SortPair<java.awt.Color, Shape>> call() {
        return computeShapes();
    }

}
