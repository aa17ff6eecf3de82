/*
 * Reads one push-clip record from a proxy graphics stream and hands its clip plane, boundary,
 * transforms and optional front and back distances to an EntityVisitor, or prints them for
 * debugging.
 */
package unnamed;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Proxy graphics command pushing a clip boundary. */
public class PushClipObject extends DumpableRecord {
    private final Vec3 normal;
    private final Point2 origin;
    private final List<ModelEvent> clipBoundary;
    private final Transform3D clipTransform;
    private final Transform3D inverseBlockTransform;
    private final Double frontClip;
    private final Double backClip;
    private final int clipFlags;

    /**
     * Fields are read in stream order; both distances are read whatever their presence flags say,
     * so later reads stay aligned, and a distance whose flag is false is stored as null.
     */
    PushClipObject(final ProxyReader reader) {
        this.normal = reader.readNormal();
        this.origin = reader.readVector3();

        // A count of zero or less leaves the boundary empty.
        final int clipSize = reader.readInt();
        this.clipBoundary = new ArrayList<>();
        for (int i = 0; i < clipSize; i++) {
            this.clipBoundary.add(reader.readVector2());
        }

        this.clipTransform = reader.readMatrix();
        this.inverseBlockTransform = reader.readMatrix();

        final boolean hasFront = reader.readBoolean();
        final boolean hasBack = reader.readBoolean();

        final double front = reader.readDouble();
        final double back = reader.readDouble();
        this.frontClip = hasFront ? front : null;
        this.backClip = hasBack ? back : null;

        this.clipFlags = reader.readInt();
    }

    @Override
    public int getTypeCode() {
        // Record type 27 identifies the push clip command.
        return 27;
    }

    @Override
    public String getName() {
        return "Push Clip";
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(normal, origin, clipBoundary, clipTransform, inverseBlockTransform, frontClip, backClip);
    }

    @Override
    protected void dumpDetails(PrintStream out, String indent) {
        out.printf("%s%20s: %s\n", indent, "normal", normal);
        out.printf("%s%20s: %s\n", indent, "origin", origin);
        out.printf("%s%20s: %s\n", indent, "clip boundary", clipBoundary);
        out.printf("%s%20s: %s\n", indent, "clip boundary transform", clipTransform);
        out.printf("%s%20s: %s\n", indent, "inverse block transform", inverseBlockTransform);
        out.printf("%s%20s: %s\n", indent, "front clip", frontClip);
        out.printf("%s%20s: %s\n", indent, "back clip", backClip);
    }
}
