package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.Glyph;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LayerVisibility;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Stack;

import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.ClipResult;
import unnamed.ClipUtils;
import unnamed.Coords3D;
import unnamed.DrawableShape;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.CodePointIterator;
import unnamed.LayoutFlag;
import unnamed.NodeKey;
import unnamed.Path2D;
import unnamed.Point2;
import unnamed.Point32;
import unnamed.ResolvedAttributes;
import unnamed.ShapeData;
import unnamed.TextSource;
import unnamed.Settings;
import unnamed.AffineTransform3D;
import unnamed.AffineTransform2D;
import unnamed.AwtPoint2D;
import unnamed.BoundingBox;
import unnamed.AffineTransform3D;
import unnamed.Transform2DAdapter;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vec3;
import unnamed.Vector3;

/**
 * A node for glyps.
 *
 */
public class TextElement extends AbstractSpatial implements Cloneable {
    /**
     * Element count above which paint first tries bounds culling and the minimum-size shortcut;
     * smaller texts are always drawn in full.
     */
    private static final int CLIP_LIMIT = Settings.getInt("drawtext.clip.limit", 8);

    /**
     * The glyph transform.
     */
    private Transform3D transform;

    /**
     * A number of shapes that reflect the string, separated by any kerning.
     */
    private OutlineHolder[] segments = null;
    private VertexList[] lines = null;

    /**
     * The text boundaries in the local coordinate frame.
     */
    private Clip bounds = Clip.EMPTY;

    /**
     * Total drawable elements: the summed segment lengths plus one per underline or overline; zero
     * means paint draws nothing.
     */
    private int size = 0;

    /**
     * Applied to each segment advance before spacing is added; spacing itself is not scaled.
     */
    private double scale = 1.0;
    private final double spacing;
    private final boolean clipping;
    private final String text;
    private final double lineHeight;

    /**
     * Constructor.
     *
     * @param glyph	the glyph definition
     * @param factory   the node factory for creating sub-items
     * @throws NullPointerException if {@code glyph} is {@code null}
     */
    public TextElement(Glyph glyph, NodeFactory factory) {
        this.text = glyph.getText();
        GlyphSource b = new GlyphCache(glyph.getFont());

        boolean clip = false;
        this.lineHeight = glyph.getFontSize();
        final AwtPoint2D org = glyph.getOffsetVector();
        // Columns are x, y, z and translation: x is stretched by height times width scale, the
        // oblique factor shears x by y, and y is scaled by the height.
        this.transform = new AffineTransform3D(
            lineHeight * glyph.getWidthFactor(), lineHeight * glyph.getWidthFactor() * glyph.getObliqueFactor(), 0, org.x,
            0, lineHeight, 0, org.y,
            0, 0, 1, 0);

        // Sized to the string length as an upper bound; the iterator may yield fewer entries, so
        // the array is trimmed below.
        this.segments = new OutlineHolder[glyph.getText().length()];

        final CodePointIterator ii = new CodePointIterator(glyph.getText());
        int idx = 0;

        this.scale = glyph.getCharSpacingFactor();
        // Spacing is divided by the line height because segments are drawn inside the glyph
        // transform, which already scales by the line height. For example, spacing 0.5 at height
        // 2.5 gives 0.2 local units per character.
        this.spacing = glyph.getWordSpacing() / lineHeight;

        for(int cnt = ii.first(); cnt != -1; cnt = ii.next()) {
            this.segments[idx] = b.glyph(cnt, glyph.isVertical());
            this.size += this.segments[idx].getLength();
            // A single segment that needs clipping makes the whole text paint inside a group.
            if(this.segments[idx].needsClip()) {
                clip = true;
            }
            ++idx;
        }

        // Trim the segments array to fit
        if(idx != this.segments.length) {
            OutlineHolder[] seg = new OutlineHolder[idx];

            System.arraycopy(this.segments, 0, seg, 0, idx);
            this.segments = seg;
        }
        this.clipping = clip;

        final Line2D[] l = glyph.getLines();
        if(l.length > 0) {
            this.lines = new VertexList[l.length];
            for(int i = 0; i < l.length; ++i) {
                // Each decoration line is kept in local coordinates with z set to 0, and it counts
                // as one item in size.
                final VertexList line = factory.newIndexElement(2);
                line.containsCoords(l[i].getX1(), l[i].getY1(), 0);
                line.containsCoords(l[i].getX2(), l[i].getY2(), 0);
                this.lines[i] = line;
            }
            size += l.length;
        }

        this.updateBounds();
    }

