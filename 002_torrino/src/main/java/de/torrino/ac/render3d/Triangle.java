/*
 * Describes a triangle through three point getters and derives views of it: a live view, a frozen
 * copy and a plain wrapper around three given points. Base supplies value-style toString, hashCode
 * and equals, and computes geometry from the cross product of the two edges that leave the first
 * point. Point order matters for getNormal, because swapping two points flips its direction, and
 * the mesh modes rely on this when they build triangles.
 */
package de.torrino.ac.render3d;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.TrafoUtil;

import java.util.Objects;

/**
 * Interface for things describing a triangle.
 */
public interface Triangle {
    @NotNull
    IPoint3D getP1();

    @NotNull
    IPoint3D getP2();

    @NotNull
    IPoint3D getP3();

    @NotNull
    default Indexable<IPoint3D> getPoints() {
        // Builds an Indexable over the three points as they are returned now, in the order P1, P2,
        // P3.
        return Indexable.viewArray(getP1(), getP2(), getP3());
    }

    @NotNull
    default Base asBaseTriangle() {
        // Each getter calls back into this triangle, so later changes in what it returns show
        // through the view.
        return new Base() {
            @Override
            @NotNull
            public IPoint3D getP1() {
                return Triangle.this.getP1();
            }

            @Override
            @NotNull
            public IPoint3D getP2() {
                return Triangle.this.getP2();
            }

            @Override
            @NotNull
            public IPoint3D getP3() {
                return Triangle.this.getP3();
            }
        };
    }

    default Base asFrozenTriangle() {
        // The points are taken once, through getCopy, when this method runs, and the returned
        // triangle keeps returning these same objects.
        final IPoint3D p1 = getP1().getCopy(), p2 = getP2().getCopy(), p3 = getP3().getCopy();
        return new Base() {
            @Override
            @NotNull
            public IPoint3D getP1() {
                return p1;
            }

            @Override
            @NotNull
            public IPoint3D getP2() {
                return p2;
            }

            @Override
            @NotNull
            public IPoint3D getP3() {
                return p3;
            }

            // Freezing an already frozen triangle returns it rather than copying the points again.
            @Override
            public Base asFrozenTriangle() {
                return this;
            }
        };
    }

    @NotNull
    static Base view(@NotNull final IPoint3D p1, @NotNull final IPoint3D p2, @NotNull final IPoint3D p3) {
        // Keeps the given point objects as they are, without copying them.
        return new Base() {
            @Override
            @NotNull
            public IPoint3D getP1() {
                return p1;
            }

            @Override
            @NotNull
            public IPoint3D getP2() {
                return p2;
            }

            @Override
            @NotNull
            public IPoint3D getP3() {
                return p3;
            }
        };
    }

    abstract class Base implements Triangle {
        @Override
        @NotNull
        public Base asBaseTriangle() {
            return this;
        }

        @Override
        public String toString() {
            return String.format("Triangle{%s,%s,%s}", getP1(), getP2(), getP3());
        }

        @Override
        public int hashCode() {
            return Objects.hash(getP1(), getP2(), getP3());
        }

        /**
         * Accepts any Triangle, not just a Base, and compares point by point in the same order
         * with TrafoUtil.equals, so the same points in rotated order are not equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Triangle)) {
                return false;
            }
            final Triangle that = (Triangle)o;
            return TrafoUtil.equals(getP1(), that.getP1())
                    && TrafoUtil.equals(getP2(), that.getP2())
                    && TrafoUtil.equals(getP3(), that.getP3());
        }

        @NotNull
        public IVector3D getNormal() {
            // Example: P1=(0,0,0), P2=(1,0,0), P3=(0,1,0) gives the edges (1,0,0) and (0,1,0) and
            // the cross product (0,0,1), which already has unit length.
            final IPoint3D p1 = getP1();
            final IVector3D normalA = getP2().minus(p1);
            final IVector3D normalB = getP3().minus(p1);
            final IVector3D normal = normalA.cross(normalB);
            return normal.getNormalized();
        }

        public double getArea() {
            final IPoint3D p1 = getP1();
            final IVector3D normalA = getP2().minus(p1);
            final IVector3D normalB = getP3().minus(p1);
            final IVector3D normal = normalA.cross(normalB);
            // The length of the cross product is twice the triangle's area; for the example in
            // getNormal it is 1, which gives 0.5.
            return 0.5 * Math.abs(normal.length());
        }

        public boolean isDegenerated() {
            // Collinear or coinciding points make the cross product in getNormal zero before it is
            // normalized.
            return getNormal().isZero();
        }
    }

}
