/*
 * Copy callback given to copyObject by the BlockCellContent copy constructor. Once the shared copy
 * exists, it stores the copied block table record in the owner's block field.
 */
package unnamed;

import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ObjectCopier;

class BlockSharedListener implements ObjectCopier {
    final BlockCellContent owner;

    BlockSharedListener(BlockCellContent owner) {
        this.owner = owner;
    }

    @Override
    public void copyTo(Handle source, Handle copy) {
        owner.block = copy.getObject(BlockTableRecord.class);
    }

}
