/*
 * Represents a point entity whose coordinates are exposed through IPoint3D, with getX, getY and
 * getZ delegating to a stored location. The location is read and written as one position after the
 * patterned-entity data. setLocation and translateDirect replace the location object instead of
 * changing it. For rendering, the point adds itself to the wire collection and contributes no
 * graphical items.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;

/**
 * ACIS 'Point' class
 *
 */
public class AcisPoint extends AcisPatternedEntity implements IPoint3D {

    @NotNull
    private IPoint3D location = ZERO;


    public static final String TAG_NAME = "point";

    public AcisPoint(@NotNull AcisFile file) {
        super(file);
    }

    @Override
    public double getX() {
        return location.getX();
    }

    @Override
    public double getY() {
        return location.getY();
    }

    @Override
    public double getZ() {
        return location.getZ();
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader input) throws AcisException {
        super.readOwnDataFrom(input);

        location = input.readPosition();

    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter output) throws AcisException {
        super.writeOwnDataTo(output);
        output.writePosition(location);
    }


    @NotNull
    public IPoint3D getLocation() {
        return location;
    }

    /**
     * Sets a new {@link #getLocation() location} for this point.
     *
     * @param location the new location
     */
    public void setLocation(@NotNull Coordinates3D location) {
        // Stores a new Point3D built from the given coordinates rather than the argument object
        // itself.
        this.location = new Point3D(location);
    }

    /**
     * Returns a transformed location without modifying this point.
     *
     * @param transformation the transformation to apply.
     *
     * @return the transformed location
     */
    public IPoint3D getTransformedLocation(@NotNull Transformation3D transformation) {
        return transformation.mult(location);
    }


    @Override
    public void collectWireframes(@NotNull IndexedWireframeCollection wires, @NotNull AcColor c1, @NotNull AcColor c2) {
        // A point is recorded as a wire whose start and end are the same index. For example, index
        // 5 gives the wire 5 to 5, in the colour returned by updateColorFromAttributes.
        int idx = wires.addPoint(this);
        wires.addWire(idx, idx, updateColorFromAttributes(c1, c2));
    }

    @Override
    public void collectGraphicalItems(@NotNull GraphicalItemCollector items, @NotNull AcColor c1, @NotNull AcColor c2) {
    }

    @NotNull
    @Override
    public String getTag(int flags) {
        return TAG_NAME;
    }

    @Override
    public void translateDirect(double dx, double dy, double dz) {
        // Replaces the location with the old one plus the offset vector. For example, (1, 2, 3)
        // moved by (1, 0, -1) becomes (2, 2, 2).
        location = location.plus(new ImmutableVector3D(dx, dy, dz));
    }

    @Override
    public void accept(@NotNull AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int flags) {
        final NamedPropertyList r = super.dumpProperties(flags);
        r.add("Position", location);
        return r;
    }

}
