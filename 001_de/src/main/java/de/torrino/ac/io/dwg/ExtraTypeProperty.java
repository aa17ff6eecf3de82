package de.torrino.ac.io.dwg;

import de.torrino.ac.database.LabelledPropertyInfo;

/**
 * Property info for an extra type.
 */
public class ExtraTypeProperty extends LabelledPropertyInfo {
    /**
     * The type code is shown as the value under the fixed label key.
     */
    public ExtraTypeProperty(String typeCode) {
        // The description key is fixed as well; only the value varies per instance.
        super("ExtraTypeInfo", "ExtraTypeInfo.description", typeCode);
    }
}
