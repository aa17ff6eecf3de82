/*
 * Enumerates field kinds, with Unknown first, at ordinal zero.
 */
package de.torrino.ac.database;

/**
 * Field kinds.
 */
public enum FieldType {
    Unknown,
    MText,
    MText2008,
    FieldWorkaround
}
