package de.torrino.ac.db.proxy;

import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcInfiniteLineBase;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcLwPolyline;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.db.PlotSettings;
import de.torrino.ac.db.ProtoLine2D;
import de.torrino.ac.db.ProtoText;
import de.torrino.ac.db.TextLayouter;
import de.torrino.ac.fonts.AcFont;
import de.torrino.ac.fonts.BigFontWrapper;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;

import java.util.List;
import java.util.Stack;

/**
 * <p>
 * A proxy display which draws nothing, but collects bounds.
 * </p>
 */
public class BoundsProxyGraphicsDisplay implements ProxyGraphicsDisplay
{
    /**
     * The extents being collected.
     */
    @NotNull
    private final VariableBounds3D boundsCollect;
    /**
     * How to handle rays and infinite lines when calculating bounds.
     *
     */
    @NotNull
    private final RayBoundsHandling rayBoundsHandling;
    /**
     * Stack of transformations.
     *
     */
    @NotNull
    private final Stack<Transformation3D> transformStack = new Stack<>();
    /**
     * The entity containing the data we are iterating over.
     *
     */
    @NotNull
    private final AcEntity<?> entity;

    /**
     * Current color used in the bounds-collection process (required for text)
     *
     */
    @NotNull
    private AcColor currentColor;

    /**
     * The {@link Drawing} containing this display.
     *
     */
    @NotNull
    private final Drawing drawing;

    /**
     * The current font; needed to calculate text extents.
     *
     */
    @Nullable
    private final AcFont currentFont;

    /**
     * Vertical text flag
     *
     */
    private final boolean vertical;

    /**
     * Create a proxy display collecting the bounds of the drawn proxy commands.
     *
     * @param entity the {@link AcEntity entity} whose graphics we are working on
     * @param boundsCollect the collector to add coordinates to
     * @param trafo         the initial transformation
     * @param rayBoundsHandling how to handle rays and infinite lines when calculating bounds
     */
    public BoundsProxyGraphicsDisplay(final @NotNull AcEntity<?> entity, final @NotNull VariableBounds3D boundsCollect,
                                      final @NotNull Transformation3D trafo, final @NotNull RayBoundsHandling rayBoundsHandling)
    {
        this.entity = entity;
        this.boundsCollect = boundsCollect;
        this.rayBoundsHandling = rayBoundsHandling;
        // The stack always starts with the initial transformation. Pushes and pops must stay
        // balanced, since an extra pop empties the stack and the next peek throws
        // EmptyStackException.
        this.transformStack.push(trafo);

        this.drawing = entity.getDrawing();
        // Font and vertical flag are taken from the default text style once and stay fixed; only
        // the color changes while drawing.
        this.currentFont = this.drawing.getDefaultTextStyle().getFont();
        this.vertical = this.drawing.getDefaultTextStyle().isVertical();
        // Starts as the entity color until a setColor command arrives; text layout receives it.
        this.currentColor = entity.getAcColor();
    }

    @NotNull
    public Drawing getDrawing()
    {
        return this.drawing;
    }

    /**
     * Set the 3D extents of this graphics object. The given bounds are transformed using the
     * bounds-collection process's transformation.
     *
     * @param extents the 3D extents of this object
     */
    public void setExtents(final @NotNull Bounds3D extents)
    {
        // Extents are given in local coordinates and pass through the current top transformation
        // before being added.
        final Bounds3D transformedBounds = TrafoUtil.createTransformedBounds(transformStack.peek(), extents);
        boundsCollect.add(transformedBounds);
    }

    /**
     * Add a circle's bounds to the bounds-collection process. The circle is approximated
     * by a polyline which is transformed by the bounds-collection process's transformation.
     *
     * @param circle the circle to add to the bounds
     */
    public void drawCircle(final @NotNull Circle3D circle)
    {
        // Bounds come from the polygon approximation, not the exact curve, so they can fall
        // slightly short of the true circle's extents.
        final ProtoLine2D protoLine2D = circle.toProtoLine2D(ProtoLine2D.DEFAULT_CIRCLE_SEGMENTS);
        protoLine2D.addContinuousBounds(boundsCollect, transformStack.peek());
    }

    /**
     * Add an arc's bounds to the bounds-collection process. The arc is approximated
     * by a polyline which is transformed by the bounds-collection process's transformation.
     *
     * @param arc the arc to add to the bounds
     */
    public void drawArc(final @NotNull Arc3D arc)
    {
        // Arc3D overrides toProtoLine2D, so this collects only the points along the arc, plus the
        // center for a pie arc.
        drawCircle(arc);
    }

