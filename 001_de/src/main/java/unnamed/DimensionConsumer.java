/*
 * Receives the block resolved for a dimension and stores it on that dimension through setBlock3.
 */
package unnamed;

import de.torrino.ac.database.Block;
import de.torrino.ac.database.Dimension;

class DimensionConsumer implements ElementConsumer<Block> {

    final Dimension dimension;
    final DimensionCodec codec;

    DimensionConsumer(DimensionCodec codec, Dimension dimension) {
        this.codec = codec;
        this.dimension = dimension;
    }

    @Override
    public void accept(Block block) {
        dimension.setBlock3(block);
    }
}
