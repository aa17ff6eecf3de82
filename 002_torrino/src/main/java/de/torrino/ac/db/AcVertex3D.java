/*
 * An abstract drawing vertex that stores a single 3D position and also acts as a point itself.
 * Every IPoint3D method answers from the current position, so callers can treat the vertex as a
 * point. During DXF reading, group codes 10, 20 and 30 fill the position, and every other code is
 * passed to the superclass. Writing emits the inherited data first and then extended data. Bounds
 * and translation both work only on this one position.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

public abstract class AcVertex3D<T extends AcVertex3D<T>> extends AcVertex<T, IPoint3D> implements IPoint3D {

    protected AcVertex3D(@NotNull Drawing drawing, @NotNull EnumBitMask<TypeFlags> type) {
        // Starts at the origin until DXF coordinate groups or a later position change replace it.
        this(drawing, IPoint3D.ZERO, type);
    }

    protected AcVertex3D(@NotNull Drawing drawing, @NotNull IPoint3D position, @NotNull EnumBitMask<TypeFlags> type) {
        super(drawing, position, type);
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D additionalTrafo, @NotNull RayBoundsHandling rayBoundsHandling, boolean computeAll) {
        // A vertex adds exactly one point, its position mapped by the additional transformation;
        // rayBoundsHandling and computeAll have no effect for a single point.
        bounds.add(additionalTrafo.mult(getPosition()));
    }

    @Override
    public void translate(double xShift, double yShift, double zShift) throws AcException {
        // A new position is built and stored through setPosition, e.g. (1,2,3) shifted by (0,0,5)
        // becomes (1,2,8).
        setPosition(getPosition().plus(new ImmutableVector3D(xShift, yShift, zShift)));
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        switch (groupCode) {
            // Codes 10, 20 and 30 hold the X, Y and Z values of the position. CoordHelper.set
            // returns the updated point, which replaces the field, and returning true marks the
            // group as consumed.
            case 10:
            case 20:
            case 30:
                position = CoordHelper.set(position, groupCode, value);
                return true;
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException {
        // Extended entity data and unknown embedded objects must follow the inherited output.
        super.write(out);
        writeEEDAndUnknownEmbeddedObjects(out);
    }

    // IPoint3D methods
    @NotNull
    @Override
    public IPoint3D plus(@NotNull IVector3D delta) {
        // This and the following IPoint3D methods read the position at call time, so they reflect
        // later moves.
        return getPosition().plus(delta);
    }

    @NotNull
    @Override
    public IPoint3D minus(@NotNull IVector3D delta) {
        return getPosition().minus(delta);
    }

    @NotNull
    @Override
    public IVector3D minus(@NotNull IPoint3D other) {
        return getPosition().minus(other);
    }

    @NotNull
    @Override
    public IPoint3D getTransformed(@NotNull Transformation3D transformation) {
        return getPosition().getTransformed(transformation);
    }

    @NotNull
    @Override
    public IPoint3D getCopy() {
        return getPosition().getCopy();
    }

    @Override
    public double getZ() {
        return getPosition().getZ();
    }

    @Override
    public double getX() {
        return getPosition().getX();
    }

    @Override
    public double getY() {
        return getPosition().getY();
    }

    @Override
    public boolean isSane() {
        return getPosition().isSane();
    }

    @Override
    public double get(@NotNull Coordinate coordinate) {
        return getPosition().get(coordinate);
    }

    @NotNull
    @Override
    public IPoint3D getPosition3D() {
        return getPosition();
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);
        // The position is added after the inherited properties.
        consumer.accept(ObjectPropertyInfo.get("infVERTEXposition", position, 10));
    }

    @Override
    public String toString() {
        return super.toString() + " " + IPoint3D.toString(this);
    }
}