    /**
     * Update the non-transform bounding box of this glyph.
     */
    private void updateBounds() {
        // With no segments and no lines, the bounds stay EMPTY, so isValid is false and every
        // bounds-dependent step is skipped.
        if(this.segments.length <= 0 && this.lines == null) {
            this.bounds = Clip.EMPTY;
        } else {
            final PathCollector bounds = new PathCollector();

            // Bounds are measured by a dry run of drawTo with an identity matrix, so they hold no
            // glyph transform and are always in the local frame.
            this.drawTo(bounds, new AffineTransform3D(), Color.black, 0);
            this.bounds = bounds.getPath();
        }
    }

    /**
     * Draw the segments of this glyph to a graphics object.
     *
     * This plays the kerning back properly by adjusting the transform.
     *
     * @param target	the painter to paint to
     * @param transform	the transform to start with
     * @param color	the line colour
     * @param penWidth  the pen width for the drawing
     */
    private void drawTo(PaintTarget target, AffineTransform3D transform, Color color, double penWidth) {
        if(this.segments.length > 0) {
            // The advance is applied after every segment except the last, so the cursor is never
            // moved past the end of the text.
            final int last = this.segments.length - 1;
            int i = 0;

            for (; i < last; ++i) {
                this.segments[i].draw(target, transform, color, penWidth);

                final ShapeData rpt = this.segments[i].getAdvance();

                // This mutates the caller's matrix in place, so callers must pass a matrix they
                // own.
                transform.translate(rpt.getX() * this.scale + this.spacing, rpt.getY() * this.scale, 0);
            }

            this.segments[i].draw(target, transform, color, penWidth);
        }
    }

    /**
     * Draw the segments of this glyph to a graphics object.
     *
     * This plays the kerning back properly by adjusting the transform.
     *
     * @param painter   the painter to use
     * @param color	the line colour
     * @param penWidth  the pen width for the drawing
     */
    private void paintSegments(StatefulDrawTarget painter, Color color, double penWidth) {
        if(this.segments.length > 0) {
            final int last = this.segments.length - 1;
            // Each segment is painted under the accumulated pen offset, which is pushed on top of
            // whatever transform the caller has active.
            final AffineTransform3D transform = new AffineTransform3D();
            int i = 0;

            for (; i < last; ++i) {
                // Push and pop wrap each segment so the painter's stack stays balanced even though
                // the offset matrix keeps changing.
                painter.pushTransform(transform);
                this.segments[i].paint(painter, color, penWidth);
                painter.popTransform();

                final ShapeData rpt = this.segments[i].getAdvance();

                transform.translate(rpt.getX() * this.scale + this.spacing, rpt.getY() * this.scale, 0);
            }

            painter.pushTransform(transform);
            this.segments[i].paint(painter, color, penWidth);
            painter.popTransform();
        }
    }

    /**
     * Paint this object to the painter.
     *
     * @param context	the context to resolve names
     * @param painter	the target device
     * @param layer	the layer below this item
     * @throws NullPointerException if context, painter or layer are {@code null}
     */
    @Override
    public void paint(NodeKey context, StatefulDrawTarget painter, ResolvedAttributes layer) {
        paintContent(context, painter, layer);
    }

