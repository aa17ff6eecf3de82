/*
 * Reads one transformation matrix from the proxy graphics stream and, when drawn, passes it
 * unchanged to the display's pushTransformation; the matching pop is a separate display call.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Transformation3D;

import java.io.PrintStream;

/**
 * 1D: Push Transform
 * <code><pre>
 * Transformation matrix
 * </pre></code>
 */
public class PushTransformCommand extends AbstractBasicProxyCommand {

    /**
     * 29 is 1D in hexadecimal, the record type in the Javadoc.
     */
    static final int ID = 29;

    @NotNull
    private final Transformation3D transform;

    PushTransformCommand(@NotNull final ProxyGraphics g) {
        transform = g.readTransform();
    }

    @NotNull
    public Transformation3D getTransform() {
        return transform;
    }

    @Override
    public int getID() {
        return ID;
    }

    @NotNull
    @Override
    public String getName() {
        return "Push Transform";
    }

    @Override
    public void draw(@NotNull final ProxyGraphicsDisplay display) {
        display.pushTransformation(transform);
    }

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    protected void dumpData(@NotNull final PrintStream out, @NotNull final String indent) {
        // Prints the matrix using its own string form, indented and labelled like the other
        // commands.
        out.printf("%s%20s: %s\n", indent, "transformation", transform);
    }
}
