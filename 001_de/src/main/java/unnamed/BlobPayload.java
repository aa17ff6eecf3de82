package unnamed;

import de.torrino.ac.io.dwg.DwgBitReader;
import de.torrino.ac.io.dwg.Describable;

import java.io.IOException;

interface BlobPayload extends Describable {
  void read(DwgBitReader reader, DwgReader owner) throws IOException;
  byte[] getData();
}
