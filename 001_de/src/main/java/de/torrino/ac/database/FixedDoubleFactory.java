/*
 * Builds a floating-point group value from the resolved group code and the constant given at
 * construction, without consulting the document.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.FloatElement;
import unnamed.GroupValue;

final class FixedDoubleFactory implements GroupFactory {
    private final double value;

    public FixedDoubleFactory(double value) {
        this.value = value;
    }

    @Override
    public GroupValue create(short groupNumber, Document document) {
        return new FloatElement(groupNumber, this.value);
    }
}
