package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import unnamed.BoundingBox;
import unnamed.Coords3D;
import unnamed.CountingWriter;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Vec3;
import unnamed.Vector3;
import unnamed.Vector3DMutable;

/**
 * Base class of the entities given by a base point and a direction: RAY and XLINE.
 *
 * @param <T> the entity class
 */
public abstract class SimpleEntity<T extends SimpleEntity<T>> extends AcadEntity<T> {

    /** The base point (group 10). */
    private Point2 position = Point2.ORIGIN;
    /** The direction (group 11). */
    private Vec3 extent = Vec3.UNIT_X;

    protected SimpleEntity(Document document) {
        super(document);
    }

    @Override
    protected void copyFrom(DbObject from, CopyContext context) {
        // The superclass state is copied first. The cast requires from to be a SimpleEntity,
        // otherwise it throws a ClassCastException.
        super.copyFrom(from, context);
        final SimpleEntity<?> other = (SimpleEntity<?>) from;
        // Both values are immutable and can be shared.
        position = other.position;
        extent = other.extent;
    }

    /**
     * An entity has no counterpart in another document.
     */
    @Override
    public T newObject(Document destinationDb) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T newCopyIn(CopyContext mappingContext, Document destinationDb) {
        // Copies go through cloneFor with the mapping context. The unchecked result is used as T.
        return cloneFor(mappingContext);
    }

    /**
     * Returns a direction as an immutable vector.
     *
     * @param direction the direction
     * @return the vector
     */
    public static Vec3 asVector(Coords3D direction) {
        return new Vector3DMutable(direction);
    }

    public Point2 getPosition() {
        return position;
    }

    public void setPosition(Point2 position) {
        this.position = new Point3(position);
    }

    public Vec3 getExtent() {
        return extent;
    }

    public void setExtent(Vec3 extent) {
        this.extent = asVector(extent);
    }

    /**
     * Returns the subclass marker the entity is written under.
     *
     * @return the marker
     */
    public abstract String getSubclassMarker();

    /**
     * Whether the line is infinite in both directions (XLINE) or only in one (RAY).
     *
     * @return true for both directions
     */
    public abstract boolean isInfinite();

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            // Each of 10, 20 and 30 replaces one coordinate. The stored point is rebuilt each time
            // rather than changed in place.
            case 10: case 20: case 30: {
                final Vector3 point = new Vector3(position);
                setCodeValue(point, code, value);
                position = new Point3(point);
                return true;
            }
            case 11: case 21: case 31: {
                final Vector3 direction = new Vector3(extent);
                // code - 1 maps 11, 21 and 31 to 10, 20 and 30, so setCodeValue picks the same
                // axis as for the base point. For example, 21 becomes 20 and sets y.
                setCodeValue(direction, code - 1, value);
                extent = asVector(direction);
                return true;
            }
        }
        // All other codes go to the superclass.
        return super.onDouble(code, value, context);
    }

    @Override
    public void visitTable(CountingWriter writer) {
        // The marker comes from the concrete subclass, so one writer serves every subclass.
        writeEntityAs(writer, getSubclassMarker());
        writer.writePoint3d(10, position);
        // The direction is written through the point writer under group 11.
        writer.writePoint3d(11, extent);
    }

    /**
     * Only the base point counts for the bounds; the entity has no end.
     */
    @Override
    public void drawWithMode(BoundingBox zoomTracker, Transform3D transform, ReferenceLoadMode xrefMode) {
        zoomTracker.addVertex(transform.transform(position));
    }
}
