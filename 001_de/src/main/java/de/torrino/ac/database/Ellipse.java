package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.autocad.DatabaseHandler;
import de.torrino.util.debug.Debug;

import java.util.Collection;

import unnamed.Angle;
import unnamed.AngleUnit;
import unnamed.NumberUtil;
import unnamed.BoundingBox;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.Point32;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vec3;
import unnamed.Vector3;
import unnamed.Vector3DMutable;

/**
 * Drawing entity for an ellipse.
 */
public class Ellipse extends AcadEntity {

    /**
     * Constructs a new instance for the entity
     *
     * @param ctxt the context document
     */
    public Ellipse(de.torrino.autocad.Document ctxt) {
        // Center and axis start at their default constructed values, the aspect ratio at 0, and
        // the angles at 0 to a full turn.
        super(ctxt);
    }

    @Override
    protected void copyFrom(DbObject other0, CopyContext ctxt) {
        // The superclass state is copied first; the cast throws ClassCastException if other0 is
        // not an Ellipse.
        super.copyFrom(other0, ctxt);
        Ellipse other = (Ellipse) other0;
        // Center and axis are final mutable objects, so values are assigned into them rather than
        // replacing the references.
        this.center.set(other.center);
        this.axis.set(other.axis);
        // Primitive and Angle fields are assigned directly, so the Angle instances are shared with
        // other.
        this.aspectRatio = other.aspectRatio;
        this.startAngle = other.startAngle;
        this.endAngle = other.endAngle;
    }

    @Override
    protected DbObject newCopy(de.torrino.autocad.Document ctxt) {
        // Subclasses override create2 so that copying produces their own type.
        return create2(ctxt);
    }

    /**
     * Creation method (called by {@link #newInstance}).
     *
     * @param ctxt the context document
     * @return new instance
     */
    protected Ellipse create2(de.torrino.autocad.Document ctxt) {
        return new Ellipse(ctxt);
    }

    @Override
    protected boolean isSupported(DrawingVersion t) {
        // This entity always reports itself as unsupported for every DrawingVersion.
        return false;
    }

    /**
     * Sets a floating-point value.
     *
     * @param groupcode the groupcode
     * @param d         the value
     * @param ctxt      the read context
     * @return `true` for center and axis codes, `false` for codes 40 to 42, otherwise the result of the super class
     */
    @Override
    public boolean onDouble(short groupcode, double d, ReadContext ctxt) {
        // Codes 10/20/30 set the center and 11/21/31 the major axis, both returning true; codes 40
        // to 42 store their value but return false.
        switch (groupcode) {
            case 10:
            case 20:
            case 30: // center location
                // setCodeValue chooses the x, y or z coordinate of center from the group code.
                setCodeValue(this.center, groupcode, d);
                return true;

            case 11:
            case 21:
            case 31: // major axis
                // The coordinate to set is chosen from the group code.
                axis.setCoordinate(Coords.axisOf(groupcode), d);
                return true;

            case 40: // aspect ratio
                // The ratio is stored as read, with no range check.
                this.aspectRatio = d;
                break;
            case 41: // start angle
                // Angles are read in radians.
                this.startAngle = Angle.fromRadians(d);
                break;
            case 42: // end angle
                this.endAngle = Angle.fromRadians(d);
                break;
            default:
                return super.onDouble(groupcode, d, ctxt);
        }
        return false;
    }

    @Override
    public void accept(EntityTypes v2, Object arg) {
        v2.visit(this, arg);
    }

    @Override
    public void render(EntityVisitor vis) {
        vis.visit(this);
    }

    /**
     * The center of the ellipse.
     */
    public Point2 getCenter() {
        // The internal mutable point is returned, so changes made through it fire no property
        // event.
        return this.center;
    }

    /**
     * Sets the center of the ellipse.
     *
     * @param center the new center point
     */
    public void setCenter(Point2 center) {
        // An event fires only when the point differs in 3D; the old value is copied first because
        // center is changed in place.
        if (!Transforms.equals3D(center, this.center)) {
            // The old value is copied before center is changed in place; otherwise the event would
            // carry the new value as the old one.
            Point3 oldValue = new Point3(this.center);
            this.center.set(center);
            // The caller's point, not this.center, is passed as the new value.
            firePropertyChange("ELLIPSE.center", oldValue, center);
        }
    }

    /**
     * The major axis of the ellipse.
     */
    public Vec3 getAxis() {
        return axis;
    }

    /**
     * Sets the major axis of the ellipse.
     *
     * @param axis the new major axis
     */
    public void setAxis(Vec3 axis) {
        // This follows the same pattern as setCenter: compare in 3D, copy the old value, assign in
        // place, then fire the event.
        if (!Transforms.equals3D(axis, this.axis)) {
            Vector3DMutable oldValue = new Vector3DMutable(this.axis);
            this.axis.set(axis);
            firePropertyChange("ELLIPSE.axisDir", oldValue, axis);
        }
    }

