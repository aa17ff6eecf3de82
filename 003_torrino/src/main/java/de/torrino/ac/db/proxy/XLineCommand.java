/*
 * Reads two points from a ProxyGraphics stream and draws an XLine through them, giving the display
 * the start point and a direction vector derived from the second point rather than the point
 * itself; getDirection exposes the same vector and dumpData prints both stored points.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.io.PrintStream;

/**
 * XLine command ("drawXLine")
 */
public class XLineCommand extends AbstractBasicProxyCommand {
    // static constants -----------------------------------------------------

    static final int ID = 12;

    // instance attributes --------------------------------------------------

    @NotNull
    protected final IPoint3D start;
    @NotNull
    protected final IPoint3D pointOnLine;

    // constructors ---------------------------------------------------------


    XLineCommand(@NotNull final ProxyGraphics fromStream) {
        start = fromStream.readPoint3D();
        pointOnLine = fromStream.readPoint3D();
    }

    // methods --------------------------------------------------------------

    /**
     * @return Start point
     */
    public @NotNull IPoint3D getStart() {
        return start;
    }

    /**
     * @return point on the line
     */
    public @NotNull IPoint3D getPointOnLine() {
        return pointOnLine;
    }

    /**
     * @return direction
     */
    public @NotNull IVector3D getDirection() {
        // Recomputed on each call; for start (1,2,0) and pointOnLine (4,6,0) it returns (3,4,0),
        // and coincident points give a zero vector.
        return pointOnLine.minus(start);
    }

    @Override
    public int getID() {
        return ID;
    }

    @NotNull
    @Override
    public String getName() {
        return "XLine";
    }

    @Override
    public void draw(@NotNull final ProxyGraphicsDisplay display) {
        // Same subtraction as getDirection, so the display receives the offset vector, not the
        // second point.
        display.drawXLine(start, pointOnLine.minus(start));
    }

    @Override
    protected void dumpData(@NotNull final PrintStream ps,
                            @NotNull final String prop) {
        ps.printf("%s%20s: %s\n", prop, "start point", start);
        ps.printf("%s%20s: %s\n", prop, "point on line", pointOnLine);
    }
}
