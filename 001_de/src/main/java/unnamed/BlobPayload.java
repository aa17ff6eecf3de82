/*
 * Contract for record bodies that read themselves from a reader and return their bytes.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSource;

import java.io.IOException;

interface BlobPayload extends MessageSource {
  void read(DwgFormatReader reader, DwgReader owner) throws IOException;
  byte[] getData();
}
