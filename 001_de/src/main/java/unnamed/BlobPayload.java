package unnamed;

import de.torrino.ac.io.dwg.DwgReader2;
import de.torrino.ac.io.dwg.MessageSource;

import java.io.IOException;

interface BlobPayload extends MessageSource {
  void read(DwgReader2 reader, DwgReader owner) throws IOException;
  byte[] getData();
}
