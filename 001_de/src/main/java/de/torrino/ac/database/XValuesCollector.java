/*
 * When run, stores the collected doubles in the owning table's columnWidths field.
 */
package de.torrino.ac.database;

/**
 * Collector for the column widths.
 */
class XValuesCollector extends DoubleArrayCollector {

    XValuesCollector(TableEntity owner, int capacity) {
        super(owner, capacity);
    }

    @Override protected void setValues(double[] values) {
        owner.columnWidths = values;
    }
}
