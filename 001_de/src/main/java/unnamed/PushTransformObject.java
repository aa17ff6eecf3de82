/*
 * Reads a single matrix from a proxy graphics record of type 29 and passes it unchanged to the
 * visitor's transform callback; dumpDetails prints it.
 */
package unnamed;

import java.io.PrintStream;

/** Proxy graphics command pushing a transformation. */
public class PushTransformObject extends DumpableRecord {
    private final Transform3D transformation;

    PushTransformObject(final ProxyReader reader) {
        // The matrix is the record's only payload.
        final Transform3D transform = reader.readMatrix();

        this.transformation = transform;
    }

    @Override
    public int getTypeCode() {
        return 29;
    }

    @Override
    public String getName() {
        return "Push Transform";
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(transformation);
    }

    @Override
    protected void dumpDetails(PrintStream out, String indent) {
        out.printf("%s%20s: %s\n", indent, "transformation", transformation);
    }
}
