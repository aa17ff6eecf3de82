/*
 * Buffers doubles one at a time; run then unboxes them into a primitive array and hands that array
 * to the subclass's setValues.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to collect values for a double array.
 *
 */
public abstract class DoubleArrayCollector implements Runnable {
    protected final TableEntity owner;
    private final List<Double> values;

    public DoubleArrayCollector(TableEntity owner, int capacity) {
        this.values = new ArrayList<Double>(capacity);
        this.owner = owner;
    }

    public void addValue(double value) {
        values.add(value);
    }

    @Override
    public void run() {
        // The array is sized to the values added so far, so a run with none passes an empty array;
        // capacity only presizes the list.
        double[] data = new double[values.size()];
        for (int i = 0; i < data.length; ++i) {
            data[i] = values.get(i);
        }

        setValues(data);
    }

    protected abstract void setValues(double[] data);
}
