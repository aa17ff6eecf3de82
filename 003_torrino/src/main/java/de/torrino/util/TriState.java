package de.torrino.util;

/**
 * State with three values.
 */
public enum TriState {
    /** Switched on, yes. */
    On,
    /** Switched off, no. */
    Off,
    /** Neither on nor off. */
    Unknown
}
