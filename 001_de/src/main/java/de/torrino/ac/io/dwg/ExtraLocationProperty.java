/*
 * Labelled property carrying a location string under the ExtraLocationInfo label and description
 * key.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.LabelledPropertyInfo;

public class ExtraLocationProperty extends LabelledPropertyInfo {
    public ExtraLocationProperty(String location) {
        super("ExtraLocationInfo", "ExtraLocationInfo.description", location);
    }
}
