package de.torrino.ac.db;

/**
 * This interface groups the "wide" and "round" aspects of 2D polyline vertices.
 */
public interface WideRoundVertex
{
    /**
     * Returns the bulge factor (which is the tangent of one fourth of the included arc angle).
     *
     * @return the bulge factor
     */
    double getBulge();

    /**
     * Returns the start width at this vertex.
     * @return the start width
     */
    double getStartWidth();

    /**
     * Returns the end width at this vertex.
     * @return the end width
     */
    double getEndWidth();
}
