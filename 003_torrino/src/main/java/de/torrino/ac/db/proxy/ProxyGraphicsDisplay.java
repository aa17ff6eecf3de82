/*
 * Receives the calls that proxy graphics commands make from their draw methods. Each command hands
 * its parsed geometry to one draw method, or changes state through the setters and the push and
 * pop methods for clip regions and transformations. The interface itself keeps no state; what the
 * current color, layer, clip or transformation means, and how nested pushes combine, is up to the
 * implementation.
 */
package de.torrino.ac.db.proxy;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcLwPolyline;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.db.PlotSettings;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.geom.Bounds3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;

import java.util.List;

public interface ProxyGraphicsDisplay {
    @NotNull
    Drawing getDrawing();

    /**
     * Sets block extents.
     */
    void setExtents(@NotNull Bounds3D extents);

    /**
     * Draw circle.
     */
    void drawCircle(@NotNull final Circle3D circle);

    /**
     * Draw arc.
     */
    void drawArc(@NotNull final Arc3D arc);

    /**
     * Draw polyline consisting of the given points.
     */
    void drawPolyline(@NotNull final List<IPoint3D> points);

    /**
     * Draw polygon consisting of the given points.
     */
    void drawPolygon(@NotNull final List<IPoint3D> points);

    /**
     * Draw a mesh.
     */
    void drawMesh(@NotNull final MeshCommand mesh);

    /**
     * Draw a shell.
     */
    void drawShell(@NotNull final ShellCommand shell);

    /**
     * Draw text.
     */
    void drawText(@NotNull String text, @NotNull IPoint3D position, @NotNull IVector3D upwards,
                  @NotNull IVector3D normal, double height, double width, @NotNull Angle rotation);

    /**
     * Fuller text variant that also takes an oblique flag, a text direction, a font name and a
     * prompt string, in addition to the placement values of the shorter overload.
     */
    void drawText(@NotNull String text, boolean oblique, @NotNull IPoint3D position, @NotNull IVector3D upwards,
                  @NotNull IVector3D normal, double height, double width, @NotNull Angle rotation,
                  @NotNull IVector3D direction, @NotNull String fontName, @NotNull String prompt);

    /**
     * Draw xline.
     */
    void drawXLine(@NotNull IPoint3D start, @NotNull IVector3D direction);

    /**
     * Draw ray.
     */
    void drawRay(@NotNull IPoint3D start, @NotNull IVector3D direction);

    void drawLwPolyline(@NotNull AcLwPolyline polyline);

    void setColor(@NotNull AcColor acColor);

    /**
     * Null is accepted here and in setLineType and setPlotStyle, while setColor and setMaterial
     * require a value.
     */
    void setLayer(@Nullable AcLayer acLayer);

    void setLineType(@Nullable AcLineType acLineType);

    void setMarker(final int markerHandle);

    void setFilled(final boolean bFilled);

    void setLineWeight(final short lineWeight);

    void setLineTypeScale(final double lineTypeScale);

    void setThickness(final double thickness);

    void setPlotStyle(@Nullable PlotSettings plotSettings);

    /**
     * PushClipCommand passes null for a front or back distance whose flag was unset in the stream,
     * so null stands for no clip plane on that side.
     */
    void pushClip(@NotNull IVector3D normal, @NotNull IPoint3D origin, @NotNull List<IPoint2D> clipBoundary, @NotNull Transformation3D clipBoundaryTransform, @NotNull Transformation3D inverseBlockTransform, @Nullable Double frontClipDistance, @Nullable Double backClipDistance);

    void popClip();

    /**
     * Called by both PushTransformCommand and PushScalingCommand; the latter first turns its scale
     * factors into a scaling transformation.
     */
    void pushTransformation(@NotNull Transformation3D transformation);

    void popTransformation();

    void setMaterial(@NotNull final AcMaterial material);
}
