/*
 * Copy callback given to copyObject by the CellContentItem copy constructor. Once the shared copy
 * is made, it stores the copied attribute definition as the owner's target.
 */
package unnamed;

import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ObjectCopier;

class ItemSharedListener implements ObjectCopier {
    final CellContentItem owner;

    ItemSharedListener(CellContentItem owner) {
        this.owner = owner;
    }

    @Override
    public void copyTo(Handle source, Handle copy) {
        owner.target = copy.getObject(AttributeDefinition.class);
    }

}