    private void paintContent(NodeKey context, StatefulDrawTarget painter, ResolvedAttributes layer) {
        // Stop if this element is not visible
        final LayerVisibility el = this.resolveVisibility(context.getMarker(), context, layer.getLayer());

        if (!el.isActive()) {
            return;
        }

        if(context.getFlag("DRAW_TEXT", true)) {
            if(this.size > 0) {
                final LayerRecord layerInfo = layer.resolveLayer(this);
                final Color color = context.colorFor(layer.resolveColor(context.getMarker(), this), layerInfo);
                final double penWidth = context.lineWidthFor(layer.resolveTransparency(this), painter.getMeasure());

                // Culling and the size shortcut only pay off for larger texts; small ones skip
                // straight to drawing.
                if (this.size > CLIP_LIMIT) {
                    if (!painter.isPassthrough()) {
                        // Check clipping to this element with the boundaries
                        if (painter.computeLayout(this.bounds, this.transform) == ClipResult.ClippedAway)
                            return;
                    }

                    // Check if we should draw anything at all
                    final double minSize = context.getSkipTextHeight();
                    if (minSize > 0) {
                        if (this.bounds.isValid()) {
                            // Transform the text height into device coordinates
                            final Transform3D tf = painter.getTransform();

                            final Point2 min = this.bounds.getMin();
                            final Point2 max = this.bounds.getMax();
                            // The local height is the larger of the line height and the bounds
                            // height. Only y is mapped to device space, and z is dropped so depth
                            // does not add to the measured length.
                            final Point32 vDev = new Point32(0, Math.max(this.lineHeight, max.getY() - min.getY()), 0); // Take the max
                            tf.transformDirectionInPlace(vDev);
                            vDev.z = 0;
                            // Text smaller than the minimum device size is replaced by its
                            // bounding rectangle in the glyph frame, and the glyphs are not drawn.
                            if (vDev.length() < minSize) {
                                painter.pushTransform(this.transform);
                                try {
                                    painter.drawShape(new DrawableShape(new Rectangle2D.Double(min.getX(), min.getY(),
                                            max.getX() - min.getX(), max.getY() - min.getY()), false), color, penWidth);
                                } finally {
                                    painter.popTransform();
                                }
                                return;
                            }
                        }
                    }
                }

                // Draw lines, if any
                if (this.lines != null) {
                    // Lines carry their own coordinates and are painted before the glyph transform
                    // is pushed.
                    for (VertexList line : this.lines)
                        line.paint(context, painter, layer.resolve(this));
                }

                painter.pushTransform(this.transform);
                try {
                    // May add text
                    if (painter.isSelectable() && this.bounds.isValid())
                        painter.accept(this.text, Transform3D.IDENTITY, this.bounds);

                    if(this.clipping) {
                        painter.beginGroup();
                        this.paintSegments(painter, color, penWidth);
                        painter.endGroup();
                    } else this.paintSegments(painter, color, penWidth);
                } finally {
                    painter.popTransform();
                }
            }
        }
    }

    @Override
    public void paintWithStyle(NodeKey context, StatefulDrawTarget painter, ResolvedAttributes layer, ItemListener2 pathTransform) {
        final Object stateKey = this.getValue();
        if (stateKey != null)
            pathTransform.itemAdded(stateKey);

        try {
            paintContent(context, painter, layer);
        } finally {
            if (stateKey != null)
                pathTransform.itemRemoved(stateKey);
        }
    }

    /**
     * Check if this element is visible.
     *
     * @param context	the context to resolve names
     * @param layer	the layer below this item
     * @throws NullPointerException if context or layer are {@code null}
     * @return true if the item is visible, false if it shouldn't be drawn
     */
    @Override
    public boolean isVisible(NodeKey context, LayerRecord layer) {
        // Stop if this element is not visible
        final LayerVisibility el = this.resolveVisibility(context.getMarker(), context, layer);

        if (!el.isActive())
            return false;

        for (OutlineHolder segment : this.segments)
            if (segment.getLength() > 0)
                return true;

        return false;
    }

