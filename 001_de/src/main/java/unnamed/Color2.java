/*
 * Wraps a bitmap in a pyramid of reduced copies, where each copy halves the longer side, and
 * paints it at a level of detail chosen from how much a transform shrinks it. Under an affine
 * transform the chosen level's bitmap is drawn, scaled back up by its factor. Under a non-affine
 * 3D transform, the level's traced colour outlines are transformed and filled instead, which waits
 * for that level's trace task to finish. Instances from withAlpha and withSizeAndAlpha share the
 * image and levels and change only opacity and the finest level allowed. For flipped images, clips
 * and transforms pass through flipTransform so they line up with the stored pixels.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Color2 {
    /**
     * ShapeTracer sorts each level's colour groups with this comparator, so the largest groups are
     * traced first.
     */
    static final Comparator<SortPair<Integer, Collection<Point>>> sizeComparator = new ByPointCountComparator();
    /**
     * Equals ln(0.5), which is negative. Dividing ln(scale) by it counts how many halvings reach
     * scale: 0.2 gives about 2.32.
     */
    private static final double LOG_HALF = Math.log(0.5);
    /**
     * Fully transparent black. MipLevel uses it as the average colour until a scan or trace sets
     * one.
     */
    static final java.awt.Color transparent = new java.awt.Color(0, 0, 0, 0);
    /**
     * Mutable switch read by OutlineTracer. When true, each traced colour writes PNG dumps of its
     * grid and borders.
     */
    static boolean debugDump = false;
    /**
     * Read once from settings. In paint(Transform2D) it skips clipping and outlines the clip in
     * magenta instead.
     */
    private static final boolean debug = Settings.getBoolean("fleximg.debug", false);

    private final Object key;
    private final BufferedImage image;
    private final List<MipLevel> levels;
    /**
     * Corners in source pixel coordinates, with Point2.ORIGIN as top-left. levelFor(Transform3D)
     * projects all four to measure the drawn edge lengths.
     */
    private final Point2 cornerTopRight;
    private final Point2 cornerBottomLeft;
    private final Point2 cornerBottomRight;
    private final Shape shape;
    private final boolean flipped;
    /**
     * Holds the given shape, or the full image rectangle when no shape was given.
     */
    private final Shape bounds;
    /**
     * Finest level index levelIndex may return for a scale above the last level's range; 0 is full
     * resolution.
     */
    private final int minLevel;
    /**
     * Opacity factor from 0 to 1. It applies as a composite in the affine 3D path and scales each
     * shape colour in the non-affine path.
     */
    private final float alpha;

    /**
     * Derived copy that shares the image, shape, bounds and the same MipLevel list, so nothing is
     * rescaled or retraced. Alpha is clamped to [0, 1].
     */
    private Color2(Color2 origin, int minLevel, float alpha) {
        this.key = origin.key;
        this.minLevel = minLevel;
        this.alpha = Math.max(0, Math.min(1, alpha));
        this.image = origin.image;
        this.shape = origin.shape;
        this.bounds = origin.bounds;
        this.flipped = origin.flipped;
        this.levels = origin.levels;
        this.cornerTopRight = origin.cornerTopRight;
        this.cornerBottomLeft = origin.cornerBottomLeft;
        this.cornerBottomRight = origin.cornerBottomRight;
    }

    /**
     * Reuses each level's bitmap, width and scale from origin but builds new MipLevels. Each one
     * rescans its pixels and posts a fresh trace task to scheduler, using shape as the clip and
     * key as the task key.
     */
    public Color2(TaskScheduler scheduler, TaskPriority priority, Object key, Color2 origin, Shape shape) {
        this.key = key;
        this.shape = shape;
        this.alpha = 1;
        this.minLevel = 0;
        this.image = origin.image;
        this.bounds = shape;
        this.flipped = origin.flipped;
        this.cornerTopRight = origin.cornerTopRight;
        this.cornerBottomLeft = origin.cornerBottomLeft;
        this.cornerBottomRight = origin.cornerBottomRight;
        this.levels = new ArrayList<>(origin.levels.size());
        for (MipLevel level : origin.levels) {
            levels.add(new MipLevel(scheduler, priority, key, level.width, level.scale, level.image, shape));
        }
    }

    public Color2(BufferedImage image, boolean flipped) {
        this(image, null, flipped);
    }

    public Color2(TaskScheduler scheduler,
                  TaskPriority priority,
                  Object key,
                  BufferedImage image,
                  boolean flipped) {
        this(scheduler,priority,key,image,null,flipped);
    }

    public Color2(BufferedImage image, Shape shape, boolean flipped) {
        this(TaskScheduler.DEFAULT, TaskPriority.Medium, null, image, shape, flipped);
      }

    /**
     * Builds every level up front on the calling thread. Shape tracing for each level is only
     * posted to scheduler here and runs later.
     */
    public Color2(TaskScheduler scheduler,
                  TaskPriority priority,
                  Object key,
                  BufferedImage image, Shape shape,
                  boolean flipped) {
        this.key = key;
        this.alpha = 1;
        this.minLevel = 0;
        this.image = image;
        this.shape = shape;
        this.flipped = flipped;
        // Levels are TRANSLUCENT only when the source is. Opaque and bitmask sources both get
        // BITMASK levels, so OPAQUE is never chosen.
        int transparency = image.getTransparency() == Transparency.TRANSLUCENT ? Transparency.TRANSLUCENT : Transparency.BITMASK;
        Shape clipShape = null;
        if (shape == null) {
            bounds = new Rectangle(0, 0, image.getWidth(), image.getHeight());
        } else {
            this.bounds = shape;
            // The clip is mapped through the flip so it covers the stored pixels, while bounds
            // keeps the shape as given.
            clipShape = flipped ? ClipUtils.transformedShape(shape, flipTransform(image.getHeight())) : shape;
        }
        int w = image.getWidth(), h = image.getHeight();
        // The longer side sets each level's size, and the other side is scaled by the same factor
        // and rounded up. For 1000x400 at size 250 the scale is 0.25, giving 250x100.
        boolean horizontal = w >= h;
        int refSize = horizontal ? image.getWidth() : image.getHeight();
        levels = new ArrayList<>(((int) Math.ceil(Math.log(refSize) / Math.log(2)) + 1));
        // Sizes halve by right shift until 0, so a longer side of 1000 gives 1000, 500, 250, 125,
        // 62, 31, 15, 7, 3 and 1: ten levels. After truncation the scale is only close to 0.5^k,
        // for example 62/1000 = 0.062 rather than 0.0625.
        for (int size = refSize; size > 0; size = (size >> 1)) {
            double scale = size / (double) refSize;
            BufferedImage i = Settings.createImage(horizontal ? size : (int) Math.ceil(w * scale), horizontal ? (int)Math.ceil(h*scale) : size, transparency);
            Graphics2D g = i.createGraphics();
            // The clip set after scaling is read in source coordinates, so the source is clipped
            // before it is reduced into this level.
            g.scale(scale, scale);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            if (clipShape != null) {
                g.setClip(clipShape);
            }
            g.drawImage(this.image, 0, 0, Settings.imageObserver);
            g.dispose();
            // The level stores 1/scale, the number of source pixels per level pixel, so painting
            // can scale it back: a 250 level of 1000 stores 4. The clip stays in source
            // coordinates and ShapeTracer shrinks it into the level grid.
            levels.add(new MipLevel(scheduler, priority, key, size, 1 / scale, i, clipShape));
        }
        cornerTopRight = new Point3(image.getWidth(), 0, 0);
        cornerBottomLeft = new Point3(0, image.getHeight(), 0);
        cornerBottomRight = new Point3(image.getWidth(), image.getHeight(), 0);
    }

    /**
     * Projects the four corners and takes the largest ratio of a drawn edge to its source edge, so
     * the most stretched side decides. A 1000-wide top edge drawn 300 long gives 0.3.
     */
    private MipLevel levelFor(Transform3D t) {
        if (levels.isEmpty()) {
            return null;
        }
        Point2 pTopLeft = t.transform(Point2.ORIGIN),
                pTopRight = t.transform(cornerTopRight),
                pBottomLeft = t.transform(cornerBottomLeft),
                pBottomRight = t.transform(cornerBottomRight);
        double scale = Math.max(Math.max(
                /* top */pTopRight.vectorTo(pTopLeft).length() / image.getWidth(),
                /* bottom */pBottomRight.vectorTo(pBottomLeft).length() / image.getWidth()),
                Math.max(
                        /* left */pBottomLeft.vectorTo(pTopLeft).length() / image.getHeight(),
                        /* right */pBottomRight.vectorTo(pTopRight).length() / image.getHeight()));

        return levelAt(scale);
    }

    /**
     * Scales above 0.5 get minLevel. Scales at or below 0.5^n, where n is the level count, get the
     * last level. Otherwise floor(-log2 scale) is used, raised to minLevel. For example, 0.3 gives
     * floor(1.74) = 1, 0.5 gives 1, and 0.2 gives 2. The last branch keeps the floor below n, so
     * the index stays in range.
     */
    private int levelIndex(double scale) {
        if (scale > 0.5) {
            return Math.max(0, minLevel);
        }
        if (scale <= Math.pow(0.5, levels.size())) {
            return levels.size() - 1;
        }
        return Math.max((int) Math.floor(Math.log(scale) / LOG_HALF), minLevel);
    }

    private MipLevel levelAt(double scale) {
        return levels.get(levelIndex(scale));
    }

    /**
     * Takes as the scale the larger of angle() on the delta-transformed unit X and unit Y vectors.
     */
    private MipLevel levelFor(Transform2D t) {
        if (levels.isEmpty()) {
            return null;
        }
        double scale = Math.max(t.deltaTransform(ShapeData.UNIT_X).angle(),
                t.deltaTransform(ShapeData.UNIT_Y).angle());

        return levelAt(scale);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /**
     * high picks level 0, ignoring minLevel. The pair holds the bitmap and its
     * source-pixels-per-level-pixel factor, and is null only when there are no levels.
     */
    public SortPair<BufferedImage, Double> imageFor(Transform3D t, boolean high) {
        MipLevel l = high ? firstLevel() : levelFor(t);
        if (l != null) {
            return SortPair.of(l.image, l.scale);
        }
        return null;
    }

    private MipLevel firstLevel() {
        return levels.isEmpty() ? null : levels.get(0);
    }

    public SortPair<BufferedImage, Double> imageFor(Transform2D t, boolean high) {
        MipLevel l = high ? firstLevel() : levelFor(t);
        if (l != null) {
            return SortPair.of(l.image, l.scale);
        }
        return null;
    }

    public void paint(Graphics2D g, Transform3D t, Shape clip, boolean high) {
        // Works on a copy, disposed in finally, so the transform, clip and composite set here
        // never reach the caller's graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        try {


            // clip is in source-image space on both paths: here it is mapped by t to the screen,
            // below it is applied after the image transform.
            if (!t.isAffine()) {
                g2.clip(ClipUtils.transform(clip, t));
                Transform3D iT = toImageSpace(t);
                MipLevel level = high ? firstLevel() : levelFor(iT);
                if (level == null) {
                    return;
                }
                // Traced shapes are in the level's pixel grid, so they are scaled by level.scale
                // as well as mapped by the image-space transform. shapesFor blocks until the
                // level's trace task finishes.
                for (SortPair<java.awt.Color, Shape> p : level.shapesFor(iT.multiply(Transforms.uniformScale3D(level.scale)))) {
                    g2.setColor(applyAlpha(p.first));
                    g2.fill(p.second);
                }
            } else {
                SortPair<BufferedImage, Double> image = imageFor(t, high);
                if (image != null) {
                    Transform3D i = toImageSpace(t);
                    g2.transform(new AffineTransform2D(i).toAffineTransform());
                    if (alpha < 1) {
                        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                    }
                    if (flipped) {
                        g2.clip(ClipUtils.transformedShape(clip,flipTransform(this.image.getHeight())));
                    } else {
                        g2.clip(clip);
                    }
                    // Drawing the level scaled by its factor makes it cover the full source area:
                    // 250 pixels times 4 spans 1000.
                    g2.drawImage(image.first, AffineTransform.getScaleInstance(image.second,image.second), Settings.imageObserver);
                }
            }
        } finally {
            g2.dispose();
        }
    }

    /**
     * The clip is mapped by t itself, not by toImageSpace, so it is given in unflipped source
     * coordinates.
     */
    public void paint(Graphics2D g, Transform2D t, Shape clip, boolean high) {
        SortPair<BufferedImage, Double> image = imageFor(t,high);
        if (image != null) {
            Graphics2D g2 = (Graphics2D) g.create();
            if (!debug) {
                g2.clip(ClipUtils.transformedShape(clip,t));
            }
            Transform2D i = toImageSpace(t);
            g2.transform(new AffineTransform2D(i).toAffineTransform());
            g2.drawImage(image.first, AffineTransform.getScaleInstance(image.second, image.second), Settings.imageObserver);
            if (debug) {
                g2.dispose();
                // The debug outline is drawn on a fresh copy, so the clip appears in the caller's
                // own coordinates, untransformed.
                g2 = (Graphics2D) g.create();
                g2.setColor(Color.magenta);
                g2.draw(clip);
            }
            g2.dispose();
        }
    }

    /**
     * Returns t itself when the image is not flipped. Otherwise it combines t with the flip for
     * this image's height.
     */
    public Transform3D toImageSpace(Transform3D t) {
        if (!flipped) {
            return t;
        }
        return t.multiply(new Transform3DAdapter(flipTransform(image.getHeight())));
    }

    public Transform2D toImageSpace(Transform2D t) {
        if (!flipped) {
            return t;
        }
        return t.concatenate(flipTransform(image.getHeight()));
    }

    /**
     * Scales the colour's own alpha, for example 200 with alpha 0.5 gives 100. At full opacity the
     * same Color object is returned.
     */
    private Color applyAlpha(Color color) {
        if (alpha >= 1) {
            return color;
        }
        int a = Math.round(color.getAlpha() * alpha);
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), a);
    }

    public Shape getBounds() {
        return bounds;
    }

    /**
     * Blocks until level 0 has been traced. If the task was interrupted or failed, awaitShapes
     * returns an empty list.
     */
    public Iterable<SortPair<Color, Shape>> getShapes() {
        if (levels.isEmpty()) {
            return Collections.emptyList();
        }
        return levels.get(0).awaitShapes();
    }

    public Color2 withAlpha(int alpha) {
        return withSizeAndAlpha(alpha,255);
    }

    /**
     * size is a target length for the longer side: for 1000x400, size 200 gives scale 0.2 and
     * level 2 (longer side 250). A result of level 0 returns this instance unchanged. alpha (0 to
     * 255) scales this instance's opacity, so 255 keeps it.
     */
    public Color2 withSizeAndAlpha(int size, int alpha) {
        if (levels.isEmpty()) {
            return this;
        }
        int newLevelIndex = levelIndex((double) size / Math.max(image.getWidth(), image.getHeight()));
        if (newLevelIndex == 0) {
            return this;
        }
        // The new opacity is the product, so 0.8 with alpha 128 gives about 0.4.
        return new Color2(this, newLevelIndex, this.alpha * alpha / 255f);
    }

    public Color2 withAlpha(float alpha) {
        // Replaces rather than multiplies the current opacity, and keeps minLevel. The derived
        // constructor clamps the value to [0, 1].
        return alpha >= 1 ? this : new Color2(this, minLevel, alpha);
    }

    /**
     * Shared by the constructor, paint and toImageSpace, so clips, pixels and transforms all use
     * one flip for the image height.
     */
    public static Transform2D flipTransform(double height) {
        // Swap y axis
        return new AffineTransform2D(1, 0, 0, 0, -1, height);
    }
}
