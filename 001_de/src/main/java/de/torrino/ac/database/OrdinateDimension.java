package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.CountingWriter;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.ReadContext;

/**
 * Dimension of type ordinate: the X or Y coordinate of a feature, shown at the end of a leader.
 */
public class OrdinateDimension extends Dimension<OrdinateDimension> {

    /** The point whose coordinate is shown (group 13). */
    private Point2 definingPoint = new Point3();
    /** The end point of the leader (group 14). */
    private Point2 leaderPoint = new Point3();

    public OrdinateDimension(Document document) {
        super(document);
    }

    OrdinateDimension(DimensionProto proto, ReadContext context) {
        // Created from a DimensionProto during reading.
        this(proto.getDocument());
        // The dimension data gathered in the proto is moved over once the document is set.
        proto.copyTo(this, context);
    }

    @Override
    protected void copyFrom(DbObject from, CopyContext context) {
        super.copyFrom(from, context);
        final OrdinateDimension other = (OrdinateDimension) from;
        // The points are immutable and can be shared.
        definingPoint = other.definingPoint;
        leaderPoint = other.leaderPoint;
    }

    /**
     * A dimension has no counterpart in another document.
     */
    @Override
    public OrdinateDimension newObject(Document destinationDb) {
        return null;
    }

    @Override
    protected OrdinateDimension newCopy(Document destinationDb) {
        return new OrdinateDimension(destinationDb);
    }

    @Override
    protected OrdinateDimension newCopyIn(CopyContext mappingContext, Document destinationDb) {
        return cloneFor(mappingContext);
    }

    public void setDefiningPoint(Point2 definingPoint) {
        // Stores a new Point3 built from the argument, never the argument itself; the leader point
        // setter does the same.
        this.definingPoint = new Point3(definingPoint);
    }

    public void setLeaderPoint(Point2 leaderPoint) {
        this.leaderPoint = new Point3(leaderPoint);
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            case 13:
            // Groups 13, 23 and 33 carry X, Y and Z; a group 23 of 4.0 replaces only the Y.
            case 23:
            case 33:
                // One coordinate per group; the point is rebuilt, not changed in place.
                definingPoint = Coords.withPoint3DCoordinate(definingPoint, code, value);
                return true;
            case 14:
            case 24:
            case 34:
                leaderPoint = Coords.withPoint3DCoordinate(leaderPoint, code, value);
                return true;
            default:
                return super.onDouble(code, value, context);
        }
    }

    @Override
    public void visitTable(CountingWriter writer) {
        super.visitTable(writer);
        // The ordinate marker follows the common dimension groups and comes before points 13 and
        // 14.
        writeSubclassMarker(writer, getClassMarker());
        writer.writePoint3d(13, definingPoint);
        writer.writePoint3d(14, leaderPoint);
    }

    @Override
    public DimensionType getDimensionType() {
        return DimensionType.Ordinate;
    }

    @Override
    public String getClassMarker() {
        return "AcDbOrdinateDimension";
    }

    @Override
    public void render(EntityVisitor visitor) {
        visitor.visit(this);
    }
}
