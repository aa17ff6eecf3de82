package unnamed;

import de.torrino.ac.io.dwg.BitReader;
import de.torrino.ac.io.dwg.Describable;
import de.torrino.ac.io.dwg.DumpTarget;

/**
 * The entry of the page index used to find the physical blob pages.
 */
class PageInfo implements Describable {
  final int segmentIndex;

  final int  segmentSize;

  PageInfo(final BitReader bitFormat) {
    this.segmentIndex = bitFormat.readInt();
    this.segmentSize = bitFormat.readInt();
  }

  @Override
  public void describe(DumpTarget s) {
    s.addChild("Page Info", new PageInfoDescriber(this));
  }
}
