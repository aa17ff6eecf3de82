/*
 * The constructor reads a point count and then that many 3D points (three doubles each) from the
 * proxy cursor. draw hands the list to the display as a polyline. Subclasses reuse the protected
 * vertices list, either drawing it differently or reading more data after it.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draw a Polyline.
 *
 */
public class PolylineCommand extends AbstractBasicProxyCommand
{
    static final int ID = 6;

    @NotNull
    protected final List<IPoint3D> vertices;

    PolylineCommand(@NotNull ProxyGraphics data)
    {
        // A count of zero or less leaves the list empty. Each point takes 24 bytes, so 3 points
        // consume 4 + 72 bytes.
        int numPoints = data.readInt();
        vertices = new ArrayList<IPoint3D>();
        for (int i = 0; i < numPoints; ++i) {
            vertices.add(data.readPoint3D());
        }
    }

    @NotNull
    public List<IPoint3D> getVertices() {
        // Callers get a read-only view, while subclasses still use the field directly.
        return Collections.unmodifiableList(vertices);
    }

    // implements ProxyCommand

    @Override
    public int getID() {
        return ID;
    }

    @Override
    @NotNull
    public String getName() {
        return "Polyline";
    }

    @Override
    public void draw(@NotNull ProxyGraphicsDisplay display) {
        display.drawPolyline(vertices);
    }

    // overrides AbstractBasicProxyCommand

    @Override
    protected void dumpData(@NotNull PrintStream stream, @NotNull String indent) {
        stream.printf(ITEM_FORMAT, indent, "# vertices", vertices.size());
        int indx = 0;
        for (IPoint3D pnt : vertices) {
            stream.printf(ITEM_FORMAT, indent, "vertex " + indx++, pnt);
        }
    }
}
