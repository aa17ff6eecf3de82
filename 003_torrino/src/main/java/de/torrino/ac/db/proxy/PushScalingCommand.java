/*
 * Reads three scale factors from the proxy graphics stream and, when drawn, pushes the matching
 * scaling transformation onto the display.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.TrafoUtil;

import java.io.PrintStream;

/**
 * 1E: Push Scaling
 * <code><pre>
 * Scaling factors
 *   X
 *   Y
 *   Z
 * </pre></code>
 */
public class PushScalingCommand extends AbstractBasicProxyCommand {
    /**
     * 30 is 1E in hexadecimal, the record type given in the Javadoc.
     */
    static final int ID = 30;
    @NotNull
    private final IVector3D scaling;

    PushScalingCommand(@NotNull final ProxyGraphics g) {
        scaling = g.readVector3D();
    }

    @NotNull
    public IVector3D getScaling() {
        return scaling;
    }

    @Override
    public int getID() {
        return ID;
    }

    @NotNull
    @Override
    public String getName() {
        return "Push Scaling";
    }

    @Override
    public void draw(@NotNull final ProxyGraphicsDisplay display) {
        // The vector's components become the X, Y and Z factors, so (2, 2, 1) doubles sizes in X
        // and Y and leaves Z unchanged.
        display.pushTransformation(TrafoUtil.createScaling3D(scaling.getX(), scaling.getY(), scaling.getZ()));
    }

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    protected void dumpData(@NotNull final PrintStream out, @NotNull final String indent) {
        out.printf("%s%20s: %s\n", indent, "scaling", scaling);
    }
}
