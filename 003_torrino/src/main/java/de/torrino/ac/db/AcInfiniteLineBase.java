package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

/**
 * Abstract base for infinite lines like Ray and XLine.
 */
public abstract class AcInfiniteLineBase<T extends AcInfiniteLineBase<T>> extends AcEntity<T> {
    /**
     * Defaults to a line through the origin along the Z axis.
     */
    protected AcInfiniteLineBase(final @NotNull Drawing db) {
        this(db, IPoint3D.ZERO, IVector3D.Z_AXIS);
    }

    protected AcInfiniteLineBase(final @NotNull Drawing db, final @NotNull IPoint3D position, final @NotNull IVector3D direction) {
        super(db);
        this.position = position.getCopy();
        this.direction = direction.getCopy();
    }

    @Override
    protected void deepCopyFrom(final @NotNull AcHandledObject<?> other, final @NotNull CloneContext context) {
        super.deepCopyFrom(other, context);
        @SuppressWarnings("unchecked") final AcInfiniteLineBase<T> rayBase = (AcInfiniteLineBase<T>) other;
        this.position = rayBase.position.getCopy();
        this.direction = rayBase.direction.getCopy();
    }

    public static final String PROPERTY_POSITION = "\u221eLINE.position";
    /**
     * Position of ray/xline
     */
    private @NotNull IPoint3D position;

    /**
     * Returns the position of ray/xline
     * @return a 3d point
     */
    public @NotNull IPoint3D getPosition() {
        return this.position;
    }

    public void setPosition(final @NotNull IPoint3D position) {
        // A change event fires only when the new position differs by TrafoUtil.equals; setting an
        // equal point does nothing.
        if (!TrafoUtil.equals(position, this.position)) {
            // The old value is captured before the field is replaced so listeners receive both
            // values.
            final IPoint3D oldValue = this.position;
            this.position = position.getCopy();
            firePropertyChange(PROPERTY_POSITION, oldValue, this.position);
        }
    }

    public void setPosition(final @NotNull IPoint2D position) {
        // The 2D overloads place the position in the z = 0 plane.
        this.setPosition(position.getX(), position.getY(), 0);
    }

    public void setPosition(final double x, final double y) {
        this.setPosition(x, y, 0);
    }

    public void setPosition(final double x, final double y, final double z) {
        this.setPosition(new ImmutablePoint3D(x, y, z));
    }

    public static final String PROPERTY_DIRECTION = "\u221eLINE.direction";
    /**
     * direction of ray/xline
     */
    private @NotNull IVector3D direction;

    /**
     * Returns the direction of ray/xline
     * @return a 3d vector
     */
    public @NotNull IVector3D getDirection() {
        return this.direction;
    }

    public void setDirection(final @NotNull IVector3D direction) {
        // A change event fires only when the new direction differs by TrafoUtil.equals.
        if (!TrafoUtil.equals(direction, this.direction)) {
            final IVector3D oldValue = this.direction;
            this.direction = direction.getCopy();
            firePropertyChange(PROPERTY_DIRECTION, oldValue, this.direction);
        }
    }

    public void setDirection(final @NotNull IVector2D direction) {
        // The 2D overloads give the direction a zero z component.
        this.setDirection(direction.getX(), direction.getY(), 0);
    }

    public void setDirection(final double dx, final double dy) {
        this.setDirection(dx, dy, 0);
    }

    public void setDirection(final double dx, final double dy, final double dz) {
        this.setDirection(new ImmutableVector3D(dx, dy, dz));
    }

    @Override
    protected boolean needsClassRegister(final @NotNull AcVersion version) {
        return false;
    }

    @Override
    public boolean setGroup(final short groupCode, final double dbl, final @NotNull DxfReadState state) {
        switch (groupCode) {
            // DXF groups 10/20/30 are the x/y/z of the position. Each group updates one
            // coordinate. The field is assigned directly, so no change event fires while reading.
            case 10:    // points
            case 20:
            case 30:
                this.position = CoordHelper.set(this.position, groupCode, dbl);
                return true;
            // Groups 11/21/31 are the x/y/z of the direction and are assigned without change
            // events.
            case 11:    // points
            case 21:
            case 31:
                this.direction = CoordHelper.set(this.direction, groupCode, dbl);
                return true;
        }
        return super.setGroup(groupCode, dbl, state);
    }

    @Override
    public void write(final @NotNull ExtendedDxfWriter dxf) throws AcException {
        writePreamble(dxf, false);

        dxf.write(10, this.position);
        dxf.write(11, this.direction);

        writeEEDAndUnknownEmbeddedObjects(dxf);
    }

