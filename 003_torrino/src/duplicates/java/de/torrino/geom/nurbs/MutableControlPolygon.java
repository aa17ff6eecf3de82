/*
 * Keeps an ordered list of control points next to a PointAccess that copies, converts and measures
 * them. Every constructor ends in the List constructor, which stores the list and grows a 3D
 * bounding box from each point. Reads and list edits go straight to that list. create, copy and
 * subList build new polygons with the same PointAccess. The box is filled only during
 * construction, so later add, set, remove or clear calls leave it as it was.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * A mutable control polygon
 *
 *
 * @param <P>  the point type
 * @param <MP> the mutable point type
 * @param <D>  the delta/diff point type
 */
public class MutableControlPolygon<P extends Coordinates,MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates,DE extends Coordinates>
extends AbstractList<P>
implements ControlPolygon<P,MP,D,PE,DE> {

    @NotNull
    private final PointAccess<P, MP, D, PE, DE> pointAccess;
    @NotNull
    protected final List<P> points;
    @NotNull
    private final BoundingBox3D bounds;

    protected MutableControlPolygon(@NotNull PointAccess<P,MP,D,PE,DE> pa, @NotNull Collection<? extends P> array) {
        // Each input point is passed through copyPoint into a new list sized to the input, so the
        // polygon holds its own point objects.
        this(pa, Types.map(new ArrayList<>(array.size()), array, pa::copyPoint));
    }

    @SafeVarargs
    protected MutableControlPolygon(@NotNull PointAccess<P,MP,D,PE,DE> pa, @NotNull P... array) {
        // The cast picks the Collection constructor, so the varargs points are copied rather than
        // the list being adopted as is.
        this(pa, (Collection<? extends P>) Types.asList(array));
    }

    /**
     * The given list is used directly as the backing store, so later edits through this polygon
     * change the caller's list too.
     */
    protected MutableControlPolygon(@NotNull PointAccess<P,MP,D,PE,DE> pa, @NotNull List<P> points) {
        pointAccess = pa;
        this.points = points;
        this.bounds = new BoundingBox3D();
        for (P c : points)
            this.bounds.add(pa.toPoint3D(c));
    }

    protected MutableControlPolygon(@NotNull PointAccess<P,MP,D,PE,DE> pa, int size) {
        // The starting contents of the list are whatever makePointList returns for this size.
        this(pa, pa.makePointList(size));
    }

    @NotNull
    public PointAccess<P,MP,D,PE,DE> getPointAccess() {
        return pointAccess;
    }

    @NotNull
    @Override
    public Bounds3D getBounds3D() {
        return bounds;
    }

    @Override
    public boolean isRational() {
        return pointAccess.isRational();
    }

    @NotNull
    public MutableControlPolygon<P,MP,D,PE,DE> create(@NotNull MP[] elements) {
        // Each mutable element is turned into a point with toElement, then handed to the
        // List-based create, which subclasses override to return their own type.
        return create(Types.map(new ArrayList<>(size()), elements, pointAccess::toElement));
    }

    @NotNull
    protected MutableControlPolygon<P,MP,D,PE,DE> create(@NotNull List<P> elements) {
        return new MutableControlPolygon<>(pointAccess, elements);
    }

    @NotNull
    public ArrayList<P> getAdaptedPoints(@NotNull Function1<? extends P, ? super P> transformPoint) {
        return Types.map(new ArrayList<>(points.size()), points, transformPoint);
    }


    @Override
    @NotNull
    public MP getMutable(int i) {
        return pointAccess.toMutable(get(i));
    }

    @Override
    @NotNull
    public MutableControlPolygon<P,MP,D,PE,DE> copy() {
        // The cast selects the copying constructor, so the copy gets a new list of copied points.
        return new MutableControlPolygon<>(pointAccess, (Collection<? extends P>) points);
    }

    @Override
    @NotNull
    public P get(int index) {
        return points.get(index);
    }

    @Override
    public int size() {
        return points.size();
    }

    // List modification methods, delegated to the point list

    @Override
    public boolean add(@NotNull P p) {
        // Nulls are refused here and in both other insert methods, so these entry points never put
        // a null into the list.
        Objects.requireNonNull(p);
        return points.add(p);
    }

    @Override
    public P set(int index, @NotNull P element) {
        Objects.requireNonNull(element);
        return points.set(index, element);
    }

    @Override
    public void add(int index, @NotNull P element) {
        Objects.requireNonNull(element);
        points.add(index, element);
    }

    @Override
    public P remove(int index) {
        return points.remove(index);
    }

    @Override
    public int indexOf(@NotNull Object o) {
        return points.indexOf(o);
    }

    @Override
    public int lastIndexOf(@NotNull Object o) {
        return points.lastIndexOf(o);
    }

    @Override
    public void clear() {
        points.clear();
    }

    @Override
    @NotNull
    public MutableControlPolygon<P,MP,D,PE,DE> subList(int fromIndex, int toIndex) {
        // The sublist view is wrapped without copying, so edits through the result write into this
        // polygon's list; its bounds cover only that range.
        return create(points.subList(fromIndex, toIndex));
    }

    @Override
    public void addBounds(@NotNull VariableBounds2D b) {
        // The 2D bounds are the 3D box reduced by asBounds2D.
        b.add(bounds.asBounds2D());
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D b) {
        b.add(bounds);
    }
}