    /**
     * Add a polyline to the bounds-collection process. The method simply adds all vertices
     * to the current bounds result.
     *
     * @param vertices coordinates of all vertices
     */
    public void drawPolyline(final @NotNull List<IPoint3D> vertices)
    {
        // Only vertices matter, because straight segments between them cannot reach beyond their
        // end points.
        final Transformation3D trafo = transformStack.peek();
        for (final IPoint3D vertex : vertices)
        {
            boundsCollect.add(trafo.mult(vertex));
        }
    }

    public void drawPolygon(final @NotNull List<IPoint3D> vertices)
    {
        // A polygon covers the same extents as the polyline through its vertices; filling adds
        // nothing outside them.
        drawPolyline(vertices);
    }

    public void drawMesh(final @NotNull MeshCommand meshCommand)
    {
        final Transformation3D trafo = transformStack.peek();
        // Iterating in reverse makes no difference, as adding points to bounds does not depend on
        // order.
        for (int i=meshCommand.getRows()-1 ; i>=0 ; i--)
        {
            for (int j=meshCommand.getColumns()-1 ; j>=0 ; j--)
            {
                boundsCollect.add(trafo.mult(meshCommand.getPoint(i, j)));
            }
        }
    }

    public void drawShell(final @NotNull ShellCommand shellCommand)
    {
        final Transformation3D trafo = transformStack.peek();
        // Only vertices count, since faces lie within the box of their vertices.
        for (int i=shellCommand.getVertexCount()-1 ; i>=0 ; i--)
        {
            boundsCollect.add(trafo.mult(shellCommand.getVertex(i)));
        }
    }

    /**
     * Adds bounds for a text with the given parameters.
     *
     * @param text      the text to be drawn
     * @param point     start point of the baseline (in generated local coordinates)
     *                  In local coordinates this has x=0, y=<em>Baseline</em>.
     * @param normal    plane normal of the base plane of the text (usually (0, 0, 1) for a ground-oriented text)
     * @param direction direction of the text (usually (1, 0, 0) for a horizontal, left to right drawing)
     * @param height    dominant height of text; this is (a close approximation) of the height of uppercase characters
     *                  in the text.
     * @param ratio     width ration. Will usually be 1.0 for a regular-width 1:1 font.
     * @param slant     slant angle of the font.
     */
    public void drawText(final @NotNull String text, final @NotNull IPoint3D point,
                         final @NotNull IVector3D normal, final @NotNull IVector3D direction,
                         final double height, final double ratio, final @NotNull Angle slant)
    {
        // Without a default font no text extents can be measured, so the text adds no bounds.
        if (currentFont==null)
        {
            return;
        }
        final StringBuilder originalText = new StringBuilder(text.length());
        final ProtoText[] protoTexts =
                TextLayouter.getProtoTextChunks(text, false, currentFont, height, ratio, slant, currentColor,
                        false, false, vertical, currentFont, originalText);
        // An empty chunk array leaves the bounds unchanged.
        if (protoTexts.length>0)
        {
            // calculate bounds
            final Transformation3D trafo = transformStack.peek().mult(
                    TrafoUtil.createTranslation3D(point).mult(TrafoUtil.createRotation3D(direction, normal)));
            for (final ProtoText protoText : protoTexts)
            {
                protoText.addBounds(boundsCollect, trafo, ProtoText.WhiteSpaceHandlingFlags.NONE);
            }
        }
    }

    /**
     * Adds bounds for a text with the given parameters.
     *
     * @param text       the text to be drawn
     * @param mirror     mirror flag
     * @param point      start point of the baseline (in generated local coordinates)
     *                   In local coordinates this has x=0, y=<em>Baseline</em>.
     * @param normal     plane normal of the base plane of the text (usually (0, 0, 1) for a ground-oriented text)
     * @param direction  direction of the text (usually (1, 0, 0) for a horizontal, left to right drawing)
     * @param height     dominant height of text; this is (a close approximation) of the height of uppercase characters
     *                   in the text.
     * @param ratio      width ration. Will usually be 1.0 for a regular-width 1:1 font.
     * @param slant      slant angle of the font.
     * @param extrusion  extrusion vector
     * @param fontFile   the basic font file to be used to create the text
     * @param bigFontFile a big font file to be used in the creating process; can be empty
     */
    public void drawText(final @NotNull String text, final boolean mirror, final @NotNull IPoint3D point,
                         final @NotNull IVector3D normal, final @NotNull IVector3D direction,
                         final double height, final double ratio, final @NotNull Angle slant,
                         final @NotNull IVector3D extrusion, final @NotNull String fontFile, final @NotNull String bigFontFile)
    {
        if (currentFont==null)
        {
            return;
        }
        // If the font file cannot be resolved, the text adds no bounds at all.
        AcFont font = drawing.getFont(fontFile, null);
        if (font ==null)
        {
            return;
        }
        // An empty big font name skips the lookup. If the big font cannot be found, the base font
        // is used alone.
        if (!bigFontFile.isEmpty())
        {
            final AcFont bigFont = drawing.getBigFont(bigFontFile, null);
            if (bigFont!=null)
            {
                font = new BigFontWrapper(font, bigFont);
            }
        }
        final StringBuilder originalText = new StringBuilder(text.length());
        final ProtoText[] protoTexts =
                TextLayouter.getProtoTextChunks(text, mirror, font, height, ratio, slant, currentColor,
                        false, false, vertical, font, originalText);
        if (protoTexts.length>0)
        {
            // calculate bounds
            final Transformation3D trafo = transformStack.peek().mult(
                    TrafoUtil.createTranslation3D(point).mult(TrafoUtil.createRotation3D(direction, normal)));
            for (final ProtoText protoText : protoTexts)
            {
                protoText.addBounds(boundsCollect, trafo, ProtoText.WhiteSpaceHandlingFlags.NONE);
            }
        }
    }

