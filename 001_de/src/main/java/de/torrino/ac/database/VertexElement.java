package de.torrino.ac.database;

import java.util.Collection;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import unnamed.BoundingBox;
import unnamed.Coord;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * Base class of the vertices with a 3D position: vertices of 3D polylines and of polygon and
 * polyface meshes. The vertex is also the point itself, so it can be passed wherever a point is
 * expected; every point method reads the current position.
 *
 * @param <T> the vertex class
 */
public abstract class VertexElement<T extends VertexElement<T>> extends AbstractVertex<T, Point2> implements Point2 {

    /**
     * Creates a vertex at the origin.
     *
     * @param document the document
     * @param type the vertex type
     */
    protected VertexElement(Document document, EnumFlags<VertexType> type) {
        // Delegates with Point2.ORIGIN, so the vertex stays at the origin until group 10, 20 or 30
        // is read.
        this(document, Point2.ORIGIN, type);
    }

    /**
     * Creates a vertex at the given position.
     *
     * @param document the document
     * @param position the position, copied
     * @param type the vertex type
     */
    protected VertexElement(Document document, Point2 position, EnumFlags<VertexType> type) {
        super(document, position, type);
    }

    /**
     * The load mode is ignored; a vertex always adds exactly one point.
     */
    @Override
    public void drawWithMode(BoundingBox box, Transform3D transform, ReferenceLoadMode mode) {
        // Only the transformed position counts for a single point.
        box.add(transform.transform(getPosition()));
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            case 10:
            case 20:
            case 30:
                // x, y and z come as separate groups, each replaces one coordinate.
                position = Coords.withPoint3DCoordinate(position, code, value);
                return true;
            default:
                // Codes other than 10, 20 and 30 go to the superclass, which decides whether they
                // are consumed.
                return super.onDouble(code, value, context);
        }
    }

    @Override
    public void visitTable(CountingWriter writer) {
        super.visitTable(writer);
        // The extras are written after the superclass groups, so they follow the vertex data in
        // the output.
        writeExtras(writer);
    }

    @Override
    public void collect(Collection<Node> nodes) {
        super.collect(nodes);
        // The position is listed after the superclass entries and tagged with group code 10.
        nodes.add(ValueEntry.create("infVERTEXposition", position, 10));
    }

    @Override
    public Point3 getLocation() {
        // A new Point3 is built from the position on every call.
        return new Point3(getPosition());
    }

    /**
     * The point methods call getPosition() on every call, so they see any coordinate read since.
     */
    @Override
    public Point2 plus(Vec3 offset) {
        return getPosition().plus(offset);
    }

    @Override
    public Point2 minus(Vec3 offset) {
        return getPosition().minus(offset);
    }

    @Override
    public Vec3 vectorTo(Point2 destination) {
        return getPosition().vectorTo(destination);
    }

    /**
     * Returns a copy of the position alone, not of the vertex.
     */
    @Override
    public Point2 getCopy() {
        return getPosition().getCopy();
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
    public double getZ() {
        return getPosition().getZ();
    }

    @Override
    public boolean isFinite() {
        return getPosition().isFinite();
    }

    @Override
    public double getCoordinate(Coord coord) {
        return getPosition().getCoordinate(coord);
    }
}
