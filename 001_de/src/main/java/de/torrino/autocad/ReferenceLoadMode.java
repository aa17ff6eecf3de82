package de.torrino.autocad;

/**
 * Lists three reference load modes, Ignore, OnlyStart and Complete; no behaviour is attached to
 * them here.
 */
public enum ReferenceLoadMode {
    Ignore,
    OnlyStart,
    Complete
}
