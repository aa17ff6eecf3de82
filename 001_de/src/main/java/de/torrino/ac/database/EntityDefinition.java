/*
 * Describes one group code entry: a name, a base code, an optional alternate code, the drawing
 * versions that gate those codes, and the factory that builds the value. resolveValue picks the
 * code for a version, and create turns that code into a group value through the factory. create
 * yields null when the document's version is below the required one.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import unnamed.GroupValue;

class EntityDefinition {

    private final String name;
    private final short baseValue;
    private final short alternateValue;
    private final DrawingVersion requiredCondition;
    private final DrawingVersion alternateCondition;
    private final GroupFactory factory;

    public EntityDefinition(String name, int baseCode, GroupFactory factory) {
        this(name, baseCode, baseCode, null, null, factory);
    }

    @SuppressWarnings("UnusedDeclaration")
    public EntityDefinition(String name, int baseCode, DrawingVersion alt, GroupFactory factory) {
        this(name, baseCode, baseCode, alt, null, factory);
    }

    @SuppressWarnings("UnusedDeclaration")
    public EntityDefinition(String name, int baseCode, int altCode, DrawingVersion alt, GroupFactory factory) {
        this(name, baseCode, altCode, null, alt, factory);
    }

    @SuppressWarnings("WeakerAccess")
    public EntityDefinition(final String name,
                            final int baseCode,
                            final int altCode,
                            final DrawingVersion require,
                            final DrawingVersion alt,
                            final GroupFactory factory) {
        this.name = name;
        // Both codes are narrowed to short, which keeps only the low 16 bits.
        this.baseValue = (short) baseCode;
        this.alternateValue = (short) altCode;
        this.requiredCondition = require;
        this.alternateCondition = alt;
        this.factory = factory;
    }

    public String getName() {
        return this.name;
    }

    /**
     * A null version is treated as DrawingVersion.DEFAULT. The result is -1 when the required version is
     * not met, so a code that narrows to -1 cannot be told apart from an unsupported entry.
     */
    public short resolveValue(DrawingVersion version) {
        if (version == null) {
            version = DrawingVersion.DEFAULT;
        }

        // A value is only supported when the version is compatible
        // with the required one
        if (this.requiredCondition != null
                && !version.isAtLeast(this.requiredCondition)) {
            return -1;
        }

        if (this.alternateCondition == null) {
            return this.baseValue;
        }

        // Example: with base 10 and alternate 20 from version V, a version at least V gives 20 and
        // an older one gives 10.
        return (version.isAtLeast(this.alternateCondition))
                ? this.alternateValue
                : this.baseValue;
    }

    public GroupValue create(Document document) {
        short groupNumber = this.resolveValue(document.getVersion());
        // An unsupported version yields no value, and the factory is not called.
        if (groupNumber == -1) {
            return null;
        }
        return this.factory.create(groupNumber, document);
    }

}
