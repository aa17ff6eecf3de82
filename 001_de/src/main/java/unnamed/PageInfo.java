package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSource;
import de.torrino.ac.io.dwg.MessageSink;

/**
 * The entry of the page index used to find the physical blob pages.
 */
class PageInfo implements MessageSource {
  /**
   * Passed to readBlobPage to fetch the physical page.
   */
  final int segmentIndex;

  final int  segmentSize;

  /**
   * Consumes two unsigned ints in field order: segment index, then size.
   */
  PageInfo(final DwgFormatReader bitFormat) {
    this.segmentIndex = bitFormat.readUnsignedInt();
    this.segmentSize = bitFormat.readUnsignedInt();
  }

  @Override
  public void accept(MessageSink s) {
    s.logWithCallback("Page Info", new PageInfoDescriber(this));
  }
}
