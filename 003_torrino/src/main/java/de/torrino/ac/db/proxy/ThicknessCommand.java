/*
 * Reads a single double from a ProxyGraphics stream and, when drawn, passes it to the display's
 * setThickness instead of drawing geometry; getThickness and dumpData expose the same value.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;

import java.io.PrintStream;

/**
 * Thickness command ("setThickness")
 */
public class ThicknessCommand extends AbstractBasicProxyCommand {
    // static constants -----------------------------------------------------

    static final int ID = 25;

    // instance attributes --------------------------------------------------

    private final double thickness;

    // constructors ---------------------------------------------------------


    ThicknessCommand(@NotNull final ProxyGraphics fromStream) {
        // This one double is the whole payload, so nothing else is consumed from the stream for
        // this command.
        thickness = fromStream.readDouble();
    }

    // methods --------------------------------------------------------------

    /**
     * @return thickness (drawing units)
     */
    public double getThickness() {
        return thickness;
    }

    @Override
    public int getID() {
        return ID;
    }

    @NotNull
    @Override
    public String getName() {
        return "Thickness";
    }

    @Override
    public void draw(@NotNull final ProxyGraphicsDisplay display) {
        // No shape is emitted here; the stored value is only handed to the display.
        display.setThickness(thickness);
    }

    @Override
    protected void dumpData(@NotNull final PrintStream ps,
                            @NotNull final String prop) {
        ps.printf("%s%20s: %s\n", prop, "thickness", thickness);
    }
}
