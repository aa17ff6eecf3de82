/*
 * Turns a flat, ordered list of points into triangles in one of three layouts, and counts how many
 * triangles a given number of points yields. toTriangles returns a lazy view: each get builds a
 * new Triangle.view over the current points, and the size is fixed when the view is created. The
 * order of the constants matters, because VALUES and fromInternal map ordinal numbers to modes.
 */
package de.torrino.ac.render3d;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;
import de.torrino.trafo.IPoint3D;

/**
 * Mesh modes for trianglemesh, tristrip and trifan.
 */
public enum TriangleMeshMode {

    /**
     * Represents a trianglemesh, i.e. a list of points where each group of three consecutive points forms a triangle.
     */
    Simple {
        @NotNull
        @Override
        public Indexable<Triangle> toTriangles(@NotNull final Indexable<IPoint3D> points) {
            // Fewer than three points are rejected here, while numTriangles simply returns 0 for
            // them.
            if (points.size() < 3) {
                throw new IllegalArgumentException("Converting points to triangles requires at least 3 points");
            }
            // Left-over points are ignored: 7 points give 2 triangles, from points 0-2 and 3-5,
            // and point 6 is unused.
            final int size = points.size() / 3;
            return new Indexable.Base<Triangle>() {
                @Override
                public Triangle get(final int index) {
                    if ((index >= 0) && (index < size)) {
                        // For example, triangle index 1 starts at point 3.
                        final int i = 3 * index;
                        return Triangle.view(
                                points.get(i),
                                points.get(i + 1),
                                points.get(i + 2));
                    }
                    // Also thrown for negative indexes, so points.get is never reached with an
                    // index outside the range.
                    throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
                }

                @Override
                public int size() {
                    return size;
                }
            };
        }

        @Override
        public int numTriangles(final int numPoints) {
            if (numPoints < 0) {
                throw new IllegalArgumentException("Cannot have triangles for negative number of points: " + numPoints);
            }
            // Integer division matches the size computed in toTriangles.
            return numPoints / 3;
        }
    },

    /**
     * Represents a tristrip, i.e. a list of points where every three consecutive points form a triangle, but
     * odd and even triangles have a different in- and out-direction.
     */
    Strip {
        @NotNull
        @Override
        public Indexable<Triangle> toTriangles(@NotNull final Indexable<IPoint3D> points) {
            // Unlike Simple, fewer than three points give an empty view rather than an exception.
            final int size = Math.max(0, points.size() - 2);
            return new Indexable.Base<Triangle>() {
                @Override
                public Triangle get(final int index) {
                    if ((index >= 0) && (index < size)) {
                        // Every second triangle swaps its last two points, so all triangles keep
                        // the same winding even though a strip turns direction on each step.
                        if (index % 2 == 0) {
                            return Triangle.view(
                                    points.get(index),
                                    points.get(index + 1),
                                    points.get(index + 2));
                        }
                        else {
                            // Example: index 1 yields points 1, 3, 2 instead of 1, 2, 3.
                            return Triangle.view(
                                    points.get(index),
                                    points.get(index + 2),
                                    points.get(index + 1));
                        }
                    }
                    throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
                }

                @Override
                public int size() {
                    return size;
                }
            };
        }

        @Override
        public int numTriangles(final int numPoints) {
            if (numPoints < 0) {
                throw new IllegalArgumentException("Cannot have triangles for negative number of points: " + numPoints);
            }
            // One triangle for each point after the first two, so 5 points give 3.
            return Math.max(0, numPoints - 2);
        }
    },

    /**
     * Represents a trifan, i.e. a list of points where the first point is used for all triangles. For every
     * <em>n</em> the points <em>n+1,n+2</em> are taken together with it to form a triangle.
     * All triangles have the same in- and out-direction.
     */
    Fan {
        @NotNull
        @Override
        public Indexable<Triangle> toTriangles(@NotNull final Indexable<IPoint3D> points) {
            // Same count rule as Strip: n points give n-2 triangles, and never fewer than zero.
            final int size = Math.max(0, points.size() - 2);
            return new Indexable.Base<Triangle>() {
                @Override
                public Triangle get(final int index) {
                    if ((index >= 0) && (index < size)) {
                        // Point 0 is shared by all triangles, so 5 points give (0,1,2), (0,2,3)
                        // and (0,3,4).
                        return Triangle.view(
                                points.get(0),
                                points.get(index + 1),
                                points.get(index + 2));
                    }
                    throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
                }

                @Override
                public int size() {
                    return size;
                }
            };
        }

        @Override
        public int numTriangles(final int numPoints) {
            if (numPoints < 0) {
                throw new IllegalArgumentException("Cannot have triangles for negative number of points: " + numPoints);
            }
            return Math.max(0, numPoints - 2);
        }
    };

    @NotNull
    public abstract Indexable<Triangle> toTriangles(@NotNull Indexable<IPoint3D> points);

    public abstract int numTriangles(int numPoints);

    /**
     * The index in this view equals the constant's ordinal: Simple is 0, Strip is 1 and Fan is 2.
     */
    @NotNull
    public static final Indexable<TriangleMeshMode> VALUES = Indexable.viewArray(values());

    @Nullable
    public static TriangleMeshMode fromInternal(final int internal) {
        // Returns the mode whose ordinal is internal, through Enums.getEnumFromOrdinal; the result
        // is marked nullable.
        return Enums.getEnumFromOrdinal(VALUES, internal);
    }

    @NotNull
    public static TriangleMeshMode fromInternal(final int internal, @NotNull final TriangleMeshMode elseValue) {
        // Same lookup, with elseValue handed over as the fallback and a result that is marked not
        // null.
        return Enums.getEnumFromOrdinal(VALUES, internal, elseValue);
    }
}
