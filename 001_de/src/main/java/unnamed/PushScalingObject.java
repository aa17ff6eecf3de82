/*
 * Reads a scaling vector from a proxy graphics record of type 30 and gives the visitor a 3D scale
 * transform built from its X, Y and Z factors.
 */
package unnamed;

import java.io.PrintStream;

/** Proxy graphics command pushing a scaling transformation. */
public class PushScalingObject extends DumpableRecord {
    private final Vec3 scaling;

    PushScalingObject(final ProxyReader reader) {
        this.scaling = reader.readNormal();
    }

    @Override
    public int getTypeCode() {
        return 30;
    }

    @Override
    public String getName() {
        return "Push Scaling";
    }

    @Override
    public void accept(EntityVisitor visitor) {
        // E.g. a vector (2, 2, 1) doubles X and Y and leaves Z unchanged.
        visitor.visit(Transforms.scale3D(scaling.getX(), scaling.getY(), scaling.getZ()));
    }

    @Override
    protected void dumpDetails(PrintStream out, String indent) {
        out.printf("%s%20s: %s\n", indent, "scaling", scaling);
    }
}
