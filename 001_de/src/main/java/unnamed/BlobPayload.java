package unnamed;

import de.torrino.ac.io.dwg.BitReader;
import de.torrino.ac.io.dwg.Describable;

import java.io.IOException;

interface BlobPayload extends Describable {
  void read(BitReader reader, DwgReader owner) throws IOException;
  byte[] getData();
}
