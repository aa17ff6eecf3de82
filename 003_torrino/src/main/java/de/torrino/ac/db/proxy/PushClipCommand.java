/*
 * Parses a push-clip record from the proxy graphics stream in the field order listed in its
 * Javadoc and replays it as a single pushClip call on a display. All values are read once in the
 * constructor and kept in final fields. The optional front and back clip distances are stored as
 * null when their flag is unset.
 */
package de.torrino.ac.db.proxy;

import de.torrino.ac.AcInternalException;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 1B: Push Clip
 * <code><pre>
 * Normal vector
 * Origin
 * Number of clip boundary points
 *   Clip boundary points
 * Clip boundary transformation
 * Inverse block transformation
 * Front clip flag
 * Back clip flag
 * Front clip distance
 * Back clip distance
 * Unknown int
 * </pre></code>
 */
@SuppressWarnings({"UnusedDeclaration", "SameReturnValue"})
public class PushClipCommand extends AbstractBasicProxyCommand {
    // Record type number matched against the stream; 27 is 1B in hexadecimal, as in the class
    // Javadoc.
    static final int ID = 27;

    @NotNull
    private final IVector3D normal;
    @NotNull
    private final IPoint3D origin;
    @NotNull
    private final List<IPoint2D> clipBoundary;
    @NotNull
    private final Transformation3D clipBoundaryTransform;
    @NotNull
    private final Transformation3D inverseBlockTransform;
    // Null when the stream's front clip flag was false; the same holds for backClipDistance with
    // the back flag.
    @Nullable
    private final Double frontClipDistance;
    @Nullable
    private final Double backClipDistance;
    private final int argName;

    PushClipCommand(@NotNull final ProxyGraphics g) {
        normal = g.readVector3D();
        origin = g.readPoint3D();
        // The count must be non-negative; a negative value aborts parsing with an exception before
        // any boundary point is read.
        int numEdges = g.readInt();
        if (numEdges < 0) {
            throw new AcInternalException(String.format("Negative clip boundary point count: %d", numEdges));
        }
        clipBoundary = new ArrayList<IPoint2D>();
        for (int i = 0; i < numEdges; ++i) {
            clipBoundary.add(g.readPoint2D());
        }
        clipBoundaryTransform = g.readTransform();
        inverseBlockTransform = g.readTransform();
        boolean defFrontClip = g.readBool();
        boolean defBackClip = g.readBool();
        // Both distances are read even when their flags are false, so that the reader stays
        // aligned for the trailing int.
        double front = g.readDouble();
        double back = g.readDouble();
        frontClipDistance= defFrontClip ? front : null;
        backClipDistance=defBackClip ? back : null;
        // Trailing int of the record, kept so it can be returned by getUnknown.
        argName=g.readInt();
    }

    @NotNull
    public IVector3D getNormal() {
        return normal;
    }

    @NotNull
    public IPoint3D getOrigin() {
        return origin;
    }

    @NotNull
    public List<IPoint2D> getClipBoundary() {
        return clipBoundary;
    }

    @NotNull
    public Transformation3D getClipBoundaryTransform() {
        return clipBoundaryTransform;
    }

    @NotNull
    public Transformation3D getInverseBlockTransform() {
        return inverseBlockTransform;
    }

    @Nullable
    public Double getFrontClipDistance() {
        return frontClipDistance;
    }

    @Nullable
    public Double getBackClipDistance() {
        return backClipDistance;
    }

    public int getUnknown() {
        return argName;
    }

    @Override
    public int getID() {
        return ID;
    }

    @NotNull
    @Override
    public String getName() {
        return "Push Clip";
    }

    @Override
    public void draw(@NotNull final ProxyGraphicsDisplay display) {
        // The trailing int is not passed on; the display receives the boundary list object held by
        // this command.
        display.pushClip(normal, origin, clipBoundary, clipBoundaryTransform, inverseBlockTransform, frontClipDistance, backClipDistance);
    }

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    protected void dumpData(@NotNull final PrintStream out, @NotNull final String indent) {
        // Each line prints the indent, then the label right-aligned in 20 characters, then the
        // value.
        out.printf("%s%20s: %s\n", indent, "normal", normal);
        out.printf("%s%20s: %s\n", indent, "origin", origin);
        out.printf("%s%20s: %s\n", indent, "clip boundary", clipBoundary);
        out.printf("%s%20s: %s\n", indent, "clip boundary transform", clipBoundaryTransform);
        out.printf("%s%20s: %s\n", indent, "inverse block transform", inverseBlockTransform);
        out.printf("%s%20s: %s\n", indent, "front clip", frontClipDistance);
        out.printf("%s%20s: %s\n", indent, "back clip", backClipDistance);
    }
}
