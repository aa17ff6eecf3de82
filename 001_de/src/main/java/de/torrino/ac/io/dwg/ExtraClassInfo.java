package de.torrino.ac.io.dwg;

import de.torrino.ac.database.LabelledPropertyInfo;

public class ExtraClassInfo extends LabelledPropertyInfo {
    public ExtraClassInfo(int number, String name) {
        super("ExtraClassInfo", "ExtraClassInfo.description", String.format("%d:%s", number, name));
    }
}
