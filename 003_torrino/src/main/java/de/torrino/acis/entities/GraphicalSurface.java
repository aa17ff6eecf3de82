/*
 * Pairs an ACIS entity and its color, both held by GraphicalItem, with a NURBS surface. The
 * shorter constructor fills in Type.Normal, and getEntity returns the associated entity already
 * typed as T.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.annotation.NotNull;
import de.torrino.geom.nurbs.NurbsSurface;

/**
 * Class representing the surface data of some item.
 */
public class GraphicalSurface<T extends AcisEntity & AcisGraphicalEntity> extends GraphicalItem<T> {
    @NotNull
    private final NurbsSurface<?, ?, ?> surface;

    public GraphicalSurface(@NotNull T entity, @NotNull AcColor color, @NotNull NurbsSurface<?, ?, ?> surface) {
        // Delegates to the four-argument constructor so that Type.Normal becomes the default type.
        this(entity, color, Type.Normal, surface);
    }

    public GraphicalSurface(@NotNull T entity, @NotNull AcColor color, @NotNull Type type, @NotNull NurbsSurface<?, ?, ?> surface) {
        super(entity, color, type);
        this.surface = surface;
    }

    @NotNull
    public T getEntity() {return getAssociatedAcisEntity(); }

    @NotNull
    public NurbsSurface<?, ?, ?> getSurface() {return surface; }

}