    /**
     * The minor to major axis ratio of the ellipse.
     */
    public double getAspectRatio() {
        return this.aspectRatio;
    }

    /**
     * Sets the minor-to-major axis ratio
     *
     * @param ratio the new ratio
     */
    public void setAspectRatio(double ratio) {
        // NaN never equals itself, so setting NaN fires an event every time.
        if (ratio != this.aspectRatio) {
            double oldValue = this.aspectRatio;
            this.aspectRatio = ratio;
            firePropertyChange("ELLIPSE.aspectRatio", oldValue, ratio);
        }
    }

    /**
     * The start angle of the arc.
     */
    public Angle getStartAngle() {
        return this.startAngle;
    }

    /**
     * Gets the starting angle in any supported unit
     *
     * @param unit the requested unit
     * @return the start angle expressed in the supplied unit
     */
    public double getStartAngleIn(AngleUnit unit) {
        return this.startAngle.valueIn(unit);
    }

    /**
     * Sets the start angle.
     *
     * @param angle the new start angle
     */
    public void setStartAngle(Angle angle) {
        // A null angle throws a NullPointerException here.
        if (!angle.equals(this.startAngle)) {
            Angle oldValue = this.startAngle;
            this.startAngle = angle;
            firePropertyChange("ELLIPSE.startAngle", oldValue, angle);
        }
    }

    /**
     * The end angle of the arc.
     */
    public Angle getEndAngle() {
        return endAngle;
    }

    /**
     * Gets the end angle in any supported unit
     *
     * @param unit the requested unit
     * @return the end angle expressed in the supplied unit
     */
    public double getEndAngleIn(AngleUnit unit) {
        return this.endAngle.valueIn(unit);
    }

    /**
     * Sets the end angle.
     *
     * @param angle the new end angle
     */
    public void setEndAngle(Angle angle) {
        // A null angle throws a NullPointerException here.
        if (!angle.equals(this.endAngle)) {
            Angle oldValue = this.endAngle;
            this.endAngle = angle;
            firePropertyChange("ELLIPSE.endAngle", oldValue, angle);
        }
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbEllipse";
    }


    @Override
    public void visitTable(CountingWriter writer) {
        // Pre-R13 output writes nothing for this entity apart from the warning.
        if (getDocument().isNewFormat()) {
            writeNamedEntity(writer, true);
            // Group order is 10, 11, 210, 40, 41, 42, with both angles in radians.
            writer.writePoint3d(10, this.getCenter());
            writer.writePoint3d(11, this.getAxis());
            // The extrusion direction is written as group 210, between the axis and the aspect
            // ratio.
            writer.writePoint3d(210, this.getUpwardDir());
            writer.addDouble(40, this.getAspectRatio());
            writer.addDouble(41, this.getStartAngle().getRadians());
            writer.addDouble(42, this.getEndAngle().getRadians());

            // Extra data is written after the core groups, so it ends the entity's record.
            writeExtras(writer);
        } else {
            Debug.warn("Cannot write ELLIPSE to pre-R13 drawing!");
        }
    }

    /**
     * Draws the entity.
     *
     * @param bbox        the bbox object
     * @param transform   the current transformation to NCS
     * @param externalRef how to process xrefs
     */
    @Override
    public void drawWithMode(BoundingBox bbox, Transform3D transform, ReferenceLoadMode externalRef) {
        // Bounds come from the polyline approximation, not from the exact curve.
        PathCommand line = toPolyline(Protoline.CIRCLE_SEGMENTS);
        // The outline is added in the NCS given by transform.
        line.addBounds(bbox, transform);
        // Add thickness
        double thickness = getThickness();
        // With a non-zero thickness a second, translated copy of the outline is added to the
        // bounds.
        if (thickness != 0.0) {
            Vec3 dir = getUpwardDir();
            Transform3D trans = Transforms.translation3DOf(dir.normalize().divide(thickness));
            line.addExtents(bbox, transform.multiply(trans));
        }
    }

    @Override
    public void collect(Collection collection) {
        // Superclass entries come first, then this entity's values tagged with their group codes.
        super.collect(collection);
        collection.add(ValueEntry.create("infELLIPSEcenter", this.center, 10));
        collection.add(ValueEntry.create("infELLIPSEaxis", axis, 11));
        collection.add(ValueEntry.create("infELLIPSEaspectRatio", this.aspectRatio, 40));
        // Angles are listed in degrees here but stored and written in radians.
        collection.add(ValueEntry.create("infELLIPSEstartAngle", this.getStartAngleIn(AngleUnit.Degrees), 41));
        collection.add(ValueEntry.create("infELLIPSEendAngle", this.getEndAngleIn(AngleUnit.Degrees), 42));
    }

