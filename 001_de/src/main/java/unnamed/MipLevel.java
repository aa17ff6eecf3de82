/*
 * Holds one level of the image pyramid: the reduced bitmap with its scale factor, plus a trace
 * task that turns it into coloured outlines. The constructor groups the visible pixels by exact
 * ARGB value and posts a ShapeTracer over those groups to the scheduler. It then returns without
 * waiting, and callers block on the result through awaitShapes or shapesFor. The average colour
 * starts transparent, is set from the constructor's pixel scan, and is overwritten with the
 * tracer's own average once tracing runs.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.awt.Point;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class MipLevel {
    /**
     * Longer-side size of this level from the pyramid loop, not necessarily the bitmap's width.
     */
    final int width;
    /**
     * Number of source pixels per level pixel, for example 4 for a quarter-size level.
     */
    final double scale;
    final BufferedImage image;

    private final FutureTask<List<SortPair<java.awt.Color, Shape>>> shapesTask;

    MipLevel(final TaskScheduler scheduler,
             TaskPriority priority,
             Object key,
             int width, double scale, BufferedImage i, Shape clip) {
        this.width = width;
        this.scale = scale;
        this.image = i;
        // Keyed by full ARGB value. Pixels with alpha 0 are left out of the groups and the
        // averages.
        Map<Integer, Collection<Point>> colors = new TreeMap<>();
        int width1 = i.getWidth(), height = i.getHeight(), ai, alpha;
        int count = 0;
        long totalR = 0, totalG = 0, totalB = 0, totalA = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width1; x++) {
                ai = i.getRGB(x, y);
                alpha = ColorUtils.alpha(ai);
                if (alpha > 0) {
                    Collection<Point> pixels = colors.get(ai);
                    if (pixels == null) {
                        pixels = new LinkedList<>();
                        colors.put(ai, pixels);
                    }
                    pixels.add(new Point(x, y));
                    totalA += alpha;
                    totalR += ColorUtils.red(ai);
                    totalG += ColorUtils.green(ai);
                    totalB += ColorUtils.blue(ai);
                    count++;
                }
            }
        }
        if (count > 0) {
            // Each channel is an integer mean over the visible pixels, not weighted by alpha. With
            // no visible pixel, averageColor stays transparent.
            averageColor = new java.awt.Color(
                    (int)(totalR / count),
                     (int)(totalG / count),
                     (int)(totalB / count),
                      (int)(totalA / count)
            );
        }

        // Receives this level so it can overwrite averageColor when the task runs.
        ShapeTracer tracer = new ShapeTracer(this,colors, clip, scale, i);
        shapesTask = new FutureTask<>(tracer);
        scheduler.post(priority,key,shapesTask);
    }

    /**
     * Clears the low bitsToRemove bits of every channel, alpha included, and adds back a small
     * amount that grows with the kept value. With 2 bits, 0 stays 0, 128 becomes 131 and 252
     * becomes 255. bitsToRemove must be at least 1, or entry 0 divides by zero. Groups whose new
     * keys collide are merged. Point lists are reused, not copied, so the first list under a new
     * key also gains the merged points.
     */
    static Map<Integer, Collection<Point>>  reduceColors(Map<Integer, Collection<Point>> colors, int bitsToRemove) {
        int mask = (0xff << bitsToRemove) & 0xff;
        int invMask = (~mask) & 0xff;
        int[] fac = new int[256];
        for (int i = 0; i < fac.length; i++) {
            int v = i & mask;
            fac[i] = v + invMask / (255 / (v + invMask));
        }
        Map<Integer, Collection<Point>> newColors = new HashMap<>();

        for (Map.Entry<Integer, Collection<Point>> outer : colors.entrySet()) {
            int color = outer.getKey();
            int newColor = (fac[(color >> 24) & 0xff] << 24) |
                    (fac[(color >> 16) & 0xff] << 16) |
                    (fac[(color >> 8) & 0xff] << 8) |
                    (fac[color & 0xff]);
            Collection<Point> existing = newColors.get(newColor);
            if (existing == null) {
                newColors.put(newColor, outer.getValue());
            } else {
                existing.addAll(outer.getValue());
            }
        }
        return newColors;
    }

    /**
     * Waits for the trace, then maps each shape through t into a new list, leaving the cached
     * shapes as they are.
     */
    synchronized Iterable<SortPair<java.awt.Color, Shape>> shapesFor(Transform3D t) {
        List<SortPair<java.awt.Color,Shape>> myShapes = awaitShapes();
        List<SortPair<java.awt.Color, Shape>> newShapes = new ArrayList<>(myShapes.size());
        return Collections2.transform(newShapes, myShapes, new ShapeTransformer(this, t));
    }

    /**
     * On interrupt or failure, logs the error and returns an empty list. Later calls go to the
     * same task again.
     */
    synchronized List<SortPair<java.awt.Color, Shape>> awaitShapes() {
        try {
            return shapesTask.get();
        } catch (InterruptedException | ExecutionException e) {
            Debug.d(e);
        }
        return Collections.emptyList();
    }

    java.awt.Color averageColor = Color2.transparent;

}
