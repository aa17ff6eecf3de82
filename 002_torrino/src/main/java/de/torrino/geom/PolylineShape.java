package de.torrino.geom;

/**
 * A polyline: a {@link PolygonShape} which may be open.
 * Instances are created by {@link GeometryTool#createPolyline(int)} and its variants.
 */
public interface PolylineShape extends PolygonShape
{
    /**
     * Sets whether the last vertex is connected with the first one.
     * @param flag {@code true} for a closed polyline
     */
    void setClosed(boolean flag);
}