    @Override
    public int findHits(NodeKey context, BoundingBox bbox, Transform3D tf, LayerRecord layer, EnumFlags<ImportOption> options) {
        // Invisible elements still report their bounds when the import options ask for invisible
        // layers.
        if (options.contains(ImportOption.IncludeInvisibleLayers) || resolveVisibility(context.getMarker(), context, layer).isActive())
            return collectBounds(bbox, tf);
        else
            return 0;
    }

    /**
     * Collect the bounds of all geometry contained in this item.
     *
     * @param target the bounding box for all the geometry.
     * @param tf the geometry transform
     * @return the number of geometry items handled
     */
    public int collectBounds(BoundingBox target, Transform3D tf) {
        if (this.bounds.isValid()) {
            final Point2[] corners = new Point2[4];
            corners[0] = this.bounds.getMin();
            corners[3] = this.bounds.getMax();
            // All four corners are transformed, not just min and max, because a rotation or shear
            // can make the other corners extreme.
            corners[1] = new Vector3(corners[0].getX(), corners[3].getY(), 0);
            corners[2] = new Vector3(corners[3].getX(), corners[0].getY(), 0);

            final Transform3D total = tf.multiply(this.transform);

            for (int i = 0; i < 4; ++i)
                target.addVertex(total.transform(corners[i]));
        }

        // Returns size whether or not any bounds were included.
        return this.size;
    }

    @Override
    public void applyTransform(Transform3D tf) {
        if (this.transform != null)
            this.transform = tf.multiply(this.transform);
        else
            this.transform = new AffineTransform3D(tf);

        // Bounds are measured in the local frame, so rebuilding them here leaves them unchanged by
        // the new transform.
        updateBounds();
    }

    @Override
    public Node snapTo(double factor, Vec3 delta, NodeFactory factory) {
        // A zero factor would make the division below undefined, so the node is returned
        // unchanged.
        if (factor == 0)
            return this;

        final NodeGroup result = factory.newTransformedGroup(Transform3D.IDENTITY, 2 + this.size);

        result.copyFrom(this);

        // Translate text
        final TextElement translated;
        try {
            // The clone is shallow and shares segments and lines with this node, so only transform
            // and bounds are replaced on it.
            translated = (TextElement) clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }

        // Translate the translated part
        final Vec3 translation = delta.divide(factor);
        translated.transform = new AffineTransform3D(this.transform);
        translated.applyTransform(Transforms.translation3DOf((Coords3D) translation));

        if (this.bounds.isValid()) {
            // This overwrites the bounds that applyTransform just rebuilt with the local bounds
            // shifted by the translation.
            final BoundingBoxImpl transformedBounds = new BoundingBoxImpl(this.bounds);
            transformedBounds.translate(translation);
            translated.bounds = transformedBounds;
        } else
            translated.bounds = Clip.EMPTY;

        result.addChild(this);
        result.addChild(translated);

        // Connector edges follow the same pen advance as painting, so each outline vertex lines up
        // with its drawn glyph.
        final AffineTransform3D transform = new AffineTransform3D(this.transform);
        for (OutlineHolder segment : this.segments) {
            final Vector3[][] edges = segment.getOutline();
            if (edges != null) {
                for (int i = edges.length - 1; i >= 0; --i) {
                    for (int j = edges[i].length - 1; j >= 0; --j) {
                        final Vector3 a = edges[i][j];
                        final VertexList line = factory.newIndexElement(2);
                        line.contains(a);
                        // Each edge joins an outline vertex to its translated counterpart, and
                        // both ends are then put through the glyph transform.
                        line.containsCoords(a.x + translation.getX(), a.y + translation.getY(), a.z + translation.getZ());

                        line.applyTransform(transform);
                        line.copyFrom(this);

                        result.addChild(line);
                    }
                }
            }
            final ShapeData rpt = segment.getAdvance();
            transform.translate(rpt.getX() * this.scale + this.spacing, rpt.getY() * this.scale, 0);
        }
        return result;
    }

