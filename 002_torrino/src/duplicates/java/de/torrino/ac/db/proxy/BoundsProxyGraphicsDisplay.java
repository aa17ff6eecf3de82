/*
 * Computes how far an entity's proxy graphics extend by acting as a display that draws nothing and
 * instead widens a caller-supplied VariableBounds3D with every primitive it is given. Each draw
 * call maps its points through the transformation on top of a stack. That stack starts with the
 * constructor's transformation and composes each pushed one onto it, so pushTransformation and
 * popTransformation must be balanced around nested content. Text is first laid out with
 * TextLayouter, using the current font, color and vertical flag, and the resulting chunks then add
 * their bounds. Line style, plot, layer and clip settings have no effect on the result.
 */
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

public class BoundsProxyGraphicsDisplay implements ProxyGraphicsDisplay {

    /**
     * The given transformation becomes the base of the stack. Font and vertical flag are fixed
     * from the drawing's default text style, and the color starts as the entity's own.
     */
    public BoundsProxyGraphicsDisplay(@NotNull AcEntity<?> entity, @NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling rayBoundsHandling) {
        this.entity = entity;
        this.boundsCollect = bounds;
        this.rayBoundsHandling = rayBoundsHandling;

        this.transformStack.push(transformation);

        drawing = entity.getDrawing();
        currentFont = drawing.getDefaultTextStyle().getFont();
        vertical = drawing.getDefaultTextStyle().isVertical();
        currentColor = entity.getAcColor();
    }

    @Override
    public @NotNull Drawing getDrawing() {
        return drawing;
    }

    @Override
    public void setExtents(@NotNull Bounds3D bounds3D) {
        // The box is mapped through the current transformation, so extents given in local
        // coordinates end up in the same space as drawn points.
        boundsCollect.add(TrafoUtil.createTransformedBounds(transformStack.peek(), bounds3D));
    }

    @Override
    public void drawCircle(@NotNull Circle3D circle3D) {
        // The circle is approximated by a polyline with the default segment count, and that
        // approximation's bounds are added under the current transformation.
        circle3D.toProtoLine2D(ProtoLine2D.DEFAULT_CIRCLE_SEGMENTS).addContinuousBounds(boundsCollect, transformStack.peek());
    }

    @Override
    public void drawArc(@NotNull Arc3D arc3D) {
        // The arc is handed on as a Circle3D, so its bounds come from its own conversion to a
        // polyline.
        drawCircle(arc3D);
    }

    @Override
    public void drawPolyline(@NotNull List<IPoint3D> vertices) {
        Transformation3D curTrafo = transformStack.peek();
        for (IPoint3D p : vertices) {
            // Each vertex is transformed on its own; an empty list adds nothing.
            boundsCollect.add(curTrafo.mult(p));
        }
    }

    @Override
    public void drawPolygon(@NotNull List<IPoint3D> vertices) {
        // A closing edge only joins existing vertices, so the vertex bounds of the open polyline
        // already cover the polygon.
        drawPolyline(vertices);
    }

    @Override
    public void drawMesh(@NotNull MeshCommand meshCommand) {
        Transformation3D curTrafo = transformStack.peek();
        // All rows times columns grid points are visited; the order does not matter because the
        // bounds are a union. Zero rows or columns add nothing.
        for (int row = meshCommand.getRows() - 1; row >= 0; row--) {
            for (int col = meshCommand.getColumns() - 1; col >= 0; col--) {
                boundsCollect.add(curTrafo.mult(meshCommand.getPoint(row, col)));
            }
        }
    }

    @Override
    public void drawShell(@NotNull ShellCommand shellCommand) {
        Transformation3D curTrafo = transformStack.peek();
        for (int v = shellCommand.getVertexCount() - 1; v >= 0; v--) {
            // Only vertices are added, since every face lies between its vertices.
            boundsCollect.add(curTrafo.mult(shellCommand.getVertex(v)));
        }
    }

    @Override
    public void drawText(@NotNull String text, @NotNull IPoint3D start, @NotNull IVector3D normB, @NotNull IVector3D normV, double height, double aspect, @NotNull Angle oblique) {
        // Without a default font, text is skipped and contributes no extent.
        if (currentFont == null) {
            return;
        }

        StringBuilder correctedText = new StringBuilder(text.length());
        ProtoText[] protoTexts = TextLayouter.getProtoTextChunks(text, false, currentFont, height, aspect, oblique, currentColor, false, false, vertical, currentFont, correctedText);
        // With no chunks laid out, nothing is added and no transformation is built.
        if (protoTexts.length > 0) {
            // The third argument is the text's normal, the fourth its direction.
            Transformation3D curTrafo = transformStack.peek().mult(
                    TrafoUtil.createTranslation3D(start).mult(TrafoUtil.createRotation3D(normV, normB)));
            // Chunk coordinates are rotated first, then moved to start, and finally mapped by the
            // outer transformation.
            for (ProtoText pt : protoTexts) {
                pt.addBounds(boundsCollect, curTrafo, ProtoText.WhiteSpaceHandlingFlags.NONE);
            }
        }
    }

