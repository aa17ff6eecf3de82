/*
 * Parses the same point count and 3D points as a polyline but draws them through the display's
 * drawPolygon instead of drawPolyline.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;

public class PolygonCommand extends PolylineCommand
{
    static final int ID = 7;

    public PolygonCommand(@NotNull ProxyGraphics data) {
        super(data);
    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    @NotNull
    public String getName() {
        return "Polygon";
    }

    @Override
    public void draw(@NotNull ProxyGraphicsDisplay device) {
        device.drawPolygon(vertices);
    }

}
