/*
 * Names three ray bounds modes without attaching any behaviour.
 */
package de.torrino.ac;

public enum RayBoundsHandling {
    Ignore,
    OnlyStart,
    Complete
}
