package de.torrino.ac.database;

import java.util.List;

import unnamed.GroupValue;

/**
 * Something with a name and description.
 */
public interface Described {

    /** Returns the description. */
    String getDescription();

    /** Returns the name. */
    String getName();

    /**
     * Group values belonging to this named and described item.
     */
    List<GroupValue> getDxfGroups();

}
