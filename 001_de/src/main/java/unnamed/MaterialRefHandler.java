/*
 * Resolver for a material handle: when the handle leads to a Material it is set on the target;
 * otherwise the stream's warnOnce is called with the handle and the label MATERIAL.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Material;

final class MaterialRefHandler implements ObjectResolver {
    final de.torrino.ac.io.dwg.DwgFormatReader stream;
    final PropertySink target;

    MaterialRefHandler(de.torrino.ac.io.dwg.DwgFormatReader stream, PropertySink target) {
        this.stream = stream;
        this.target = target;
    }

    @Override
    public void resolve(Handle or) {
        Material vi = or.getObject(Material.class);
        if (vi == null) {
            stream.warnOnce(or, "MATERIAL");
        } else {
            target.setMaterial(vi);
        }
    }
}
