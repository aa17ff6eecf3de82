package de.torrino.ac.database;

/**
 * A kind of row.
 */
public enum CellRowKind {
    Title,
    Header,
    Data;
}
