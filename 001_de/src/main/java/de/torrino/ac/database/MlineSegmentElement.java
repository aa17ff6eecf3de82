package de.torrino.ac.database;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CountingWriter;

/**
 * One element of a multi line segment: its element parameters (count in code 74, values in code
 * 41) and its area fill parameters (count in code 75, values in code 42).
 */
public class MlineSegmentElement {
    private final List<Double> firstValues;
    private final List<Double> secondValues;

    /**
     * Created by the first addListener call.
     */
    private PropertyChangeSupport changeSupport;

    public MlineSegmentElement() {
        firstValues = new ArrayList<Double>();
        secondValues = new ArrayList<Double>();
    }

    /**
     * Copies the values; the copy starts without listeners.
     */
    public MlineSegmentElement(MlineSegmentElement original) {
        // The lists are copied; Double values are immutable, so the copy shares nothing that can
        // change.
        this(original.firstValues, original.secondValues);
    }

    public MlineSegmentElement(List<Double> firstValues, List<Double> secondValues) {
        this.firstValues = new ArrayList<Double>(firstValues);
        this.secondValues = new ArrayList<Double>(secondValues);
    }

    /**
     * @return read-only list of the element parameters (code 41)
     */
    public List<Double> getFirstValues() {
        return Collections.unmodifiableList(firstValues);
    }

    /**
     * A count (code 74 or 75) starts its list anew; the values follow.
     */
    boolean initList(short code, short count) {
        // The count is not used: the list holds as many values as later codes add. Count 3
        // followed by two code 41 values leaves two, and writeTo then writes 2.
        switch (code) {
            case 74:
                firstValues.clear();
                // Fires even when the list was already empty, such as for a new element.
                fireChange("AC.MLINE.ELEMENT.parameters");
                return true;
            case 75:
                secondValues.clear();
                fireChange("AC.MLINE.ELEMENT.fill");
                return true;
            default:
                return false;
        }
    }

    boolean addValue(short code, double value) {
        switch (code) {
            case 41:
                firstValues.add(value);
                fireChange("AC.MLINE.ELEMENT.parameters");
                return true;
            case 42:
                secondValues.add(value);
                fireChange("AC.MLINE.ELEMENT.fill");
                return true;
            default:
                return false;
        }
    }

    public void writeTo(CountingWriter writer) {
        // Counts come from the list sizes, so each written count always matches the values after
        // it.
        writer.addShort(74, firstValues.size());
        for (Double value : firstValues)
            writer.addDouble(41, value);
        writer.addShort(75, secondValues.size());
        for (Double value : secondValues)
            writer.addDouble(42, value);
    }

    void addListener(PropertyChangeListener listener) {
        if (changeSupport == null)
            changeSupport = new PropertyChangeSupport(this);
        changeSupport.addPropertyChangeListener(listener);
    }

    void removeListener(PropertyChangeListener listener) {
        if (changeSupport != null)
            changeSupport.removePropertyChangeListener(listener);
    }

    private void fireChange(String property) {
        if (changeSupport != null)
            changeSupport.firePropertyChange(property, null, this);
    }
}
