/*
 * Holds a spatial clipping filter: an ordered list of 2D boundary points, a clipping plane normal,
 * a local origin, front and back clip flags with their distances, and two affine transforms.
 * Group-coded values arrive one at a time through onShort and onDouble, which rebuild these
 * fields. visitTable writes the fields back in an order those readers can consume, and collect
 * lists them as labelled entries. Reading depends on call order: a code 70 resets the point list,
 * each code 20 completes the last code 10 point, and a code 73 puts a per-handle marker into the
 * read context that turns every later code 40 into a transform entry.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import unnamed.AffineTransform3D;
import unnamed.AwtPoint2D;
import unnamed.Collections2;
import unnamed.CountingWriter;
import unnamed.Cursor2;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.MutableInt;
import unnamed.Point2;
import unnamed.Point32;
import unnamed.ReadContext;
import unnamed.Vec3;
import unnamed.Vector3;

public class SpatialFilter
        extends DbFilter<SpatialFilter>
{
    /**
     * Boundary outline in order. setBoundaryPoints and a code 70 replace it, and each code 10
     * appends to it.
     */
    private List<AwtPoint2D> boundaryPoints = new ArrayList<AwtPoint2D>(2);
    /**
     * Defaults to the unit Z vector until the setter or codes 210, 220 and 230 change it.
     */
    private Point32 clippingPlaneNormal = new Point32(Vec3.UNIT_Z);
    /**
     * Filled one coordinate at a time by codes 11, 21 and 31 while reading.
     */
    private Vector3 localOrigin = new Vector3();

    private boolean boundaryDisplay;
    private boolean frontClip;
    /**
     * Written as code 40 only while frontClip is true, and read from a code 40 only before this
     * handle's code 73 marker exists.
     */
    private double  frontClipDistance;
    private boolean backClip;
    /**
     * Read and written under code 41, and written only when backClip is true.
     */
    private double  backClipDistance;
    /**
     * Filled from the first twelve code 40 values after code 73, and written first of the two
     * transforms.
     */
    private AffineTransform3D inverseInsertionTransform = new AffineTransform3D();
    /**
     * Filled from code 40 values thirteen to twenty-four after code 73, and written after the
     * inverse insertion transform.
     */
    private AffineTransform3D clippingSpaceTransform    = new AffineTransform3D();

    public SpatialFilter(Document parentDoc) {
        super(parentDoc);
    }

    @Override
    protected void copyFrom(DbObject<?> templateObject, CopyContext ctx) {
        super.copyFrom(templateObject, ctx);
        SpatialFilter template = (SpatialFilter) templateObject;
        // Sized to the template's point count; each point is rebuilt rather than the template's
        // list being reused.
        this.boundaryPoints = new ArrayList<AwtPoint2D>(template.boundaryPoints.size());
        for (AwtPoint2D templatePoint : template.boundaryPoints) {
            this.boundaryPoints.add(new AwtPoint2D(templatePoint));
        }
        this.clippingPlaneNormal = new Point32(template.clippingPlaneNormal);
        this.localOrigin = new Vector3(template.localOrigin);
        this.boundaryDisplay = template.boundaryDisplay;
        this.frontClip = template.frontClip;
        this.frontClipDistance = template.frontClipDistance;
        this.backClip = template.backClip;
        this.backClipDistance = template.backClipDistance;
        this.inverseInsertionTransform = new AffineTransform3D(template.inverseInsertionTransform);
        this.clippingSpaceTransform = new AffineTransform3D(template.clippingSpaceTransform);
    }

    public SpatialFilter emptyCopy(Document newDoc) {
        return null;
    }

    protected SpatialFilter newInstance(Document parentDoc) {
        return new SpatialFilter(parentDoc);
    }

    @Override
    protected boolean isSupported(DrawingVersion t) {
        return t.isR13OrLater();
    }

    public void setBoundaryPoints(Collection<ModelEvent> temp) {
        // Replaces the whole list, so points read or set earlier are dropped; each event is
        // converted by a BoundaryPointConverter.
        boundaryPoints = Collections2.transform(new ArrayList<AwtPoint2D>(temp.size()), temp, new BoundaryPointConverter(this));
    }

    public void setClippingPlaneNormal(Vec3 clippingPlaneNormal) {
        this.clippingPlaneNormal = new Point32(clippingPlaneNormal);
    }

    public void setLocalOrigin(Point2 localOrigin) {
        this.localOrigin = new Vector3(localOrigin);
    }

    public void setBoundaryDisplay(boolean boundaryDisplay) {
        this.boundaryDisplay = boundaryDisplay;
    }

    public boolean isFrontClip() {
        return frontClip;
    }

    public void setFrontClip(boolean frontClip) {
        this.frontClip = frontClip;
    }

    public void setFrontClipDistance(double frontClipDistance) {
        this.frontClipDistance = frontClipDistance;
    }

    public boolean isBackClip() {
        return backClip;
    }

    public void setBackClip(boolean backClip) {
        this.backClip = backClip;
    }

    public void setBackClipDistance(double backClipDistance) {
        this.backClipDistance = backClipDistance;
    }

    public void setInverseInsertionTransform(AffineTransform3D inverseInsertionTransform) {
        // Stores a newly constructed transform rather than the caller's instance;
        // setClippingSpaceTransform does the same.
        this.inverseInsertionTransform = new AffineTransform3D(inverseInsertionTransform);
    }

    public void setClippingSpaceTransform(AffineTransform3D clippingSpaceTransform) {
        this.clippingSpaceTransform = new AffineTransform3D(clippingSpaceTransform);
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext ctx) {
        switch (code) {
            case 10:
                // Starts a new point with y set to 0; the following code 20 supplies y.
                boundaryPoints.add(new AwtPoint2D(value, 0.0));
                return true;
            case 20:
                // Assumes a code 10 came first, since on an empty list get(-1) throws
                // IndexOutOfBoundsException. For 10 = 3.5 followed by 20 = 7.0, the last point
                // becomes (3.5, 7.0).
                boundaryPoints.get(boundaryPoints.size() - 1).y = value;
                return true;
            case 11:
            case 21:
            case 31:
                // Each of the three codes sets the one coordinate that Coords.axisOf picks for it.
                localOrigin.setCoordinate(Coords.axisOf(code), value);
                return true;
            case 210:
            case 220:
            case 230:
                clippingPlaneNormal.setCoordinate(Coords.axisOf(code), value);
                return true;
            case 40:
                // without the marker set by code 73 a code 40 is the front clip distance,
                // afterwards the codes 40 fill both transforms one value after the other
                Cursor2 cursor = (Cursor2) ctx.getAttribute(String.format("SF40_%s", getHandle()));
                // Without a marker for this handle the value is the front clip distance, which is
                // why visitTable writes that code 40 before code 73.
                if (cursor == null) {
                    frontClipDistance = value;
                    return true;
                }
                // The cursor counts the transform values already stored. Values 0 to 11 fill the
                // inverse insertion transform row by row, and 12 to 23 fill the clipping space
                // transform. For example, the fourteenth code 40 after code 73 sees 13 and sets
                // M01 of clippingSpaceTransform.
                switch (cursor.getCurrentValue()) {
                    case 0:  inverseInsertionTransform.setM00(value); break;
                    case 1:  inverseInsertionTransform.setM01(value); break;
                    case 2:  inverseInsertionTransform.setM02(value); break;
                    case 3:  inverseInsertionTransform.setM03(value); break;
                    case 4:  inverseInsertionTransform.setM10(value); break;
                    case 5:  inverseInsertionTransform.setM11(value); break;
                    case 6:  inverseInsertionTransform.setM12(value); break;
                    case 7:  inverseInsertionTransform.setM13(value); break;
                    case 8:  inverseInsertionTransform.setM20(value); break;
                    case 9:  inverseInsertionTransform.setM21(value); break;
                    case 10: inverseInsertionTransform.setM22(value); break;
                    case 11: inverseInsertionTransform.setM23(value); break;

                    // clipping space
                    case 12: clippingSpaceTransform.setM00(value); break;
                    case 13: clippingSpaceTransform.setM01(value); break;
                    case 14: clippingSpaceTransform.setM02(value); break;
                    case 15: clippingSpaceTransform.setM03(value); break;
                    case 16: clippingSpaceTransform.setM10(value); break;
                    case 17: clippingSpaceTransform.setM11(value); break;
                    case 18: clippingSpaceTransform.setM12(value); break;
                    case 19: clippingSpaceTransform.setM13(value); break;
                    case 20: clippingSpaceTransform.setM20(value); break;
                    case 21: clippingSpaceTransform.setM21(value); break;
                    case 22: clippingSpaceTransform.setM22(value); break;
                    case 23: clippingSpaceTransform.setM23(value); break;
                    default:
                        // From the 25th value on, the value is refused and the cursor stays at 24,
                        // so every further code 40 also returns false without reaching super.
                        return false;
                }
                // Advanced only after a slot was set, so the next code 40 goes to the following
                // entry.
                cursor.incrementAndGet();
                return true;
            case 41:
                backClipDistance = value;
                return true;
        }
        return super.onDouble(code, value, ctx);
    }

    @Override
    public boolean onShort(short code, short value, ReadContext ctx) {
        switch (code) {
            case 70:
                // Replaces the list with an empty one, using the count as initial capacity. Points
                // read before this code are lost, so code 70 has to come before the code 10
                // values; a negative count makes ArrayList throw IllegalArgumentException.
                boundaryPoints = new ArrayList<AwtPoint2D>(value);
                return true;
            case 71:
                // Any nonzero value counts as true, as it also does for codes 72 and 73.
                boundaryDisplay = (value != 0);
                return true;
            case 72:
                frontClip = (value != 0);
                return true;
            case 73:
                backClip = (value != 0);
                // marker telling following codes 40 to go into the transforms
                ctx.putAttribute(String.format("SF40_%s", getHandle()), new MutableInt());
                return true;
        }
        return super.onShort(code, value, ctx);
    }

    @Override
    public void visitTable(CountingWriter v) {
        writeFields(v);

        // The count goes first because reading code 70 resets the point list.
        v.addShortPair(70, boundaryPoints.size());
        for (AwtPoint2D temp : boundaryPoints) {
            v.writePoint(10, temp);
        }
        v.writePoint3d(210, clippingPlaneNormal);
        v.writePoint3d(11, localOrigin);
        v.addBoolean(71, boundaryDisplay);
        v.addBoolean(72, frontClip);
        // Skipped when the flag is off, so a reader keeps its default distance.
        if (frontClip) {
            v.addDouble(40, frontClipDistance);
        }
        v.addBoolean(73, backClip);
        if (backClip) {
            v.addDouble(41, backClipDistance);
        }
        // Inverse insertion comes first, matching cursor slots 0 to 11 on reading.
        writeTransform(v, inverseInsertionTransform);
        writeTransform(v, clippingSpaceTransform);
        writeExtras(v);
    }

    /**
     * Writes the twelve entries of the upper 3x4 part row by row, M00..M03, M10..M13, M20..M23.
     * This is the same order onDouble consumes.
     */
    private static void writeTransform(CountingWriter v, AffineTransform3D af) {
        v.addDouble(40, af.getM00());
        v.addDouble(40, af.getM01());
        v.addDouble(40, af.getM02());
        v.addDouble(40, af.getM03());
        v.addDouble(40, af.getM10());
        v.addDouble(40, af.getM11());
        v.addDouble(40, af.getM12());
        v.addDouble(40, af.getM13());
        v.addDouble(40, af.getM20());
        v.addDouble(40, af.getM21());
        v.addDouble(40, af.getM22());
        v.addDouble(40, af.getM23());
    }

    @Override
    public void collect(Collection<Node> p) {
        super.collect(p);
        int index = 0;
        for (AwtPoint2D temp : boundaryPoints) {
            p.add(ValueEntry.create("infSpatialFilterBoundaryPoint", new Object[] { ++index }, temp, 10));
        }
        p.add(ValueEntry.create("infSpatialFilterLocalOrigin", localOrigin, 11));
        p.add(ValueEntry.create("infSpatialFilterBoundaryDisplay", boundaryDisplay, 71));
        p.add(ValueEntry.create("infSpatialFilterClippingPlaneNormal", clippingPlaneNormal, 210));
        p.add(ValueEntry.create("infSpatialFilterFrontClip", frontClip, 72));
        // Clip distances are listed only when their flag is set, as in visitTable.
        if (frontClip) {
            p.add(ValueEntry.create("infSpatialFilterFrontClipDistance", Double.valueOf(frontClipDistance), new int[] { 40 }));
        }
        p.add(ValueEntry.create("infSpatialFilterBackClip", backClip, 73));
        if (backClip) {
            p.add(ValueEntry.create("infSpatialFilterBackClipDistance", Double.valueOf(backClipDistance), new int[] { 40 }));
        }
        // Each transform is listed as a single entry, although the file stores it as twelve code
        // 40 values.
        p.add(ValueEntry.create("infInverseInsertionTransform", inverseInsertionTransform, new int[] { 40 }));
        p.add(ValueEntry.create("infClippingSpaceTransform", clippingSpaceTransform, new int[] { 40 }));
    }

    @Override
    public String getFilterName() {
        return "AcDbSpatialFilter";
    }

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }

    @Override
    public String getTypeName() {
        return "SPATIAL_FILTER";
    }

    @Override
    public Severity getPersistence() {
        return Severity.Venial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys();
    }

    @Override
    protected SpatialFilter newCopy(Document newDoc) {
        return newInstance(newDoc);
    }

    @Override
    public SpatialFilter newObject(Document newDoc) {
        return emptyCopy(newDoc);
    }
}
