/*
 * Holds one 3D position and exposes it through the IPoint3D coordinate getters. The position is
 * read and written after the patterned-entity data. It can be moved by translation or mapped
 * through a transformation without being changed. In wireframe output it appears as a zero-length
 * wire at its own location.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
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
 * The definition of a ACIS point.
 *
 */
public class AcisPoint extends AcisPatternedEntity implements IPoint3D {
    public static final String TAG_NAME = "point";

    /**
     * Starts at IPoint3D.ZERO, so the getters have a value before anything is read. Every change
     * assigns a new object to this field.
     */
    @NotNull
    private IPoint3D location = IPoint3D.ZERO;

    //=========================================================================================================================
    // Coordinates3D interface
    //=========================================================================================================================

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
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        // Super runs first, so the pattern index, when the version has one, comes before the
        // position in the stream; writeOwnDataTo keeps the same order.
        super.readOwnDataFrom(reader);
        location = reader.readPosition();
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        writer.writePosition(location);
    }

    /**
     * Returns the location of the point.
     * @return the absolute coordinates of the point
     */
    @NotNull
    public IPoint3D getLocation() {
        return location;
    }

    public void setLocation(@NotNull Coordinates3D location) {
        // Builds a new Point3D from the given coordinates, so the field holds an IPoint3D even
        // when the caller only has Coordinates3D.
        this.location = new Point3D(location);
    }

    public IPoint3D getTransformedLocation(@NotNull Transformation3D trafo) {
        // Returns the mapped point and leaves the stored location as it is.
        return trafo.mult(location);
    }

    //==================================================================================================================
    // implementation of AcisGraphicalEntity
    //==================================================================================================================

    @Override
    public void collectWireframes(@NotNull IndexedWireframeCollection wireframeCollection, @NotNull AcColor palette,
            @NotNull AcColor defaultColor) {
        // The point is added once and then wired from index p to the same index p. This gives a
        // degenerate wire, so the point still shows in wireframe output. Its color comes from
        // updateColorFromAttributes with the given palette and default.
        int p = wireframeCollection.addPoint(this);
        wireframeCollection.addWire(p, p, updateColorFromAttributes(palette, defaultColor));
    }

    @Override
    public void collectGraphicalItems(@NotNull GraphicalItemCollector graphicsCollector, @NotNull AcColor palette,
                                      @NotNull AcColor defaultColor) {
        // nothing to do here
    }

    @Override
    @NotNull
    public String getTag(int fileVersion) {
        return TAG_NAME;
    }

    @Override
    public void translateDirect(double dx, double dy, double dz) {
        // Replaces the location with the shifted point, for example (1,2,3) with dx=1, dy=0, dz=-3
        // becomes (2,2,0).
        location = location.plus(new ImmutableVector3D(dx, dy, dz));
    }

    //==================================================================================================================
    // implementation of AcisEntity
    //==================================================================================================================

    @Override
    public void accept(@NotNull AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    //=========================================================================================================================
    // AcisPropertyProvider interface
    //=========================================================================================================================
    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int setNumber) {
        // Adds the position after the inherited properties, which include the Pattern link.
        return super.dumpProperties(setNumber).add("Position", location);
    }

}