    /**
     * Adds bounds for an infinite line with a given direction and one data point.
     *
     * @param dataPoint the position data for the line.
     * @param direction the direction data for the line.
     */
    public void drawXLine(final @NotNull IPoint3D dataPoint, final @NotNull IVector3D direction)
    {
        // The final true marks an infinite line; drawRay passes false. How far either reaches into
        // the bounds depends on rayBoundsHandling.
        AcInfiniteLineBase.addBounds(boundsCollect, transformStack.peek(), rayBoundsHandling, dataPoint, direction, true);
    }

    /**
     * Adds bounds for a ray with a given direction and one data point.
     *
     * @param dataPoint data point for the ray.
     * @param direction the direction data for the ray.
     */
    public void drawRay(@NotNull final IPoint3D dataPoint, @NotNull final IVector3D direction)
    {
        AcInfiniteLineBase.addBounds(boundsCollect, transformStack.peek(), rayBoundsHandling, dataPoint, direction, false);
    }

    /**
     * Adds bounds for a lightweight polyline.
     *
     * @param polyline the lightweight polyline
     */
    public void drawLwPolyline(final @NotNull AcLwPolyline polyline)
    {
        // The ray handling is passed on because the polyline computes its own extents.
        polyline.addBounds(boundsCollect, transformStack.peek(), rayBoundsHandling, true);
    }

    /**
     * <p>
     * Set the color for subsequent draw commands.
     * </p>
     *
     * @param color the color
     */
    public void setColor(final @NotNull AcColor color)
    {
        // Only text layout uses the color afterwards; other shapes ignore it.
        this.currentColor = color;
    }

    /**
     * Set a layer for the subsequently drawn objects. Ignored here.
     *
     * @param layer the layer
     */
    public void setLayer(final @Nullable AcLayer layer)
    {
    }

    /**
     * Set a new linetype to use with subsequent drawings.
     *
     * @param lineType the linetype
     */
    public void setLineType(final @Nullable AcLineType lineType)
    {
    }

    /**
     * Set a new marker
     *
     * @param marker marker id
     */
    public void setMarker(final int marker)
    {
    }

    /**
     * Set filled mode for the following drawing commands
     *
     * @param filled whether to draw filled shapes from now on
     */
    public void setFilled(final boolean filled)
    {
    }

    /**
     * Set the lineweight for key point drawing
     *
     * @param lineWeight the lineweight
     */
    public void setLineWeight(final short lineWeight)
    {
    }

    /**
     * Set linetype scale change
     *
     * @param lineTypeScale the new linetype scale
     */
    public void setLineTypeScale(final double lineTypeScale)
    {
    }

    /**
     * Set thickness for subsequent drawings
     *
     * @param thickness the drawing thickness in Z value
     */
    public void setThickness(final double thickness)
    {
    }

    /**
     * Plot settings do not affect extents.
     */
    public void setPlotStyle(final @Nullable PlotSettings plotSettings)
    {
    }

    /**
     * Clipping is ignored, so clipped geometry still counts fully toward the bounds.
     */
    public void pushClip(@NotNull final IVector3D normal, @NotNull final IPoint3D origin, @NotNull final List<IPoint2D> boundary,
                         @NotNull final Transformation3D trafo, @NotNull final Transformation3D trafoInverse,
                         @Nullable final Double frontDist, @Nullable final Double backDist)
    {
    }

    /**
     * Like pushClip, this does nothing and never touches the transformation stack.
     */
    public void popClip()
    {
    }

    public void pushTransformation(@NotNull final Transformation3D trafo)
    {
        // The new top combines the current top with the given transformation, so nested
        // transformations accumulate.
        transformStack.push(transformStack.peek().mult(trafo));
    }

    public void popTransformation()
    {
        // This must pair with an earlier pushTransformation; the initial transformation from the
        // constructor must never be popped.
        transformStack.pop();
    }

    /**
     * Materials do not affect extents.
     */
    public void setMaterial(@NotNull final AcMaterial material)
    {
    }
}
