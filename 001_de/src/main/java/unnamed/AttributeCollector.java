/*
 * Receives the block resolved for a block reference and sets it as the referenced block of the
 * target entity.
 */
package unnamed;

import de.torrino.ac.database.BaseEntity;
import de.torrino.ac.database.Block;

class AttributeCollector implements ElementConsumer<Block> {

    final AbstractInsertReader owner;
    final BaseEntity target;

    AttributeCollector(AbstractInsertReader owner, BaseEntity target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void accept(Block converted) {
        target.setReferencedBlock(converted);
    }

}
