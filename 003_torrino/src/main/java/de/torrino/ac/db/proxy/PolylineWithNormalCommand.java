/*
 * Adds one normal vector, read after the points, to the polyline layout. Drawing is the plain
 * polyline, and the normal appears only in the dump output.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;

import java.io.PrintStream;

public class PolylineWithNormalCommand extends PolylineCommand
{
    static final int ID = 32;

    @NotNull
    private final IVector3D normal;

    PolylineWithNormalCommand(@NotNull ProxyGraphics data)
    {
        // super reads the count and the points first, so the normal has to be read after them to
        // match stream order.
        super(data);
        // a normal follows the vertices
        normal = data.readVector3D();
    }

    // implements ProxyCommand

    @Override
    public int getID() {
        return ID;
    }

    @Override
    @NotNull
    public String getName() {
        return "Polyline with Normal";
    }

    @Override
    public void draw(@NotNull ProxyGraphicsDisplay display) {
        super.draw(display);
    }

    // overrides PolylineCommand

    @Override
    protected void dumpData(@NotNull PrintStream stream, @NotNull String indent) {
        super.dumpData(stream, indent);
        stream.printf(ITEM_FORMAT, indent, "normal", normal);
    }

}
