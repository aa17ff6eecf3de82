/*
 * Callback that adds one entity to the block it receives and, if that block has an owner handle,
 * gives the entity the same owner.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.Handle;

class AttachedCallback implements ElementConsumer<Block> {
    final AcadEntity  entity;
    final EntityWriterVisitor outer;

    AttachedCallback(EntityWriterVisitor outer, AcadEntity  entity) {
        this.outer = outer;
        this.entity = entity;
    }

    @Override
    public void accept(Block value) {
        value.add(this.entity);
        Handle owner = value.getOwnerHandle();
        if (owner != null) this.entity.setOwnerHandle(owner);
    }
}