    /**
     * Edges are built the same way as in translated, but each end gets its own outer transform
     * composed with the pen position.
     */
    void emitEdges(NodeGroup target, Transform3D origTransform, Transform3D translation, NodeFactory factory) {
        final AffineTransform3D transform = new AffineTransform3D(this.transform);
        for (OutlineHolder segment : this.segments) {
            final Vector3[][] edges = segment.getOutline();
            if (edges != null) {
                for (int i = edges.length - 1; i >= 0; --i) {
                    for (int j = edges[i].length - 1; j >= 0; --j) {
                        final Vector3 a = edges[i][j];

                        final VertexList line = factory.newIndexElement(2);
                        line.contains(origTransform.multiply(transform).transform(a));
                        line.contains(translation.multiply(transform).transform(a));

                        line.copyFrom(this);

                        target.addChild(line);
                    }
                }
            }
            final ShapeData rpt = segment.getAdvance();
            transform.translate(rpt.getX() * this.scale + this.spacing, rpt.getY() * this.scale, 0);
        }
    }

    /**
     * Attach this node to the given colour object.
     *
     * @param colour the colour to attach.
     */
    @Override
    public void setColor(Colour colour) {
        super.setColor(colour);
        if (this.lines != null) {
            for (int i = lines.length - 1; i >= 0; --i)
                lines[i].setColor(colour);
        }
    }

    @Override
    public void setLayer(LayerRecord data) {
        super.setLayer(data);
        if (this.lines != null) {
            for (int i = lines.length - 1; i >= 0; --i)
                lines[i].setLayer(data);
        }
    }

    /**
     * Obtain the raw text
     * @return the text
     */
    public String getText() {
        return this.text;
    }

    /**
     * This assumes first plus count does not exceed the segment count; it has no upper clamp,
     * unlike buildBounds.
     */
    private Path2D buildPath(int first, int count) {
        final Path2D path = ClipUtils.newPath();

        int currentSegment = 0;
        final AwtPoint2D cursor = new AwtPoint2D();

        // Preroll to the first segment
        while (currentSegment < first) {
            final ShapeData rpt = this.segments[currentSegment].getAdvance();

            cursor.translate(rpt.getX() * this.scale + this.spacing, rpt.getY() * this.scale);

            ++currentSegment;
        }

        // Collect outline
        while (currentSegment < first + count) {
            final PathIterator pi = this.segments[currentSegment].getPathIterator(cursor.x, cursor.y);
            if (pi != null)
                path.append(pi, false);

            final ShapeData rpt = this.segments[currentSegment].getAdvance();

            cursor.translate(rpt.getX() * this.scale + this.spacing, rpt.getY() * this.scale);

            ++currentSegment;
        }

        return path;
    }

    private Clip buildBounds(int first, int count) {
        final Path2D path = ClipUtils.newPath();
        final BoundingBoxImpl bounds = new BoundingBoxImpl();

        int ci = 0;
        final AwtPoint2D cursor = new AwtPoint2D();

        // Preroll to the first segment
        while (ci < first) {
            final ShapeData rpt = this.segments[ci].getAdvance();

            cursor.translate(rpt.getX() * this.scale + this.spacing, rpt.getY() * this.scale);

            ++ci;
        }

        // Include starting position
        bounds.add(cursor);

        // Collect outline
        int limit = Math.min(first + count, segments.length); // Stay within the segment array
        while (ci < limit) {
            final PathIterator pi = this.segments[ci].getPathIterator(cursor.x, cursor.y);
            if (pi != null)
                path.append(pi, false);

            final ShapeData rpt = this.segments[ci].getAdvance();

            cursor.translate(rpt.getX() * this.scale + this.spacing, rpt.getY() * this.scale);

            ++ci;
        }

        // Include final position
        bounds.add(cursor);

        // An empty outline, for example a zero count or only blank characters, would give a
        // degenerate box. It is widened by the line height in each dimension that is zero.
        if (path.isEmpty()) {
            // Could happen if the range is empty. In this case, include two dimensions
            final Point32 box = bounds.getSize();
            if (box.y == 0)
                bounds.add(bounds.getMin().plus(new Point32(0, lineHeight, 0)));
            if (box.x == 0)
                bounds.add(bounds.getMin().plus(new Point32(lineHeight, 0, 0)));
        } else
            bounds.add(new BoundingBoxImpl(path.getBounds2D()));

        return bounds;
    }

