/*
 * Callback for a material handle of a modeler entity. When the handle resolves to a Material, it
 * adds a pending anchor that holds the two indices read from the stream and the material; any
 * other object is logged and skipped.
 */
package unnamed;

import de.torrino.ac.database.Anchor;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.ModelerGeometry;
import de.torrino.util.debug.Debug;

class MaterialAssigner implements ObjectResolver {

    final AcisBodyReader owner;
    final ModelerGeometry entity;
    final int index;
    final int subIndex;

    MaterialAssigner(AcisBodyReader owner,
                     ModelerGeometry entity,
                     int index,
                     int subIndex) {
        this.owner = owner;
        this.entity = entity;
        this.index = index;
        this.subIndex = subIndex;
    }

    @Override
    public void resolve(Handle object) {
        Material material = object.getObject(Material.class);
        if (material == null) {
            Debug.d("Not a MATERIAL: %0", object.describe());
            return;
        }
        entity.addPending( new Anchor(index, subIndex, material) );
    }

}
