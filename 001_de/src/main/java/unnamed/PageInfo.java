package unnamed;

import de.torrino.ac.io.dwg.DwgBitReader;
import de.torrino.ac.io.dwg.MessageSource;
import de.torrino.ac.io.dwg.MessageSink;

/**
 * The entry of the page index used to find the physical blob pages.
 */
class PageInfo implements MessageSource {
  final int segmentIndex;

  final int  segmentSize;

  PageInfo(final DwgBitReader bitFormat) {
    this.segmentIndex = bitFormat.readSignedInt();
    this.segmentSize = bitFormat.readSignedInt();
  }

  @Override
  public void accept(MessageSink s) {
    s.logWithCallback("Page Info", new PageInfoDescriber(this));
  }
}
