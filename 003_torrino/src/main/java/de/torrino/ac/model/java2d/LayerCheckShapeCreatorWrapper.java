/*
 * Wraps another ShapeCreator and filters by layer visibility. Each shape method first checks
 * whether the layer in the properties is rendered. For a hidden layer it returns null without
 * calling the wrapped creator, otherwise it delegates unchanged. Callers therefore get null from
 * the point, line, arc, ellipse, general path and connected-group methods whenever the layer is
 * not rendered.
 */
package de.torrino.ac.model.java2d;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.awt.geom.Point2D;

/**
 * This wrapper checks the visibility of a layer and skipps shapes if the layer
 * is not visible.
 */
public class LayerCheckShapeCreatorWrapper implements ShapeCreator {
    @NotNull private final ShapeCreator wrapped;

    public LayerCheckShapeCreatorWrapper(@NotNull ShapeCreator wrapped) {
        this.wrapped = wrapped;
    }

    @NotNull
    public ShapeCreator getWrapped() {
        return wrapped;
    }

    /**
     * True when the layer's visibility reports that it is not rendered; every filtering method
     * below uses this test.
     */
    public static boolean isInvisibleLayer(@NotNull AcProperties properties) {
        return !properties.getLayer().getVisibility().isRendered();
    }

    @Override
    @Nullable
    public Object createPoint(@NotNull Point2D point, @NotNull AcProperties properties) {
        return isInvisibleLayer(properties) ? null : wrapped.createPoint(point, properties);
    }

    @Override
    public Object createLine(@NotNull Point2D p1, @NotNull Point2D p2, @NotNull AcProperties properties) {
        return isInvisibleLayer(properties) ? null : wrapped.createLine(p1, p2, properties);
    }

    @Override
    public Object createEllipticalArc(@NotNull Point2D c, double radX, double radY, double startAngle, double angleExtent,
                                      @NotNull AcProperties properties) {
        return isInvisibleLayer(properties) ? null : wrapped.createEllipticalArc(c, radX, radY, startAngle, angleExtent, properties);
    }

    @Override
    public Object createEllipse(@NotNull Point2D c, double radX, double radY, @NotNull AcProperties properties) {
        return isInvisibleLayer(properties) ? null : wrapped.createEllipse(c, radX, radY, properties);
    }

    @Override
    public GeneralPathShape createGeneralPath(@NotNull AcProperties properties) {
        return isInvisibleLayer(properties) ? null : wrapped.createGeneralPath(properties);
    }

    @Override
    @Nullable
    public ShapeGroup createGroup(@NotNull AcProperties properties, boolean hasNested) {
        // Delegates without the visibility check, so a group is created even on a hidden layer.
        // Shapes made through this wrapper for that layer are still null.
        return wrapped.createGroup(properties, hasNested);
    }

    @Override
    public ConnectedShapeGroup createConnectedGroup(@NotNull AcProperties properties) {
        return isInvisibleLayer(properties) ? null : wrapped.createConnectedGroup(properties);
    }

}
