/*
 * Orders objects by comparing their handles; DbObject exposes it as OBJECT_COMPARATOR.
 */
package de.torrino.ac.database;

import java.util.Comparator;

final class ObjectHandleComparator implements Comparator<DbObject<?>> {

    @Override
    public int compare(DbObject<?> o1, DbObject<?> o2) {
        return o1.getHandle().compareTo(o2.getHandle());
    }
}