    @Override
    public de.torrino.ac.database.EntityType getEntityType() {
        return EntityTypes.ELLIPSE;
    }

    /**
     * Converts the ellipse to a polyline.
     *
     * @param segments the number of segments for a full ellipse
     * @return the polyline
     */
    public PathCommand toPolyline(int segments) {
        // The points are computed in the same coordinates as center and axis, and no transform is
        // applied here.
        PathCommand result = new PathCommand();
        Point2 center1 = getCenter();
        Vec3 major = getAxis();
        // The minor axis is perpendicular to both the extrusion direction and the major axis,
        // scaled to major length times aspect ratio; a major axis of length 10 with ratio 0.5
        // gives a minor axis of length 5.
        Point32 minor = new Point32(getUpwardDir().cross(major));
        minor.normalizeInPlace();
        minor.scale(major.length() * getAspectRatio());
        // Add one point per x radians (x = 2pi/segments)
        double start = getStartAngle().getRadians();
        double end = getEndAngle().getRadians();
        // Both angles are normalized, and end is raised by a full turn if it is still below start;
        // start 5.0 and end 1.0 become a sweep from 5.0 to about 7.28, roughly 2.28 radians.
        if (end <= start) { // may be 'semi ellipse', 'zero length' or 'full ellipse'

            // Angles are normalized only when end is not above start, so a raw sweep such as 0 to
            // 7 reaches the clamp below as 7 and is drawn closed.
            start = NumberUtil.normalizeAngle(start);
            end = NumberUtil.normalizeAngle(end);
            if (end < start) end += AngleUnit.FULL_CIRCLE_RADIANS;
        }
        // The sweep is always non-negative here, and it is zero when the normalized angles are
        // equal.
        double complete = end - start;
        boolean skipEnd;
        // Sweeps of a full turn or more are clamped and drawn closed; in the else branch skipEnd
        // is always false.
        if (complete >= AngleUnit.FULL_CIRCLE_RADIANS) {
            complete = AngleUnit.FULL_CIRCLE_RADIANS;
            skipEnd = true;
        } else skipEnd = complete >= AngleUnit.FULL_CIRCLE_RADIANS;
        // we might have less segments... always at least two segments
        int count = (int) Math.ceil(complete * segments / AngleUnit.FULL_CIRCLE_RADIANS);
        // The minimum of two keeps very short arcs from collapsing to a single chord.
        if (count < 2) count = 2;
        double step = complete / count;
        // A zero sweep, for example equal start and end angles, is drawn as the full closed
        // ellipse with the full segment count.
        if (step == 0.0) {
            skipEnd = true;
            count = segments;
            step = AngleUnit.FULL_CIRCLE_RADIANS / count;
        }

        // An open arc emits count + 1 points so both end points are included; a closed one emits
        // count points and relies on close().
        for (double a = start, i = count - (skipEnd ? 1 : 0); i >= 0; a += step, i--) {
            double sin = Math.sin(a);
            double cos = Math.cos(a);
            // Each point is center + cos(a) * major + sin(a) * minor.
            result.addXYPoint(
                    center1.getX() + cos * major.getX() + sin * minor.x,
                    center1.getY() + cos * major.getY() + sin * minor.y,
                    center1.getZ() + cos * major.getZ() + sin * minor.z);
        }
        // A closed polyline joins the last point back to the first, which replaces the skipped end
        // point.
        if (skipEnd) {
            result.close();
        }

        return result;
    }

    /**
     * Normalizes the extrusion of the ellipse unless the read context accepts ellipses.
     *
     * @param ctxt the read context
     * @return the result of the super class
     * @see AcadEntity#normalizeExtrusion(ReadContext)
     */
    @Override
    public boolean onEnd(ReadContext ctxt) {
        // The extrusion is normalized only when the reader does not accept ELLIPSE targets.
        if (!ctxt.acceptsTarget(DrawingVersion.ELLIPSE)) {
            // The entity handler runs before the superclass end handling.
            DatabaseHandler.VISITOR.handleEntity(this);
        }
        return super.onEnd(ctxt);
    }

    @Override
    public String getTypeName() {
        return "ELLIPSE";
    }

    @Override
    public Transform3D getDefaultTransform() {
        // The identity transform is returned, so no default offset or rotation applies.
        return Transform3D.IDENTITY;
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }

    /**
     * Returns the property keys of this entity.
     *
     * @return a {@link EnumFlags} object.
     */
    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys();
    }

    /**
     * Both vectors are final, and copyFrom and the setters change their contents in place.
     */
    private final Vector3 center = new Vector3();
    private final Point32 axis = new Point32();
    private double aspectRatio;
    /**
     * The defaults, 0 to a full turn, describe a complete ellipse; aspectRatio is 0 until it is
     * set.
     */
    private Angle startAngle = Angle.ZERO_RADIANS;
    private Angle endAngle = Angle.FULL_RADIANS;
}
