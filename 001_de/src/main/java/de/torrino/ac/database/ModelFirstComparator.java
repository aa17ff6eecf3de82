package de.torrino.ac.database;

import java.util.Comparator;

/**
 * Compares objects and places the root dictionary before all others.
 */
class ModelFirstComparator implements Comparator {
    final ObjectsSection owner;
    ModelFirstComparator(ObjectsSection owner) { this.owner = owner; }

    /**
     * Compare two objects, the root dictionary first.
     * @param o1 object 1
     * @param o2 object 2
     * @return -1 iff o1 is the root dictionary and o2 isn't, 1 for the reverse,
     *         otherwise their natural order
     * @see DbObject#OBJECT_COMPARATOR
     */
    public int compareObjects(EntityBase<?> o1, EntityBase<?> o2) {
        // This is an identity test. Two references to the root dictionary compare equal, which
        // keeps the sort consistent.
        if (o1 == owner.rootDictionary) {
            return (o2 == owner.rootDictionary) ? 0 : -1;
        } else if (o2 == owner.rootDictionary) {
            return 1;
        } else {
            return DbObject.OBJECT_COMPARATOR.compare(o1, o2);
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw comparator: any argument that is not an EntityBase fails with a ClassCastException.
        return compareObjects((EntityBase)o1, (EntityBase)o2);
    }
}
