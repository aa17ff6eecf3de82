/*
 * Builds a 16-bit group value from the resolved group code and a constant. The constructor's int
 * is narrowed to short, which keeps the low 16 bits.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.GroupValue;
import unnamed.Int16Value;

final class FixedShortFactory implements GroupFactory {

    private final short value;

    public FixedShortFactory(int value) {
        this.value = (short) value;
    }

    @Override
    public GroupValue create(short groupNumber, Document document) {
        return new Int16Value(groupNumber, this.value);
    }

}
