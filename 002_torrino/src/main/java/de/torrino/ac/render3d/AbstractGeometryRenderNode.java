/*
 * Shared base for leaf nodes that hold a mutable list of 3D points together with the entity traits
 * they were built from. Both constructors wrap the given points in a MutableIndexable that later
 * transforms work on. Ordered and unordered point accessors return the same list here; subclasses
 * with an index buffer override the ordered ones. withPreparedPoints maps every point, freezes the
 * result and passes it to the subclass's withPoints factory, which builds a node of the same kind
 * with the same traits.
 */
package de.torrino.ac.render3d;

import de.torrino.ac.db.EntityTraits;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.MutableIndexable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;
import java.util.function.Function;

/**
 * Base class for nodes that deal with some kind of geometry, that is, points.
 */
public abstract class AbstractGeometryRenderNode extends AbstractBasicRenderNode implements GeometryRenderNode {
    @NotNull
    protected MutableIndexable<IPoint3D> points;
    @NotNull
    protected final EntityTraits traits;


    protected AbstractGeometryRenderNode(@NotNull Collection<IPoint3D> points, @NotNull EntityTraits traits) {
        this.points = MutableIndexable.fromIterable(points.size(), points);
        this.traits = traits;
    }

    protected AbstractGeometryRenderNode(@NotNull Indexable<IPoint3D> indexable, @NotNull EntityTraits traits) {
        this.points = MutableIndexable.fromIndexable(indexable);
        this.traits = traits;
    }

    @Override
    @NotNull
    public EntityTraits getTraits() {
        return this.traits;
    }

    @Override
    @NotNull
    public Indexable<IPoint3D> getPoints() {
        return this.points;
    }

    @Override
    public int getNumPoints() {
        return this.points.size();
    }

    @Override
    @NotNull
    public Indexable<IPoint3D> getOrderedPoints() {
        return this.getPoints();
    }

    @Override
    public int getNumOrderedPoints() {
        return this.points.size();
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds) {
        bounds.addAll(this.points);
    }

    @Override
    public void transform(@NotNull Transformation3D trafo) {
        // An identity trafo would leave every point unchanged, so the per-point multiplication is
        // skipped.
        if (trafo.isIdentity()) {
            return;
        }
        // Each point is replaced by trafo.mult applied to it, inside the same indexable that
        // getPoints returns.
        this.points.applyOnEach(trafo::mult);
    }

    @NotNull
    public AbstractGeometryRenderNode withPreparedPoints(@NotNull Function<? super IPoint3D, ? extends IPoint3D> mapper) {
        // view(mapper) maps lazily, and frozen() is applied so the new node gets fixed points
        // rather than a live mapping; this node keeps its own points.
        return this.withPoints(this.points.<IPoint3D>view(mapper).frozen());
    }

    /**
     * Each concrete subclass builds a node of its own type around the given points, carrying over
     * the traits and any extra data such as indices.
     */
    @NotNull
    protected abstract AbstractGeometryRenderNode withPoints(@NotNull Indexable<IPoint3D> points);
}
