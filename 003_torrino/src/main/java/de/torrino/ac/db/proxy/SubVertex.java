package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;

import java.io.PrintStream;

/**
 * A sub vertex: a position with a calculated or overridden normal.
 */
public abstract class SubVertex implements IPoint3D {
    // instance attributes --------------------------------------------------

    @NotNull
    private final IPoint3D position;

    @Nullable
    private IVector3D overrideNormal;

    // constructors ---------------------------------------------------------

    /**
     * Construct a sub vertex at the passed position
     *
     * @param vertex position
     */
    public SubVertex(@NotNull final IPoint3D vertex) {
        // The position is copied on construction, so later changes to the passed point do not move
        // this vertex.
        position = vertex.getCopy();
    }

    // methods --------------------------------------------------------------

    /**
     * @return the normal assigned to this vertex.
     */
    public @NotNull IVector3D getNormal() {
        // An override, once set, always wins. Otherwise the normal is recalculated on every call
        // and never cached, so subclasses may derive it from state that changes.
        return overrideNormal != null ? overrideNormal : calculateNormal();
    }

    /**
     * @return the normal that will be assigned to this vertex.
     */
    protected abstract @NotNull IVector3D calculateNormal();

    /**
     * @return an optional overriding normal.
     */
    public @Nullable IVector3D getOverrideNormal() {
        return overrideNormal;
    }

    /**
     * Set a normal that overrides the automatically
     * calculcated one from the getNormal() method.
     *
     * @param normal a new normal (may be <code>null</code>)
     */
    public void setOverrideNormal(@Nullable final IVector3D normal) {
        // Passing null removes the override, so getNormal() falls back to calculateNormal() again.
        overrideNormal = normal;
    }

    // IPoint3D interface ---------------------------------------------------

    @Override
    public @NotNull IPoint3D plus(@NotNull final IVector3D vector) {
        // All IPoint3D operations delegate to the stored copy, so results are new points or
        // vectors and the normal plays no part in them.
        return position.plus(vector);
    }

    @Override
    public @NotNull IPoint3D minus(@NotNull final IVector3D vector) {
        return position.minus(vector);
    }

    @Override
    public @NotNull IVector3D minus(@NotNull final IPoint3D p) {
        return position.minus(p);
    }

    @Override
    public @NotNull IPoint3D getTransformed(@NotNull final Transformation3D transformation3D) {
        return position.getTransformed(transformation3D);
    }

    @Override
    public @NotNull IPoint3D getCopy() {
        // The copy is taken of the position only, so the override normal and the SubVertex type
        // are not carried over.
        return position.getCopy();
    }

    @Override
    public double getZ() {
        return position.getZ();
    }

    @Override
    public double getX() {
        return position.getX();
    }

    @Override
    public double getY() {
        return position.getY();
    }

    @Override
    public boolean isSane() {
        return position.isSane();
    }

    @Override
    public double get(@NotNull final Coordinate c) {
        return position.get(c);
    }

    // basic methods --------------------------------------------------------

    /**
     * Dump information
     *
     * @param ps   stream to write to
     * @param prop indentation prefix
     */
    public void dump(@NotNull final PrintStream ps,
                     @NotNull final String prop) {
        ps.printf("%s%s\n", prop, getBasicInfo());

        String sub = prop + "  ";
        ps.printf("%s%20s: %s\n", sub, "position", position);
        // This uses getNormal(), so the dump shows the override when one is set, otherwise a
        // freshly calculated normal.
        ps.printf("%s%20s: %s\n", sub, "normal", getNormal());
    }

    /**
     * @return string for {@link #dump(java.io.PrintStream, String)}
     */
    protected abstract @NotNull String getBasicInfo();
}
