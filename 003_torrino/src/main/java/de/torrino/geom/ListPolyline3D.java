package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ListIterator;
import java.util.function.Predicate;

/**
 * A list-based implementation of {@link Polyline3D} to
 * represent a polyline in 3D space where points may occur twice.
 */
public class ListPolyline3D extends ArrayList<IPoint3D>
    implements Polyline3D<IPoint3D>
{
    private static final long serialVersionUID = -5826895140653161730L;
    /**
     * Closing is a flag only; no point is added for the closing edge.
     */
    private boolean closed;
    /**
     * Cached bounds, where null means they must be recomputed. Every overridden mutator resets
     * this field.
     */
    @Nullable
    private Bounds3D bounds = null;

    /**
     * Constructs an empty list with the specified initial
     * capacity. The {@link ListPolyline3D} is defined to be
     * {@link #closed open}.
     *
     * @param initialCapacity the initial capacity of the list
     * @throws IllegalArgumentException if the specified initial capacity
     *                                  is negative
     */
    public ListPolyline3D(final int initialCapacity)
    {
        this(initialCapacity, false);
    }

    /**
     * Constructs an empty list. The {@link ListPolyline3D} is defined to be
     * {@link #closed open}.
     */
    public ListPolyline3D()
    {
        this(false);
    }

    /**
     * Constructs a list containing the elements of the specified
     * collection, in the order they are returned by the collection's
     * iterator. The {@link ListPolyline3D} is defined to be {@link #closed open}.
     *
     * @param c the collection whose elements are to be placed into this list
     * @throws NullPointerException if the specified collection is null
     */
    public ListPolyline3D(@NotNull final Collection<? extends IPoint3D> c)
    {
        this(c, false);
    }

    /**
     * Constructs an empty list with the specified initial
     * capacity and a defined state whether the {@link ListPolyline3D} is
     * {@link #closed closed} or not.
     *
     * @param initialCapacity the initial capacity of the list
     * @param closed          {@code true} if this {@link ListPolyline3D} is closed, that is if
     *                        it goes from the last back to the first point
     * @throws IllegalArgumentException if the specified initial capacity
     *                                  is negative
     */
    public ListPolyline3D(final int initialCapacity, final boolean closed)
    {
        super(initialCapacity);
        this.closed = closed;
    }

    /**
     * Constructs an empty list with a defined state whether the
     * {@link ListPolyline3D} is {@link #closed closed} or not.
     *
     * @param closed {@code true} if this {@link ListPolyline3D} is closed, that is if
     *               it goes from the last back to the first point
     */
    public ListPolyline3D(final boolean closed)
    {
        this.closed = closed;
    }

    /**
     * Constructs a list containing the elements of the specified
     * collection, in the order they are returned by the collection's
     * iterator.
     *
     * @param c      the collection whose elements are to be placed into this list
     * @param closed {@code true} if this {@link ListPolyline3D} is closed, that is if
     *               it goes from the last back to the first point
     * @throws NullPointerException if the specified collection is null
     */
    public ListPolyline3D(@NotNull final Collection<? extends IPoint3D> c, final boolean closed)
    {
        // ArrayList's collection constructor fills the list without calling add, so these points
        // are stored as given rather than copied. The copy constructor therefore shares its point
        // objects with the source.
        super(c);
        this.closed = closed;
    }

    /**
     * Constructs a list containing the given points in the given order.
     * The {@link ListPolyline3D} is defined to be {@link #closed open}.
     *
     * @param a the points that are to be placed into this list
     */
    public ListPolyline3D(final IPoint3D... a)
    {
        this(Types.asList(a));
    }

    /**
     * Constructs a list containing the given points in the given order.
     *
     * @param closed          {@code true} if this {@link ListPolyline3D} is closed, that is if
     *                        it goes from the last back to the first point
     * @param a the points that are to be placed into this list
     */
    public ListPolyline3D(final boolean closed, final IPoint3D... a)
    {
        this(Types.asList(a), closed);
    }

    /**
     * Constructs a list containing the same elements as the specified
     * polyline, with the same closed state.
     *
     * @param c the polyline to copy from
     * @throws NullPointerException if the specified polyline is null
     */
    public ListPolyline3D(@NotNull final ListPolyline3D c)
    {
        this(c, c.isClosed());
    }

    /**
     * Constructs a list containing copies of the elements of the specified
     * indexable, in the order they are returned by the indexable's
     * iterator.
     *
     * @param closed          {@code true} if this {@link ListPolyline3D} is closed, that is if
     *                        it goes from the last back to the first point
     * @param a               the indexable whose elements are to be placed into this list
     * @throws NullPointerException if the specified {@link Indexable} is {@code null}
     */
    public ListPolyline3D(final boolean closed, @NotNull final Indexable<? extends IPoint3D> a)
    {
        super(a.size());
        this.closed = closed;
        for (final IPoint3D point : a)
        {
            // Going through add stores a copy of each point, unlike the collection constructors.
            add(point);
        }
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    /**
     * Sets the state of this polyline to whether it is {@link #isClosed() closed}
     * or not
     * @param closed {@code true} if this polyline is closed
     */
    public void setClosed(final boolean closed)
    {
        this.closed = closed;
    }

    /**
     * Returns the length of this polyline.
     * It is defined as the sum of the length of each "edge",
     * that is the sum of distances between consecutive points in {@code this List},
     * including the edge from the last back to the first point if this polyline
     * is {@link #isClosed() closed}.
     * The distance between two points is the length of their
     * {@link IPoint3D#minus(IPoint3D) difference}.
     * If this list has less than two elements, its length is {@code 0}.
     * @return The length of this polyline
     */
    public double length()
    {
        double sum = 0;
        // For a closed polyline with at least two points, starting from the last point adds the
        // closing edge first. Three points give three edges when closed and two when open. Fewer
        // than two points give 0.
        IPoint3D previous = closed && size() > 1 ? get(size() - 1) : null;
        for (final IPoint3D point : this)
        {
            if (previous != null)
            {
                sum += point.minus(previous).length();
            }
            previous = point;
        }
        return sum;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPoint3D set(final int index, @NotNull final IPoint3D element)
    {
        bounds = null;
        // The stored point is a copy, so later changes to the caller's point neither alter this
        // polyline nor make the cached bounds stale.
        return super.set(index, element.getCopy());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean add(@NotNull final IPoint3D point)
    {
        bounds = null;
        // Same copy rule as set, for appended points.
        return super.add(point.getCopy());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(final int index, @NotNull final IPoint3D element)
    {
        bounds = null;
        super.add(index, element.getCopy());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPoint3D remove(final int index)
    {
        bounds = null;
        return super.remove(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear()
    {
        bounds = null;
        super.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean remove(final Object o)
    {
        // The cache is kept when nothing was removed.
        if (super.remove(o))
        {
            bounds = null;
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addAll(@NotNull final Collection<? extends IPoint3D> c)
    {
        bounds = null;
        return super.addAll(c);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addAll(final int index, @NotNull final Collection<? extends IPoint3D> c)
    {
        bounds = null;
        return super.addAll(index, c);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeAll(@NotNull final Collection<?> c)
    {
        bounds = null;
        return super.removeAll(c);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeIf(@NotNull final Predicate<? super IPoint3D> filter)
    {
        bounds = null;
        return super.removeIf(filter);
    }

    @NotNull
    @Override
    public Bounds3D getBounds()
    {
        if (bounds == null)
        {
            // Computed once and kept until the next change, so repeated calls return the same
            // object.
            bounds = Polyline3D.super.getBounds().getCopy();
        }
        return bounds;
    }

    /**
     * Transforms all the points of this polyline by the
     * given transformation.
     * @param t The transformation
     */
    public void transformBy(@NotNull final Transformation3D t)
    {
        // An identity transformation changes nothing, so the cached bounds stay.
        if (t.isIdentity())
        {
            return;
        }
        // Reset before the loop, since every point is replaced.
        bounds = null;
        ListIterator<IPoint3D> iterator = listIterator();
        while (iterator.hasNext())
        {
            // Each point is replaced in place with its transformed value, keeping the order.
            iterator.set(t.mult(iterator.next()));
        }
    }
}
