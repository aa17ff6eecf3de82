/*
 * Holds the center and radius shared by circle-shaped entities and reads them from DXF group
 * codes. It writes them back under codes 10 and 40 and draws, lists or samples them into a
 * polyline. The setters fire property-change events only when the value differs. copyFrom takes
 * both fields from another circle after the base class has copied its own state.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;

import java.util.Collection;

import unnamed.CountingWriter;
import unnamed.Drawer;
import unnamed.PointData;
import unnamed.Coords3D;
import unnamed.BoundingBox;
import unnamed.ReadContext;
import unnamed.Vector3DMutable;
import unnamed.Vector3;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.Transforms;
import unnamed.Transform3D;

/**
 * Abstract base class for circles.
 */
public abstract class Circle<T extends Circle<T>> extends AcadEntity<T> {

    /**
     * Angular tolerance.
     */
    protected static final double TOLERANCE = unnamed.AngleUnit.FULL_CIRCLE_RADIANS * 1e-8;
    //
    // Das Zentrum des Kreises
    //

    protected final Vector3 center = new Vector3();
    /**
     * Der Radius des Kreises.
     */
    protected double radius;

    protected Circle(Document document) {
        super(document);
    }

    @Override
    protected void copyFrom(final DbObject<?> object, final CopyContext context) {
        // The cast assumes the source is a Circle too; center is final, so the coordinates are
        // copied into this instance's own vector rather than sharing the source's.
        super.copyFrom(object, context);
        Circle<?> other = (Circle<?>) object;
        center.set((PointData) other.center);
        this.radius = other.radius;
    }

    /**
     * Methode zum Setzen eines double-Wertes über den Group Code.
     */
    @Override
    public boolean onDouble(final short gr, final double val, ReadContext context) {
        // Code 40 is the radius, and codes 10, 20 and 30 are one center coordinate each, mapped to
        // an axis by Coords.axisOf; every other code falls through to the parent so shared entity
        // codes still apply.
        switch (gr) {
        case 40:
            radius = val;
            return true;

        case 10:
        case 20:
        case 30:
            center.setCoordinate(Coords.axisOf(gr), val);
            return true;

        default:
            return super.onDouble(gr, val, context);
        }
    }

    /**
     * Gibt den Radius zurück.
     *
     * @return Radius des Kreises
     */
    public double getRadius() {
        return radius;
    }

    /**
     * Gibt das Zentrum des Kreises zurück.
     *
     * @return Zentrum
     * @see #setCenter
     */
    public Point2 getCenter() {
        return center;
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbCircle";
    }

    @Override
    public void visitTable(final CountingWriter out) {
        writeNamedEntity(out, true);

        // Mittelpunkt Kreis
        out.writePoint(10, getCenter());
        out.addDouble(40, getRadius());
        writeUpwardDir(out);
        writeExtras(out);
    }

    /**
     * Setzt das Zentrum des Kreises.
     *
     * @param center neue Mittelpunkt-Koordinaten
     */
    public void setCenter(final Point2 center) {
        if (!Transforms.equals2D(center, this.center)) {
            // The old value must be copied first because the center vector is mutated in place on
            // the next line; otherwise listeners would get the new coordinates as the old value.
            Point3 old = new Point3(this.center);
            this.center.set((Coords3D) center);
            firePropertyChange("CIRCLE.center", old, center);
        }
    }

    /**
     * Setzt den Radius auf neuen Wert.
     *
     * @param radius Neuer Radius
     */
    public void setRadius(final double radius) {
        // Exact double comparison, so assigning the same radius again fires no event.
        if (radius != this.radius) {
            double old = this.radius;
            this.radius = radius;
            firePropertyChange("CIRCLE.radius", old, radius);
        }
    }

    @Override
    public void drawWithMode(BoundingBox view, Transform3D ctm, ReferenceLoadMode mode) {
        // The base circle is always drawn; a non-zero thickness adds a second circle shifted by
        // that amount along z, e.g. thickness 5 with center z 2 puts the top circle at z 7.
        ctm = applyTransform(ctm);
        Drawer.drawCircle(view, ctm, center, radius);
        double depth = getThickness();
        if (depth != 0) {
            Drawer.drawCircle(view, ctm, center.plus(new Vector3DMutable(0, 0, depth)), radius);
        }
    }

    @Override
    public void collect(final Collection<Node> children) {
        super.collect(children);
        children.add(ValueEntry.create("infCIRCLEcenter", getCenter(), 10));
        children.add(ValueEntry.create("infCIRCLEradius", getRadius(), 40));
    }

    /**
     * Places resolution points at angles 0, da, 2·da and so on, then closes the path, e.g.
     * resolution 8 gives 8 points each one eighth of the full-circle constant apart. A radius of
     * zero or less yields only the center point, and a resolution of zero or less adds no
     * coordinates before closing.
     */
    public PathBuilder toPolyline(final int resolution) {
        final double r = getRadius();
        final Point2 c = getCenter();
        PathBuilder      builder = new PathBuilder();
        if (r>0) {
            final double da = unnamed.AngleUnit.FULL_CIRCLE_RADIANS / resolution;
            double a = 0;
            for (int i = 0; i < resolution; i++) {
                builder.addCoordinate(c.getX() + r * Math.cos(a), c.getY() + r * Math.sin(a));
                a += da;
            }
            builder.close();
        } else {
            builder.addPoint(Transforms.asPoint2D(c));
        }
        return builder;
    }

    @Override
    public double getElevationValue() {
        // The center's z is added to the inherited elevation.
        return super.getElevationValue() + center.z;
    }
}
