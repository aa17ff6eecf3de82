package de.torrino.ac.model.standard.spatial;

/**
 * Enum for describing clipping outcomes.
 */
public enum ClipOutcome {
    /**
     * Clipped away: Line lies completely outside of the view volume.
     */
    ClippedAway,

    /**
     * The input geometry is an XLine (line extending into both directions)
     */
    XLine,

    /**
     * The input geometry is a ray (half-open line).
     */
    Ray,

    /**
     * The geometry is a finite line segment.
     */
    Line
}
