/*
 * Labelled property whose value joins a class number and a name as number:name, for example
 * 500:Widget.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.LabelledPropertyInfo;

public class ExtraClassProperty extends LabelledPropertyInfo {
    public ExtraClassProperty(int number, String name) {
        super("ExtraClassInfo", "ExtraClassInfo.description", String.format("%d:%s", number, name));
    }
}
