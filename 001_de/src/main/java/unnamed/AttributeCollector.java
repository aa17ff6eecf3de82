package unnamed;

import de.torrino.ac.database.AbstractInsertEntity;
import de.torrino.ac.database.Block;

/**
 * Callback that stores the resolved block on the insert entity.
 */
class AttributeCollector implements ElementConsumer<Block> {

    final AbstractInsertReader owner;
    final AbstractInsertEntity target;

    AttributeCollector(AbstractInsertReader owner, AbstractInsertEntity target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void accept(Block converted) {
        target.setBlock2(converted);
    }

}
