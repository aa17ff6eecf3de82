/*
 * Keeps an ordered set of control points together with the PointAccess that reads them, and
 * computes their 3D bounding box once, in the constructor. The public constructors forward to the
 * package-private ones: Collection and varargs input goes through the Iterable constructor, which
 * passes each point through copyPoint, while ControlPolygon and Indexable input go straight to the
 * Indexable constructor. All paths end in the OneDimensionalArray constructor, which stores the
 * points and fills the bounds. The cached box lets getBounds3D and the untransformed addBounds
 * overloads skip iterating the points, while copy and identity transforms return this same
 * instance.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.mda.OneDimensionalArray;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Immutable {@link ControlPolygon}, an ordered collection of control points.
 *
 * It is used by rational curves as well as by non-rational ones.
 *
 */
public final class ImmutableControlPolygon
    <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates>
    implements ControlPolygon<P, MP, D, PE, DE>
{
    /**
     * Shared with every polygon made from this one by subSet, create and transformed, so derived
     * polygons read points the same way.
     */
    @NotNull
    private final PointAccess<P, MP, D, PE, DE> pointAccess;
    @NotNull
    protected final OneDimensionalArray<P> points;

    /**
     * Built from every point mapped through toPoint3D, so rational points count by their 3D
     * position; the addBounds overloads that take a transformation are not overridden and still
     * walk the points.
     */
    @NotNull
    private final Bounds3D bounds;

    public ImmutableControlPolygon(@NotNull final ControlPolygon<P, MP, D, PE, DE> other)
    {
        this(other.getPointAccess(), other.size(), other);
    }

    public ImmutableControlPolygon(@NotNull final PointAccess<P, MP, D, PE, DE> pointAccess, @NotNull final Collection<P> controlPoints)
    {
        this(pointAccess, controlPoints.size(), controlPoints);
    }

    public ImmutableControlPolygon(@NotNull final PointAccess<P, MP, D, PE, DE> pointAccess, @NotNull final Indexable<P> controlPoints)
    {
        this(pointAccess, controlPoints.size(), controlPoints);
    }

    @SafeVarargs
    public ImmutableControlPolygon(@NotNull final PointAccess<P, MP, D, PE, DE> pointAccess, @NotNull final P... controlPoints)
    {
        this(pointAccess, controlPoints.length, Types.asList(controlPoints));
    }

    /**
     * Collects the copyPoint results into an ArrayList presized to size and wraps that list as an
     * Indexable for the next constructor.
     */
    @SuppressWarnings("unchecked")
    ImmutableControlPolygon(@NotNull final PointAccess<P, MP, D, PE, DE> pointAccess, int size, @NotNull final Iterable<P> controlPoints)
    {
        this(pointAccess, size, Indexable.fromList(Types.map(new ArrayList<>(size), controlPoints, pointAccess::copyPoint)));
    }

    ImmutableControlPolygon(@NotNull final PointAccess<P, MP, D, PE, DE> pointAccess, int size, @NotNull final Indexable<P> controlPoints)
    {
        this(pointAccess, new OneDimensionalArray<>(controlPoints));
    }

    /**
     * Every constructor chain ends here; the box is filled by one addAll pass over the points, and
     * getCopy is what the field keeps.
     */
    ImmutableControlPolygon(@NotNull final PointAccess<P, MP, D, PE, DE> pointAccess, @NotNull final OneDimensionalArray<P> controlPoints)
    {
        this.pointAccess = pointAccess;
        this.points = controlPoints;

        final BoundingBox3D bb = new BoundingBox3D();
        bb.addAll(Types.view(controlPoints, pointAccess::toPoint3D));
        this.bounds = bb.getCopy();
    }

    @Override
    public @NotNull PointAccess<P, MP, D, PE, DE> getPointAccess()
    {
        return pointAccess;
    }

    @NotNull
    @Override
    public ControlPolygon<P, MP, D, PE, DE> copy()
    {
        // Returns this instance itself rather than building a new polygon.
        return this;
    }

    @Override
    public @NotNull ImmutableControlPolygon<P, MP, D, PE, DE> subSet(int beginIndex, int endIndex)
    {
        // The new polygon runs its own bounds pass, so its box covers only the points from
        // beginIndex up to endIndex.
        return new ImmutableControlPolygon<>(pointAccess, endIndex - beginIndex, points.subSet(beginIndex, endIndex));
    }

    @NotNull
    @Override
    public ImmutableControlPolygon<P, MP, D, PE, DE> create(@NotNull final MP[] coordinates)
    {
        // Each mutable point is turned into an element with toElement, and the new polygon's
        // bounds come from those converted points.
        return new ImmutableControlPolygon<>(pointAccess, coordinates.length, Types.map(coordinates, pointAccess::toElement));
    }

    @Override
    public int size()
    {
        return points.size();
    }

    @Override
    public P get(int i)
    {
        return points.get(i);
    }

    @Override
    public void addBounds(@NotNull final VariableBounds2D bounds)
    {
        // Reduces to 2D
        bounds.add(this.bounds.asBounds2D());
    }

    @Override
    public void addBounds(@NotNull final VariableBounds3D bounds)
    {
        bounds.add(this.bounds);
    }

    @Override
    public @NotNull Bounds3D getBounds3D()
    {
        return bounds;
    }

    @Override
    public @NotNull ControlPolygon<P, MP, D, PE, DE> transformed(@NotNull final Transformation2D trafo)
    {
        // An identity transformation returns this and skips building a view over the points; any
        // other goes through the interface default.
        return trafo.isIdentity() ? this : ControlPolygon.super.transformed(trafo);
    }

    @Override
    public @NotNull ControlPolygon<P, MP, D, PE, DE> transformed(@NotNull final Transformation3D trafo)
    {
        return trafo.isIdentity() ? this : ControlPolygon.super.transformed(trafo);
    }
}
