/*
 * Stores one vertex of a multiline: a start point, a direction, a miter direction and a list of
 * per-element parameter records, filled from group codes passed on by Mline and written back under
 * the same codes. The point and vector fields are final and updated in place, and the copy
 * constructor and setElements both store copies. Change support is created on the first
 * addListener, which also subscribes the segment to its elements so that their events are re-fired
 * to the segment's own listeners.
 */
package de.torrino.ac.database;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import unnamed.Coords3D;
import unnamed.CountingWriter;
import unnamed.Point2;
import unnamed.Point32;
import unnamed.Vec3;
import unnamed.Vector3;

/**
 * One segment of a multi line.
 */
public class MlineSegment implements PropertyChangeListener {
    /**
     * Null until addListener is first called, and it stays set afterwards, so from then on
     * setElements subscribes the segment to each new element.
     */
    private PropertyChangeSupport changeSupport;

    // 11, 21, 31: start point
    private final Vector3 startPoint = new Vector3();
    // 12, 22, 32: direction
    private final Point32 direction = new Point32();
    // 13, 23, 33: miter direction
    private final Point32 miterDirection = new Point32();
    private final List<MlineSegmentElement> elements;

    /**
     * Initializes the segment using a start point, a direction, and a miter direction.
     *
     * @param sp             the start point
     * @param direction      the direction
     * @param miterDirection the miter direction
     */
    public MlineSegment(Point2 sp, Vec3 direction, Vec3 miterDirection) {
        this();
        this.startPoint.set((Coords3D) sp);
        this.direction.set((Coords3D) direction);
        this.miterDirection.set((Coords3D) miterDirection);
    }

    public MlineSegment() {
        elements = new LinkedList<MlineSegmentElement>();
    }

    /**
     * Copies the vectors into this segment's own fields and duplicates each element; no listeners
     * carry over, since changeSupport starts null.
     */
    public MlineSegment(MlineSegment newer) {
        startPoint.set((Coords3D) newer.startPoint);
        this.direction.set((Coords3D) newer.direction);
        this.miterDirection.set((Coords3D) newer.miterDirection);
        elements = new ArrayList<MlineSegmentElement>(newer.elements.size());
        for (MlineSegmentElement e: newer.elements) elements.add(new MlineSegmentElement(e));
    }

    /**
     * Returns the start point of the line segment.
     * Code 11
     *
     * @return the start point
     */
    public Point2 getStartPoint() {
        // Returns the live field, so a caller can change this segment's start point;
        // Mline.computeElements wraps it in a new vector before use.
        return startPoint;
    }

    /**
     * Code 12, 22, 32
     *
     * @return the direction
     */
    public Vec3 getDirection() {
        return direction;
    }

    /**
     * Code 13, 23, 33
     *
     * @return the miter direction
     */
    public Vec3 getMiterDirection() {
        return miterDirection;
    }

    /**
     * @return read-only list of the elements of this segment
     */
    public List<MlineSegmentElement> getElements() {
        return Collections.unmodifiableList(elements);
    }
    
    /**
     * Always stores copies. With change support present, it unsubscribes from the old elements,
     * subscribes to each copy, and fires one event with a snapshot of the old list and a read-only
     * view of the new one; otherwise it just replaces the contents.
     */
    public void setElements(Collection<MlineSegmentElement> newElements) {
        if (changeSupport != null) {
            List<MlineSegmentElement> oldElements = new ArrayList<MlineSegmentElement>(elements);
            for (MlineSegmentElement oldElement: oldElements) oldElement.removeListener(this);
            elements.clear();
            for (MlineSegmentElement newElement: newElements) {
                MlineSegmentElement element = new MlineSegmentElement(newElement);
                element.addListener(this);
                elements.add(element);
            }
            changeSupport.firePropertyChange("AC.MLINE.SEGMENT.elements", oldElements, getElements());
        } else {
            elements.clear();
            for (MlineSegmentElement newElement: newElements) {
                elements.add(new MlineSegmentElement(newElement));
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    // Property change handling
    // -------------------------------------------------------------------------------------------------------------
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Passes element events on unchanged; with no change support they are dropped.
        if (changeSupport != null) changeSupport.firePropertyChange(evt);
    }
    
    /**
     * Only elements present at the first call, or set later through setElements, are subscribed.
     */
    void addListener(PropertyChangeListener listener) {
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
            for (MlineSegmentElement e: elements) e.addListener(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }

    void removeListener(PropertyChangeListener listener) {
        if (changeSupport != null) changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Code 74 opens a new element before its value is passed on; every other code goes to the last
     * element, so a code other than 74 with no element yet throws IndexOutOfBoundsException at the
     * get.
     */
    boolean initList(short code, short val) {
        switch (code) {
            case 74:
                // starts a new element
                elements.add(new MlineSegmentElement());
                break;
            default:
                break;
        }
        return elements.get(elements.size() - 1).initList(code, val);
    }

    /**
     * Codes 11-13 and their 21-23/31-33 companions set the axis given by Coords.axisOf(code); any
     * other code goes to the last element and throws IndexOutOfBoundsException if no element
     * exists yet.
     */
    boolean addValue(short code, double val) {
        switch (code) {
            case 11: case 21: case 31:
                // start point
                startPoint.setCoordinate(Coords.axisOf(code), val);
                return true;
            case 12: case 22: case 32:
                // direction
                direction.setCoordinate(Coords.axisOf(code), val);
                return true;
            case 13: case 23: case 33:
                // miter direction
                miterDirection.setCoordinate(Coords.axisOf(code), val);
                return true;
            default:
                return elements.get(elements.size() - 1).addValue(code, val);
        }
    }

    /**
     * Writes the three vectors under codes 11, 12 and 13 and then each element in list order.
     */
    public void visitTable(CountingWriter writer) {
        writer.writePoint3d(11, startPoint);
        writer.writePoint3d(12, direction);
        writer.writePoint3d(13, miterDirection);
        for (MlineSegmentElement e: elements) e.writeTo(writer);
    }
}