    @Override
    public void drawText(@NotNull String text,
                         boolean raw,
                         @NotNull IPoint3D start,
                         @NotNull IVector3D normB,
                         @NotNull IVector3D normV,
                         double height,
                         double aspect,
                         @NotNull Angle oblique,
                         @NotNull IVector3D normal,
                         @NotNull String shapeFileName,
                         @NotNull final String bigFontFileName) {

        // The default font is still required here, even though the text is laid out with the named
        // shape font.
        if (currentFont == null) {
            return;
        }

        final AcFont font = drawing.getFont(shapeFileName, null);
        if (font == null) {
            return;
        }

        final AcFont renderFont;
        // A big font is wrapped in only when a name is given and the drawing resolves it;
        // otherwise the plain shape font is used.
        if (bigFontFileName.isEmpty()) {
            renderFont = font;
        } else {
            final AcFont bigFont = drawing.getBigFont(bigFontFileName, null);
            if (bigFont == null) {
                renderFont = font;
            } else {
                renderFont = new BigFontWrapper(font, bigFont);
            }
        }

        StringBuilder correctedText = new StringBuilder(text.length());
        ProtoText[] protoTexts = TextLayouter.getProtoTextChunks(text, raw, renderFont, height, aspect, oblique, currentColor, false, false, vertical, font, correctedText);
        if (protoTexts.length > 0) {
            // The third argument is the text's normal, the fourth its direction.
            Transformation3D curTrafo = transformStack.peek().mult(
                    TrafoUtil.createTranslation3D(start).mult(TrafoUtil.createRotation3D(normV, normB)));
            for (ProtoText pt : protoTexts) {
                pt.addBounds(boundsCollect, curTrafo, ProtoText.WhiteSpaceHandlingFlags.NONE);
            }
        }
    }

    @Override
    public void drawXLine(@NotNull IPoint3D pp, @NotNull IVector3D ww) {
        // The last argument is true here and false for drawRay. How the unbounded line is limited
        // is up to rayBoundsHandling.
        AcInfiniteLineBase.addBounds(boundsCollect, transformStack.peek(), rayBoundsHandling, pp, ww, true);
    }

    @Override
    public void drawRay(@NotNull IPoint3D pp, @NotNull IVector3D ww) {
        AcInfiniteLineBase.addBounds(boundsCollect, transformStack.peek(), rayBoundsHandling, pp, ww, false);
    }

    @Override
    public void drawLwPolyline(@NotNull AcLwPolyline lwPolyline) {
        lwPolyline.addBounds(boundsCollect, transformStack.peek(), rayBoundsHandling, true);
    }

    @Override
    public void setColor(@NotNull AcColor acColor) {
        // The color matters only as an input to text layout in later drawText calls.
        currentColor = acColor;
    }

    /**
     * Ignored, like the setters below: only geometry and text layout feed the bounds.
     */
    @Override
    public void setLineType(@Nullable AcLineType lineType) {
        /* ignored */
    }

    @Override
    public void setLineTypeScale(double ltyScale) {
        /* ignored */
    }

    @Override
    public void setLineWeight(short lineWeight) {
        /* ignored */
    }

    @Override
    public void setPlotStyle(@Nullable PlotSettings plotStyle) {
        /* ignored */
    }

    @Override
    public void setMarker(int marker) {
        /* ignored */
    }

    @Override
    public void setFilled(boolean filled) {
        /* ignored */
    }

    @Override
    public void setThickness(double thickness) {
        /* ignored */
    }

    @Override
    public void setMaterial(@NotNull AcMaterial material) {
        /* ignored */
    }

    @Override
    public void setLayer(@Nullable AcLayer layer) {
        /* ignored */
    }

    @Override
    public void pushTransformation(@NotNull Transformation3D transformation) {
        // The new transformation is composed with the current top, so the top always holds the
        // full mapping from local to outer coordinates.
        transformStack.push(transformStack.peek().mult(transformation));
    }

    @Override
    public void popTransformation() {
        // A pop without a matching push removes the base transformation, and the next peek on the
        // empty java.util.Stack throws EmptyStackException.
        transformStack.pop();
    }

    /**
     * Clipping is not applied, so geometry that a renderer would clip away still counts toward the
     * bounds.
     */
    @Override
    public void pushClip(@NotNull IVector3D normal, @NotNull IPoint3D start, @NotNull List<IPoint2D> polygon, @NotNull Transformation3D clipTrafo, @NotNull Transformation3D invClipTrafo, @Nullable Double clipBoundaryFront, @Nullable Double clipBoundaryBack) {
    }

    @Override
    public void popClip() {
    }

    @NotNull
    private final VariableBounds3D boundsCollect;
    @NotNull
    private final RayBoundsHandling rayBoundsHandling;
    @NotNull
    private final Stack<Transformation3D> transformStack = new Stack<>();
    @NotNull
    private final AcEntity<?> entity;
    @NotNull
    private final Drawing drawing;
    /**
     * When this is null, both drawText methods return without adding anything.
     */
    @Nullable
    private final AcFont currentFont;
    @NotNull
    private AcColor currentColor;
    private final boolean vertical;
}
