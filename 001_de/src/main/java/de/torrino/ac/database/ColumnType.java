package de.torrino.ac.database;

import de.torrino.i18n.I18n;
import unnamed.EnumUtils;

/**
 * MText column type enumeration.
 */
public enum ColumnType {
    NoColumns("valMTEXTcolType_None"),
    StaticColumns("valMTEXTcolType_Static"),
    DynamicColumns("valMTEXTcolType_Dynamic"),
    ;

    private final String key;

    ColumnType(String key) {
        this.key = key;
    }

    public String getDisplayName() {
        return I18n.getString(key);
    }

    private static final ColumnType[] values = values();

    /**
     * The code is the ordinal: 0 None, 1 Static, 2 Dynamic. ColumnInfo writes this same
     * ordinal.
     */
    public static ColumnType fromCode(int code, ColumnType defaultValue) {
        return EnumUtils.getByOrdinalOr(values, code, defaultValue);
    }

}
