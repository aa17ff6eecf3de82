package de.torrino.ac.database;

/**
 * Collector for the row heights. Applies the built data to the table entity.
 */
class YValuesCollector extends DoubleArrayCollector {

    YValuesCollector(TableEntity owner, int capacity) {
        super(owner, capacity);
    }

    /**
     * Replaces the owner's row heights with the collected array.
     */
    @Override protected void setValues(double[] values) {
        owner.rowHeights = values;
    }
}
