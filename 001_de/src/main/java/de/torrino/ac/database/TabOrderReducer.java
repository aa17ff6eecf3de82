/*
 * Fold step that keeps the largest tab order seen. Starting from -1, layouts with 0 and 1 give 1,
 * so addLayout assigns 2.
 */
package de.torrino.ac.database;

import unnamed.ItemReader;

class TabOrderReducer implements ItemReader<Integer, Integer, Layout> {
    final ObjectsSection owner;

    /**
     * Create the reducer.
     */
    TabOrderReducer(ObjectsSection owner) {
        this.owner = owner;
    }

    @Override
    public Integer apply(Integer last, Layout layout) {
        return Math.max(last, layout.getTabOrder());
    }

}
