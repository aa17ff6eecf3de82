/*
 * I/O kinds Report and Input, looked up from a short code by ordinal.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * The I/O kinds.
 */
public enum IoKind
{
    /**
     * Report.
     */
    Report,

    /**
     * Input.
     */
    Input;

    /**
     * Cached once, as each values() call copies the array.
     */
    private static final IoKind[] VALUES;

    static {
        VALUES = values();
    }

    public static IoKind fromCodeOrDefault( short code, IoKind default_ )
    {
        return EnumUtils.getByOrdinalOr( VALUES, code, default_ );
    }
}
