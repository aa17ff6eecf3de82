/*
 * Reads a text-drawing command from a ProxyGraphics stream and replays it on a
 * ProxyGraphicsDisplay. The constructor pulls the start point, plane normal, direction, height,
 * aspect ratio, oblique angle and then the string, in that fixed order, so the statement order
 * must match the stream layout. Only the string is read through a pluggable reader, which lets a
 * subclass decode it differently while sharing every other field. The getters expose the parsed
 * values, draw forwards them in a single drawText call, and dumpData prints them one per line
 * under a caller-given prefix.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.generics.function.Function1;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.io.PrintStream;

/**
 * Text command ("drawText")
 */
public class TextCommand extends AbstractBasicProxyCommand {
    // static constants -----------------------------------------------------

    static final int ID = 10;

    /**
     * Default decoder for the trailing string; the one-argument constructor uses it, and the
     * two-argument constructor lets a subclass supply another.
     */
    private static final Function1<String, ProxyGraphics> NORMAL_TEXT_READER = ProxyGraphics::readText;

    // instance attrubutes --------------------------------------------------

    @NotNull
    private final IPoint3D start;
    @NotNull
    private final IVector3D normal;
    @NotNull
    private final IVector3D direction;
    private final double textHeight;
    private final double aspectRatio;
    @NotNull
    private final Angle obliqueAngle;
    @NotNull
    private final String text;

    // constructors ---------------------------------------------------------

    TextCommand(@NotNull final ProxyGraphics fromStream) {
        this(fromStream, NORMAL_TEXT_READER);
    }

    /**
     * The textReader is applied last because the string follows all numeric fields in the stream.
     */
    TextCommand(@NotNull final ProxyGraphics fromStream,
                @NotNull final Function1<String, ProxyGraphics> textReader) {
        // Each read consumes the next value from the stream, so swapping two of these lines would
        // assign values to the wrong fields and shift everything read after them.
        start = fromStream.readPoint3D();
        normal = fromStream.readVector3D();
        direction = fromStream.readVector3D();
        textHeight = fromStream.readDouble();
        aspectRatio = fromStream.readDouble();
        obliqueAngle = fromStream.readAngle();
        text = textReader.apply(fromStream);
    }

    // methods --------------------------------------------------------------

    /**
     * @return Start point
     */
    public @NotNull IPoint3D getStart() {
        return start;
    }

    /**
     * @return Normal to the drawing plane
     */
    public @NotNull IVector3D getNormal() {
        return normal;
    }

    /**
     * @return Drawing direction
     */
    public @NotNull IVector3D getDirection() {
        return direction;
    }

    /**
     * @return Height of the characters in drawing units
     */
    public double getTextHeight() {
        return textHeight;
    }

    /**
     * @return Width factor of the text
     */
    public double getAspectRatio() {
        return aspectRatio;
    }

    /**
     * @return Slant angle
     */
    public @NotNull Angle getObliqueAngle() {
        return obliqueAngle;
    }

    /**
     * @return Text string that is to be drawn
     */
    public @NotNull String getText() {
        return text;
    }

    @Override
    public int getID() {
        return ID;
    }

    @NotNull
    @Override
    public String getName() {
        return "Text";
    }

    @Override
    public void draw(@NotNull final ProxyGraphicsDisplay display) {
        // The command holds no other state, so drawing the same instance twice issues the
        // identical call.
        display.drawText(text, start, normal, direction, textHeight, aspectRatio, obliqueAngle);
    }

    @Override
    protected void dumpData(@NotNull final PrintStream ps,
                            @NotNull final String prop) {
        // The label is right-aligned in 20 columns after the prefix, so "start point" (11
        // characters) gets 9 leading spaces and all values line up.
        ps.printf("%s%20s: %s\n", prop, "start point", start);
        ps.printf("%s%20s: %s\n", prop, "normal", normal);
        ps.printf("%s%20s: %s\n", prop, "direction", direction);
        ps.printf("%s%20s: %s\n", prop, "text height", textHeight);
        ps.printf("%s%20s: %s\n", prop, "aspect ratio", aspectRatio);
        ps.printf("%s%20s: %s\n", prop, "oblique angle", obliqueAngle);

        ps.printf("%s%20s: %s\n", prop, "text", text);
    }
}
