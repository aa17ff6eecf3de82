/*
 * Decodes a ray through the XLineEntity reading and reports its start point and the vector from
 * the point on the line to the start.
 */
package unnamed;

/** Decoder for proxied RAY objects. */
public class RayObject extends XLineEntity {
    RayObject(final ProxyReader reader) {
        super(reader);
    }

    @Override
    public int getTypeCode() {
        return 13;
    }

    @Override
    public String getName() {
        return "Ray";
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visitRay(startPoint, pointOnLine.vectorTo(startPoint));
    }
}
