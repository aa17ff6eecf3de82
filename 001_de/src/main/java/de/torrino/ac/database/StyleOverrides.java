/*
 * Reads style values by code or name; writes them by name.
 */
package de.torrino.ac.database;

import unnamed.GroupValue;

public interface StyleOverrides {
    GroupValue getStyle(int index);
    GroupValue getStyleByName(String style_name);
    void setStyle(String style_name, GroupValue style);
}
