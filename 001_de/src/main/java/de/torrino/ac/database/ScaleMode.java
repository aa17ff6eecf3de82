package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Block insertion scale mode.
 */
public enum ScaleMode {
    /** Not allowed to scale uniform. */
    Never,
    /** User defined scaling. */
    UserDefined,
    /** Always scale uniform. */
    Always;
    
    private static final ScaleMode[] VALUES = values();
    
    /**
     * Uses the code as an ordinal; any code outside 0..2 maps to Always.
     */
    public static ScaleMode fromCode(short code) {
        return EnumUtils.getByOrdinalOr(VALUES, code, ScaleMode.Always); 
    }
}
