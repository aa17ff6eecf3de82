package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.annotation.NotNull;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

/**
 * Representation of a curve in an ACIS file.
 *
 * @param <T> the specific entity type used for this curve (e.g. {@link AcisEdge} or {@link AcisCurve})
 * @see GraphicalItemCollector#addRawCurve(AcisCurve, ParametricCurve, AcColor)
 * @see GraphicalItemCollector#addPreparedCurve(AcisEdge, ParametricCurve, AcColor)
 */
public class GraphicalCurve<T extends AcisGraphicalEntity> extends GraphicalItem<T> {
    /**
     * Set once in the constructor and never replaced, so the evaluator returned here is the same
     * instance for the item's whole life.
     */
    @NotNull
    private final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> paramCurve;

    /**
     * Creates an instance with normal type.
     *
     * @param associatedAcisEntity the ACIS entity associated with this curve instance
     * @param color                the color to use
     * @param paramCurve           the parametric curve evaluator
     */
    public GraphicalCurve(
            final @NotNull T associatedAcisEntity,
            final @NotNull AcColor color,
            final @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> paramCurve) {
        // Delegates with type Normal, so both constructors share one initialization path.
        this(associatedAcisEntity, color, GraphicalItem.Type.Normal, paramCurve);
    }

    /**
     * Creates an instance.
     *
     * @param associatedAcisEntity the ACIS entity associated with this curve instance
     * @param color                the color to use
     * @param type                 the graphical type
     * @param paramCurve           the parametric curve evaluator
     */
    public GraphicalCurve(final @NotNull T associatedAcisEntity,
                          final @NotNull AcColor color,
                          final @NotNull GraphicalItem.Type type,
                          final @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> paramCurve) {
        // The entity, color and type are stored by the superclass; this class only adds the curve
        // evaluator.
        super(associatedAcisEntity, color, type);
        this.paramCurve = paramCurve;
    }

    /**
     * Returns the curve {@link AcisEntity} backing this graphical instance.
     *
     * @return the backing ACIS entity
     */
    @NotNull
    public T getAcisCurve() {
        // Same object as getAssociatedAcisEntity(), only typed as T for callers that want the
        // curve-specific view.
        return getAssociatedAcisEntity();
    }

    /**
     * @return the parametric curve evaluator.
     */
    @NotNull
    public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> getParamCurve() {
        return paramCurve;
    }
}
