package de.torrino.ac.io.dwg;

import de.torrino.ac.database.LabelledPropertyInfo;

public class ExtraLocationInfo extends LabelledPropertyInfo {
    public ExtraLocationInfo(String location) {
        super("ExtraLocationInfo", "ExtraLocationInfo.description", location);
    }
}