    /**
     * Obtain a shape that bounds the given characters.
     *
     * @param firstIndex the first character to include
     * @param count the number of characters to include
     * @return a shape geometry object
     */
    public Shape getShape(int firstIndex, int count) {
        final Clip clip = buildBounds(firstIndex, count);
        if (clip.isValid()) {
            final Point2 min = clip.getMin();
            final Vec3 diff = clip.getMax().vectorTo(min);
            final Rectangle2D rect = new Rectangle2D.Double(min.getX(), min.getY(), diff.getX(), diff.getY());
            // With no transform or an identity one, the local rectangle is returned directly;
            // otherwise its corners are mapped through the glyph transform.
            if (this.transform == null || this.transform.isIdentity())
                return rect;
            else {
                final Path2D result = ClipUtils.newPath();
                result.append(rect.getBounds2D().getPathIterator(new AffineTransform2D(new Transform2DAdapter(this.transform)).toAffineTransform()),
                        false);
                return result;
            }
        } else
            return null;
    }

    /**
     * Paint a set of object segments in a single colour.
     *
     * @param target the draw target to use
     * @param color the region colour
     * @param firstIndex the first index to fill
     * @param count the number of region segments to fill
     */
    public void fillRegion(StatefulDrawTarget target, Color color, int firstIndex, int count) {
        final Path2D path = buildPath(firstIndex, count);
        // Negative infinity is passed as the pen width for a fill rather than a stroke, and the
        // clipping flag travels with the shape.
        target.drawShape(new DrawableShape(path, transform, clipping), color, Double.NEGATIVE_INFINITY);
    }

    @Override
    public Transform3D transformedBy(Transform3D parentTransform) {
        return this.transform != null ? parentTransform.multiply(this.transform) : parentTransform;
    }

    /**
     * Check whether this node supports explicit clipping.
     *
     * @return {@code true} if clipping is supported. This node supports clipping.
     */
    @Override
    protected boolean requiresClip() {
        return true;
    }

    /**
     * Clone this node.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public StatefulDrawTarget resolveAttributes(StatefulDrawTarget target) {
        if (this.transform != null)
            target.pushTransform(this.transform);
        return target;
    }

    @Override
    public void mergeAttributes(StatefulDrawTarget origTarget, StatefulDrawTarget target) {
        if (this.transform != null)
            target.popTransform();
    }

    @Override
    public TransformNode intersect(NodeKey ctx, BoundedDrawTarget hitCheck, LayerRecord layer) {
        // The hit checker is reset and then fed by a normal paint pass. If that finds no hit, the
        // whole bounds rectangle is tested as a fallback.
        hitCheck.finish();
        paint(ctx, hitCheck, new ResolvedAttributes(layer));

        if (!hitCheck.isComplete() && this.bounds.isValid()) {
            final Point2 min = this.bounds.getMin();
            final Point2 max = this.bounds.getMax();
            final DrawableShape shape = new DrawableShape(new Rectangle2D.Double(min.getX(), min.getY(), max.getX() - min.getX(), max.getY() - min.getY()), this.transform, true);
            try {
                hitCheck.drawShape(shape, Color.white, Double.NEGATIVE_INFINITY);
            } catch (Throwable th) {
                throw th;
            }
        }

        // A hit is reported as a TransformNode wrapping this element; a miss returns null.
        return hitCheck.isComplete() ? new TransformNode(this) : null;
    }

    @Override
    public void setVisible(boolean flag) {
    }

    /**
     * Hands this text, placed by the given transform, to the collector, so it can be searched.
     */
    @Override
    public void collectInto(Transform3D transform, Stack<Node> stack, Collection<TextSource> list) {
        list.add(new ShapeElement(transform, stack, this));
    }
}
