/*
 * Receives a resolved Block and stores it as the arrow block on the dimension style writer it was
 * built for.
 */
package unnamed;

import de.torrino.ac.database.Block;
import de.torrino.ac.database.DimStyleWriter;

class ArrowBlockCallback implements ElementConsumer<Block> {
  final DimStyleWriter target;

  final DimStyleRecordReader owner;

  ArrowBlockCallback(DimStyleRecordReader dimStyleTableReader2, DimStyleWriter dimStyleWriter) {
    owner = dimStyleTableReader2;
    target = dimStyleWriter;
  }

  @Override
  public void accept(Block block) {
    target.setArrowBlock(block);
  }
}
