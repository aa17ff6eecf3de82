/*
 * Holds an ordered, changeable list of control points, the PointAccess that copies and converts
 * them, and a 3D bounding box built from them. Most constructors copy incoming points through
 * copyPoint before storing them; the List constructor instead stores the list it is given. The
 * list operations delegate to points and reject null values, and none of them updates bounds,
 * which stay as computed at construction. create(List) is the factory behind create(MP[]) and
 * subList, and subclasses override it to return their own type.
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
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.stream.Stream;

public class MutableControlPolygon<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates> extends AbstractList<P> implements ControlPolygon<P, MP, D, PE, DE>
{
    /** The point access for this polygon. */
    @NotNull private final PointAccess<P, MP, D, PE, DE> pointAccess;

    /** The list of control points. */
    @NotNull protected final List<P> points;

    /** The bounds. */
    @NotNull private final BoundingBox3D bounds;

    /**
     * capacity only sizes the new ArrayList at the start; the iterable may hold more or fewer
     * points than that.
     */
    protected MutableControlPolygon(@NotNull PointAccess<P, MP, D, PE, DE> access, int capacity, @NotNull Iterable<? extends P> pointIterable) {
        this(access, Types.map(new ArrayList<>(capacity), pointIterable, access::copyPoint));
    }

    protected MutableControlPolygon(@NotNull PointAccess<P, MP, D, PE, DE> access, @NotNull Collection<? extends P> points) {
        this(access, Types.map(new ArrayList<>(points.size()), points, access::copyPoint));
    }

    @SafeVarargs
    protected MutableControlPolygon(@NotNull PointAccess<P, MP, D, PE, DE> access, @NotNull P... points) {
        // The cast routes the call to the copying Collection constructor. Without it, the List
        // overload would be chosen and the asList result would be stored without copying.
        this(access, (Collection<? extends P>) Types.asList(points));
    }

    /**
     * Stores points itself rather than a copy. Bounds are built from each point converted to 3D,
     * so for an empty list nothing is added to the box.
     */
    protected MutableControlPolygon(@NotNull PointAccess<P, MP, D, PE, DE> access, @NotNull List<P> points) {
        this.pointAccess = access;
        this.points = points;
        bounds = new BoundingBox3D();
        for (P pt : points) {
            bounds.add(access.toPoint3D(pt));
        }
    }

    /**
     * Takes ready-made bounds instead of scanning the points; reversed uses it because reversing
     * leaves the set of points unchanged.
     */
    private MutableControlPolygon(@NotNull PointAccess<P, MP, D, PE, DE> access, @NotNull List<P> points, @NotNull Bounds3D bounds) {
        this.pointAccess = access;
        this.points = points;
        this.bounds = new BoundingBox3D(bounds);
    }

    protected MutableControlPolygon(@NotNull PointAccess<P, MP, D, PE, DE> access, int capacity) {
        this(access, new ArrayList<>(capacity));
    }

    @NotNull
    @Override
    public PointAccess<P, MP, D, PE, DE> getPointAccess() {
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
    @Override
    public MutableControlPolygon<P, MP, D, PE, DE> create(@NotNull MP[] points) {
        // toElement converts each mutable point. The new list's capacity comes from this polygon's
        // size, not from the array length, which affects only the initial allocation.
        return create(Types.map(new ArrayList<>(size()), points, pointAccess::toElement));
    }

    @NotNull
    protected MutableControlPolygon<P, MP, D, PE, DE> create(@NotNull List<P> points) {
        return new MutableControlPolygon<>(pointAccess, points);
    }

    @NotNull
    public ArrayList<P> getAdaptedPoints(@NotNull Function1<? extends P, ? super P> adaption) {
        return Types.map(new ArrayList<>(points.size()), points, adaption);
    }

    @NotNull
    @Override
    public MP getMutable(int index) {
        return pointAccess.toMutable(get(index));
    }

    @NotNull
    @Override
    public MutableControlPolygon<P, MP, D, PE, DE> copy() {
        return new MutableControlPolygon<>(pointAccess, (Collection<? extends P>) points);
    }

    @NotNull
    @Override
    public P get(int index) {
        return points.get(index);
    }

    @Override
    public int size() {
        return points.size();
    }

    @Override
    public boolean add(@NotNull P p) {
        // Added points are stored as passed, not copied; a null value throws NullPointerException
        // before the list changes.
        return points.add(Objects.requireNonNull(p));
    }

    @Override
    public P set(int index, @NotNull P value) {
        return points.set(index, Objects.requireNonNull(value));
    }

    @Override
    public void add(int index, @NotNull P value) {
        points.add(index, Objects.requireNonNull(value));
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

    @NotNull
    @Override
    public MutableControlPolygon<P, MP, D, PE, DE> subList(int fromIndex, int toIndex) {
        // The new polygon wraps the view returned by points.subList, so it shares storage with
        // this polygon.
        return create(points.subList(fromIndex, toIndex));
    }

    @Override
    public void addBounds(@NotNull VariableBounds2D acceptor) {
        acceptor.add(bounds.asBounds2D());
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D acceptor) {
        acceptor.add(bounds);
    }

    @NotNull
    @Override
    public Spliterator<P> spliterator() {
        // Uses the ControlPolygon default instead of the implementation AbstractList would supply.
        return ControlPolygon.super.spliterator();
    }

    @NotNull
    @Override
    public MutableControlPolygon<P, MP, D, PE, DE> reversed() {
        // The bounding box is copied, so the reversed polygon and this one do not share a single
        // mutable box.
        return new MutableControlPolygon<>(pointAccess, Types.reversedList(points), bounds);
    }

    @NotNull
    @Override
    public Iterator<P> iterator() {
        return ControlPolygon.super.iterator();
    }

    @NotNull
    @Override
    public Stream<P> stream() {
        return super.stream();
    }
}
