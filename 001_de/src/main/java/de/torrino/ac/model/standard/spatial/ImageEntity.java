package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LoadStatus;
import de.torrino.ac.database.LoadedImage;
import de.torrino.ac.database.RasterImageDef;
import de.torrino.ac.database.LinetypeSource;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collections;

import unnamed.ColorCache;
import unnamed.BlockScope;
import unnamed.ClipUtils;
import unnamed.Collections2;
import unnamed.Color2;
import unnamed.ColorUtils;
import unnamed.DrawableShape;
import unnamed.BoundingBox;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.NodeKey;
import unnamed.ResolvedAttributes;
import unnamed.Settings;
import unnamed.ShapeData;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * A {@link Node} that models an image.
 *
 * If no image is available, the {@link #fallback} node is drawn instead.
 */
public class ImageEntity extends AbstractSpatial
{
    /**
     * The reduced image size. May be wired with the
     * <code>dxf.image.reduced.size</code> setting.
     */
    private static final int reducedImageSize = Settings.getInt("dxf.image.reduced.size", 64);


    /**
     * An empty placeholder image used while the real image is not yet loaded.
     */
    private static final Color2 emptyImage = new Color2(
                    new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB), true
            );


    /**
     * The image together with its transform.
     */
    private TransformedImage cachedImage;


    /**
     * The fallback drawing entity if no image is loaded.
     */
    private final Node fallback;


    /**
     * The clip shape which is drawn in addition to the image, if any.
     */
    private DrawableShape<?> clipShape;


    /**
     * The transparency to use in case any.
     */
    private final int transparency2;


    /**
     * Creates an image entity from a raster image definition.
     *
     * @param  imageDef the image definition to use
     * @param  fallback the node to draw in case the image is not available
     * @param  shape the clipping shape
     * @param  transparency2 the transparency of the image
     * @param  clipped {@code true} in case the clip shape is drawn as well
     */
    public ImageEntity(
            final RasterImageDef imageDef,
            final Node fallback,
            final Shape shape,
            final int transparency2,
            final boolean clipped
    ) {
        this.fallback = fallback;
        this.transparency2 = transparency2;

        if (imageDef != null) {
            final LoadedImage loaded = imageDef.getLoadResult();
            // While the load status is still Unknown, a placeholder goes in now and a listener
            // later swaps in the clipped image; any other status takes the clipped image at once.
            if (loaded.getLoadStatus() == LoadStatus.Unknown) {
                // postpone the generation of the clipped image to the future

                final ShapeData size = imageDef.getImageSize();
                final Shape imageShape;
                // Without a clip shape the outline is the whole image rectangle; e.g. a 640 x 480
                // image gives the rectangle from (0,0) to (640,480).
                if (shape == null) {
                    imageShape =
                            new Rectangle2D.Double(
                                    0,
                                    0,
                                    size.getX(),
                                    size.getY()
                            );
                }
                else {
                    // The clip shape is mapped through Color2.flipTransform built from the image
                    // height before it becomes the placeholder outline.
                    imageShape =
                            ClipUtils.transformedShape(
                                    shape,
                                    Color2.flipTransform(size.getY())
                            );
                }

                // The 1x1 emptyImage placeholder means "not loaded yet"; hasRealImage compares
                // against it by identity, so this exact instance must be used.
                this.cachedImage =
                        new TransformedImage(
                                emptyImage,
                                imageShape,
                                Transform3D.IDENTITY
                        );

                // The listener gets the same clip shape as the loaded branch below, so both paths
                // call getClippedImage(shape) alike.
                loaded.addListener(new ClippedImageLoader(this, shape));
            }
            else {
                // If getClippedImage returns null, cachedImage stays null and painting uses the
                // fallback.
                setImageTransformed(
                        loaded.getClippedImage(shape),
                        Transform3D.IDENTITY
                );
            }
        }

        // The outline is kept only when a clip shape exists and clipped is set; with clipShape
        // null, hit tests and visibility depend on the image or the fallback.
        if (shape != null && clipped) {
            this.clipShape = new DrawableShape<>(shape);
        }
    }


    /**
     * The constructor of the image entity that takes an explicitly
     * held image as source.
     *
     * @param  image the image data of the image
     * @param  fallback the fallback if no image data
     * @param  transparency2 the image transparency
     */
    public ImageEntity(
            final Color2 image,
            final Node fallback,
            final int transparency2
    ) {
        this.fallback = fallback;
        this.transparency2 = transparency2;

        // A null image leaves cachedImage null, so this entity then always paints its fallback.
        setImageTransformed(image, Transform3D.IDENTITY);
    }


    /**
     * Sets the image data. Usually this call is wired to a {@link ClippedImageLoader}
     * if the image is not yet loaded.
     * 
     * @param image the image data to use
     */
    synchronized void setImage(final Color2 image)
    {
        // Keeps the transform that applyTransform has built up on the placeholder, so the loaded
        // image lands in the same place. cachedImage must not be null here. Synchronized with
        // applyTransform so neither update is lost.
        setImageTransformed(image, cachedImage.getTransform());
    }


    private synchronized void setImageTransformed(
            final Color2 image,
            final Transform3D transform
    ) {
        // A null image stores null, which every caller treats as "no image, use the fallback".
        this.cachedImage =
                (image == null) ? null : new TransformedImage(image, transform);
    }


    /**
     * Computes and returns the image to paint with the current transparency settings computed.
     *
     * @param key the node key to use
     * @param attributes the current attributes with which this entity is drawn. May be {@code null}.
     * @return the image to paint with optional transformation and transparency. May be {@code null}.
     */
    private synchronized TransformedImage getPaintImage(
            final NodeKey key,
            final ResolvedAttributes attributes
    ) {
        // The "Draw.Image.OnlyFallback" flag, false by default, forces the fallback even when an
        // image is loaded.
        if (cachedImage == null || key.getFlag("Draw.Image.OnlyFallback", false)) {
            return null;
        }

        // Without attributes no transparency can be resolved, so the cached image is returned
        // unscaled; the geometry-only callers pass null for this reason.
        if (attributes == null) {
            return cachedImage;
        }

        final int alpha;

        // -1 takes the alpha of the resolved colour, -2 the alpha of the layer colour, and any
        // other value is used directly as the alpha.
        switch (transparency2) {
        case -1:
          // use the alpha of the resolved color

          final Colour colour = attributes.getColor();
          final LayerRecord layer = attributes.resolveLayer(this);
          alpha = ColorUtils.alpha(
                  resolveColor(colour, layer).resolve(ColorCache.getBlack())
          );

          break;
        case -2:
          // use the alpha of the layer's color
          alpha = ColorUtils.alpha(
                  attributes
                  .resolveLayer(this)
                  .getColor()
                  .resolve(ColorCache.getBlack())
          );

          break;
        default:
          // use the transparency of the image
          alpha = transparency2;

          break;
        }

        // Float division maps alpha to a factor; e.g. 255 gives 1.0 (unchanged) and 128 gives
        // about 0.50.
        return cachedImage.withAlpha(alpha/255f);
    }


    @Override
    protected boolean requiresClip()
    {
        return true;
    }


    @Override
    public Iterable<Node> getChildren()
    {
        if (!isEmpty()) {
            return Collections.emptyList();
        }

        return Collections2.listOf(new Node[] { fallback });
    }


    @Override
    public boolean isEmpty()
    {
        return
            !hasRealImage(getPaintImage(BlockScope.BLACK, null)) &&
            fallback != null;
    }


    @Override
    public void paint(
            final NodeKey key,
            final StatefulDrawTarget target,
            final ResolvedAttributes attributes
    ) {
        drawWithFallback(key, target, attributes);
    }


    /**
     * Draws the image, or the fallback if no image is available, to the given target.
     *
     * @param key the node key to use
     * @param target the draw target to paint at
     * @param attributes the current attributes
     */
    private void drawWithFallback(
            final NodeKey key,
            final StatefulDrawTarget target,
            final ResolvedAttributes attributes
    ) {
        // An invisible entity draws neither outline, image nor fallback.
        if (!resolveVisibility(key.getMarker(), key, attributes.getLayer()).isActive()) {
            return;
        }

        // draw the clip shape if any

        if (this.clipShape != null) {
            // The clip outline is drawn first, so the image is painted over it.
            target.drawShape(
                this.clipShape,
                key.getResource(),
                Double.NEGATIVE_INFINITY
            );
        }

        // get the image with its transparency applied

        final TransformedImage paint = getPaintImage(key, attributes);

        // The placeholder counts as no image, so the fallback is shown while loading is pending.
        if (paint == null || !hasRealImage(paint)) {
            // no image present
            // use the default rendering
            if (this.fallback != null) {
                // The fallback gets the attributes resolved through this entity.
                this.fallback.paint(key, target, attributes.resolve(this));
            }

            return;
        }

        target.drawImage(paint);
    }


    @Override
    public void paintWithStyle(
            final NodeKey key,
            final StatefulDrawTarget target,
            final ResolvedAttributes attributes,
            final ItemListener2 itemListener
    ) {
        // itemRemoved sits in finally, so the listener sees a matching pair even if drawing
        // throws.
        final Object itemKey = getValue();

        if (itemKey != null) {
            itemListener.itemAdded(itemKey);
        }

        try {
            drawWithFallback(key, target, attributes);
        }
        finally {
            if (itemKey != null) {
                itemListener.itemRemoved(itemKey);
            }
        }
    }


    @Override
    public boolean isVisible(final NodeKey key, final LayerRecord layer)
    {
        if (!resolveVisibility(key.getMarker(), key, layer).isActive()) {
            return false;
        }

        // With a clip outline there is always something to draw, whatever the image state.
        if (this.clipShape != null) {
            return true;
        }

        return
            hasRealImage(getPaintImage(BlockScope.BLACK, null)) ||
            this.fallback != null &&
            this.fallback.isVisible(key, resolveLayer(layer));
    }


    private static boolean hasRealImage(final TransformedImage paint)
    {
        // An identity comparison with the placeholder instance, so a pending load counts as no
        // image.
        return paint != null && paint.getImage() != emptyImage;
    }


    @Override
    public void paintAt(
            final NodeKey key,
            final StatefulDrawTarget target,
            final ResolvedAttributes attributes,
            final int level,
            final int subdivision
    ) {
        // ignore non-top levels

        if (level != 0) {
            // Only level 0 draws; deeper levels return without drawing anything.
            return;
        }

        if (!resolveVisibility(key.getMarker(), key, attributes.getLayer()).isActive()) {
            return;
        }

        // draw the clip shape if any

        if (this.clipShape != null) {
            target.drawShape(
                    this.clipShape,
                    key.getResource(),
                    Double.NEGATIVE_INFINITY
            );
        }

        // get the image with its transparency applied

        final TransformedImage paint = getPaintImage(key, attributes);

        if (paint == null || !hasRealImage(paint)) {
            // no image present
            // use the default rendering
            if (this.fallback != null) {
                // The fallback is painted at the same level and subdivision.
                this.fallback.paintAt(key, target, attributes.resolve(this), level, subdivision);
            }

            return;
        }

        // use the reduced image size

        target.drawImage(paint.withSize(reducedImageSize));
    }


    @Override
    public int findHits(
            final NodeKey key,
            final BoundingBox boundingBox,
            final Transform3D transform,
            final LayerRecord layer,
            final EnumFlags<ImportOption> options
    ) {
        // With IncludeInvisibleLayers, hits are collected even on invisible layers.
        if (
            !options.contains(ImportOption.IncludeInvisibleLayers) &&
            !resolveVisibility(key.getMarker(), key, layer).isActive()
        ) {
            return 0;
        }

        // add the clipshape if present

        if (this.clipShape != null) {
            // The clip outline takes precedence: only its path is added, and the image rectangle
            // is then ignored.
            boundingBox.addSegments(clipShape.transformed(transform).getPath());
            return 1;
        }

        // add the image with the correct transform if present

        if (hasRealImage(getPaintImage(BlockScope.BLACK, null))) {
            // Uses cachedImage directly rather than the transparency-scaled copy, since only the
            // geometry counts here.
            boundingBox.addSegments(this.cachedImage.transformedBy(transform).getPath());
            return 1;
        }

        // fall back to the wrapped entity's hit detection

        return
            this.fallback == null ? 0 :
            this.fallback.findHits(
                    key,
                    boundingBox,
                    transform,
                    resolveLayer(layer),
                    options
            );
    }


    @Override
    public void setVisible(final boolean visible)
    {
        // ignored
    }

    @Override
    public Node snapTo(
            final double size,
            final Vec3 direction,
            final NodeFactory factory
    ) {
        // Images are not extruded; snapping returns this entity unchanged.
        return this;
    }


    /**
     * Outline, image and fallback all get the same transform so they stay aligned. Synchronized
     * with setImage so a load arriving meanwhile keeps the transform.
     */
    @Override
    public synchronized void applyTransform(final Transform3D transform)
    {
        if (this.clipShape != null) {
            this.clipShape = this.clipShape.transformed(transform);
        }

        if (this.cachedImage != null) {
            this.cachedImage = this.cachedImage.transformedBy(transform);
        }

        if (this.fallback != null) {
            this.fallback.applyTransform(transform);
        }
    }


    @Override
    public Node applyStyle(
            final Transform3D transform,
            final LayerRecord defaultLayer,
            final LinetypeSource linetype,
            final NodeMap source
    ) {
        // The entity is dropped (null) only when there is no image, no outline and no fallback.
        return
            this.cachedImage == null &&
            this.clipShape == null &&
            this.fallback == null
            ? null : this;
    }


    @Override
    public TransformNode intersect(
            final NodeKey key,
            final BoundedDrawTarget target,
            final LayerRecord layer
    ) {
        // With an outline or a real image, the default intersection applies; otherwise the
        // fallback's result is used.
        if (this.clipShape != null) {
            // clip shape present: default handling
            return super.intersect(key, target, layer);
        }

        if (hasRealImage(getPaintImage(BlockScope.BLACK, null))) {
            // we have a real image loaded

            return super.intersect(key, target, layer);
        }

        if (this.fallback == null) {
            // nothing we can do
            return null;
        }

        // wrap the fallback's result in mine
        final TransformNode fallbackResult =
                this.fallback.intersect(key, target, resolveLayer(layer));

        // The fallback's result is wrapped so that this entity, not the fallback, is the node of
        // the result.
        return
            fallbackResult == null ? null :
            new TransformNode(this, fallbackResult);
    }
}
