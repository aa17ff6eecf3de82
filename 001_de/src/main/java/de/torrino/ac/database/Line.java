/*
 * Stores a straight line as two mutable 3D points and ties them to reading, writing, bounds and
 * inspection. Group codes 10/20/30 and 11/21/31 fill the points during reading, and visitTable
 * writes them back as points 10 and 11. The setters change the points in place and fire a property
 * change. drawWithMode, collect and getPoints read the same two vectors.
 */
package de.torrino.ac.database;

import java.util.Collection;

import unnamed.BoundingBox;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Vec3;
import unnamed.Vector3;

public class Line extends AcadEntity<Line> {

    /**
     * Both vectors are final and are never replaced, only changed in place, so references handed
     * out by the getters stay bound to this line.
     */
    private final Vector3 startPoint = new Vector3();
    private final Vector3 endPoint   = new Vector3();

    public Line(final de.torrino.autocad.Document doc) {
        super(doc);
    }

    @Override
    protected void copyFrom(DbObject<?> src, CopyContext context) {
        super.copyFrom(src, context);
        // The cast throws ClassCastException for a source that is not a Line. The coordinates are
        // copied into this line's own vectors rather than shared.
        final Line source = (Line) src;
        startPoint.set(source.startPoint);
        endPoint.set(source.endPoint);
    }

    @Override
    protected Line newCopy(de.torrino.autocad.Document doc) {
        return new Line(doc);
    }

    @Override
    protected boolean isSupported(de.torrino.autocad.DrawingVersion target) {
        return false;
    }

    @Override
    public boolean onDouble(short groupCode, double value, ReadContext context) {
        // Each case passes the group code to setCodeValue along with the target vector, so one
        // call serves all three coordinates. Codes not listed go to the base class.
        switch (groupCode) {
            case  10:
            case  20:
            case  30:
                setCodeValue(startPoint, groupCode, value);
                return true;
            case  11:
            case  21:
            case  31:
                setCodeValue(endPoint, groupCode, value);
                return true;
            default:
                return super.onDouble(groupCode, value, context);
        }
    }

    @Override
    public <T> void accept(EntityTypes<T> visitor, T arg) {
        visitor.visit(this, arg);
    }

    @Override
    public void render(EntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Provides access to the internal start point storage.
     *
     * @return The internal start point data storage.
     */
    public final Point2 getStartPoint() {
        // Returns the stored vector itself, so a change made through it skips the comparison and
        // the property change in the setters.
        return startPoint;
    }

    /**
     * @return the endPoint
     */
    public final Point2 getEndPoint() {
        return endPoint;
    }

    /**
     * @param startPoint the startPoint to set
     */
    public void setStartPoint(Point2 startPoint) {
        setStartPoint(startPoint.getX(), startPoint.getY(), startPoint.getZ());
    }

    /**
     * Set the start point from its coordinates.
     */
    public void setStartPoint(double x, double y, double z) {
        // The exact comparison counts a NaN coordinate as a change every time, and it treats -0.0
        // and 0.0 as equal, which fires no event.
        if (x != this.startPoint.x || y != this.startPoint.y || z != this.startPoint.z) {
            // The old value must be copied before set, because startPoint is overwritten in place
            // and is also passed on as the new value.
            Point3 oldValue = new Point3(this.startPoint);
            this.startPoint.set(x, y, z);
            firePropertyChange("LINE.startPoint", oldValue, this.startPoint);
        }
    }

    /**
     * @param endPoint the endPoint to set
     */
    public void setEndPoint(Point2 endPoint) {
        setEndPoint(endPoint.getX(), endPoint.getY(), endPoint.getZ());
    }

    /**
     * Set the end point from its coordinates.
     */
    public void setEndPoint(double x, double y, double z) {
        if (x != this.endPoint.x || y != this.endPoint.y || z != this.endPoint.z) {
            Point3 oldValue = new Point3(this.endPoint);
            this.endPoint.set(x, y, z);
            firePropertyChange("LINE.endPoint", oldValue, this.endPoint);
        }
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbLine";
    }

    @Override
    public void visitTable(final CountingWriter writer) {
        writeNamedEntity(writer, true);
        // The start point is written as group 10 and the end point as group 11, the same codes
        // onDouble reads.
        writer.writePoint(10, getStartPoint());
        writer.writePoint(11, getEndPoint());
        writeUpwardDir(writer);
        writeExtendedData(writer);
    }

    /**
     * {@inheritDoc}
     *
     * @param box         The collector for all vertices relevant for the bounds estimation.
     * @param transformer The transformation to apply to all points.
     */

    @Override
    public void drawWithMode(BoundingBox box, Transform3D transformer, de.torrino.autocad.ReferenceLoadMode mode) {
        box.addVertex(transformer.transform(this.startPoint));
        box.addVertex(transformer.transform(this.endPoint));
        final double thickness = getThickness();
        // With zero thickness only the two end points go into the box. Otherwise two more
        // vertices, shifted along a vector built from the upward direction and the thickness,
        // widen it.
        if (thickness != 0) {
            final Vec3 normal = getUpwardDir().divide(thickness);
            // add the extruded end points, too
            box.addVertex(transformer.transform(this.startPoint.plus(normal)));
            box.addVertex(transformer.transform(this.endPoint.plus(normal)));
        }
    }

    @Override
    public void collect(Collection<Node> items) {
        super.collect(items);
        items.add(ValueEntry.create("infLINEpoint1", startPoint, 10));
        items.add(ValueEntry.create("infLINEpoint2", endPoint, 11));
    }

    @Override
    public   EntityType        getEntityType() {
        return EntityTypes.LINE;
    }

    public PathCommand getPoints() {
        // Builds a new two-point PathCommand on every call, with the start point first.
        final PathCommand result = new PathCommand();
        result.addPoint(getStartPoint());
        result.addPoint(getEndPoint());
        return result;
    }

    @Override
    public String getTypeName() {
        return "LINE";
    }

    @Override
    public Transform3D getDefaultTransform() {
        return Transform3D.IDENTITY;
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys();
    }
}