    @Override
    public void collectProperties(final @NotNull Consumer<PropertyInfo> collector) {
        super.collectProperties(collector);

        collector.accept(ObjectPropertyInfo.get("infInfLinePosition", this.position, 10));
        collector.accept(ObjectPropertyInfo.get("infInfLineDirection", this.direction, 11));
    }

    @Override
    public void translate(final double shiftX, final double shiftY, final double shiftZ) throws AcException {
        // Only the position moves; a shift leaves the direction vector unchanged.
        this.position = CoordHelper.translate(this.position, shiftX, shiftY, shiftZ);
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlagsDwg();
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf();
    }

    /**
     * Returns {@code true} if the line goes into both directions
     *
     * @return  {@code true} if the line goes into both directions
     */
    public abstract boolean isExtendingInBothDirections();

    @Override
    public void addBounds(final @NotNull VariableBounds3D bounds, final @NotNull Transformation3D trafo, final @NotNull RayBoundsHandling rayBoundsHandling, final boolean considerInvisibleOccluders) {
        // Passes the stored position and direction along with the subclass's one- or two-sided
        // flag.
        addBounds(bounds,
                  trafo,
                  rayBoundsHandling,
                  this.position,
                  this.direction,
                  isExtendingInBothDirections());
    }

    /**
     * Adds the extreme values of an infinite line to the {@code bounds}.
     * This is done in the local coordinate system of the line,
     * which will be transformed using {@code trafo}.
     *
     * @param bounds    the bounds to add this object's bounding data to
     * @param trafo     a transformation between the local coordinate system of
     *                  the infinite line and the one of the bounds object;
     *                  in doubt: use {@link Transformation3D#IDENTITY}
     * @param rayBoundsHandling method of handling of rays/xlines
     *                  (see {@link RayBoundsHandling} for details)
     * @param position  position of infinite line in local coordinates
     * @param direction direction of infinite line in local coordinates
     * @param extendedInBothDirections {@code true} if the line goes into both directions;
     *                  {@code false} if it has only one end
     */
    public static void addBounds(final @NotNull VariableBounds3D bounds,
                                 final @NotNull Transformation3D trafo,
                                 final @NotNull RayBoundsHandling rayBoundsHandling,
                                 final @NotNull IPoint3D position,
                                          final @NotNull IVector3D direction,
                                          final boolean extendedInBothDirections) {
        // calculate local position and direction in Global coordinates
        switch (rayBoundsHandling) {
            // Each nonzero direction component becomes an infinity of the same sign. The box
            // therefore reaches infinity only along axes the line actually moves in.
            case Complete:
                final IPoint3D pos = trafo.mult(position);
                final IVector3D localDir = getInfinitizedDirection(trafo.mult(direction));
                // For a two-sided line both infinite ends are added. With position (1,2,3) and
                // infinitized direction (+inf,0,-inf) these are (+inf,2,-inf) and (-inf,2,+inf).
                if (extendedInBothDirections) {
                    bounds.add(pos.plus(localDir));
                    bounds.add(pos.minus(localDir));
                } else {
                    bounds.add(pos);
                    bounds.add(pos.plus(localDir));
                }
                break;
            // Only the transformed start point counts here. Any other handling adds nothing to the
            // bounds.
            case OnlyStart:
                bounds.add(trafo.mult(position));
                break;
            default:
                break;
        }
    }

    /**
     * Returns a double value containing infinity
     * with the sign of the {@code value}.
     *
     * @param value value to check
     * @return  {@linkplain Double#POSITIVE_INFINITY positive infinity} or
     *          {@linkplain Double#NEGATIVE_INFINITY negative infinity}
     *          if {@code value} is greater/smaller than zero;
     *          {@code 0.0} if {@code value == 0.0}
     */
    private static double getInfiniteValue(final double value) {
        // Zero maps to 0.0 so that adding the vector keeps that coordinate finite. A negative zero
        // also maps to 0.0. NaN fails both comparisons and maps to negative infinity.
        if (value == 0)
            return 0.0;
        else if (value > 0)
            return Double.POSITIVE_INFINITY;
        else
            return Double.NEGATIVE_INFINITY;
    }

    /**
     * Returns a direction vector pointing with the same signs
     * in the direction to infinity as the given {@code dir}.
     *
     * @param dir   a direction vector
     * @return  a new vector with the coordinates of {@code dir}
     *          changed to infinity
     */
    public static @NotNull IVector3D getInfinitizedDirection(final @NotNull IVector3D dir) {
        // For example, (2, 0, -0.5) becomes (+inf, 0, -inf).
        return new ImmutableVector3D( getInfiniteValue(dir.getX()),
                                      getInfiniteValue(dir.getY()),
                                      getInfiniteValue(dir.getZ()));
    }
}
