/*
 * Callback given to awaitObject by CellContentItem.onString. When the awaited handle is read, it
 * stores the object as the owner's attribute definition target.
 */
package unnamed;

import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.Handle;

class ItemReferenceResolver implements ObjectResolver {
    final CellContentItem owner;

    ItemReferenceResolver(CellContentItem owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle object) {
        owner.target = object.getObject(AttributeDefinition.class);
    }
}
