package unnamed;

import de.torrino.ac.io.dwg.BitReader;
import de.torrino.ac.io.dwg.DumpTarget;

import java.io.IOException;

class SimpleDataRecord implements BlobPayload {

  final byte[] bytes;

  SimpleDataRecord(final int size) {
    this.bytes = new byte[size];
  }

  @Override
  public void read(BitReader bitFormat, DwgReader owner)
      throws IOException {
    bitFormat.readBytes(this.bytes);
  }

  @Override
  public byte[] getData() {
    return this.bytes;
  }

  @Override
  public void describe(DumpTarget s) {
    s.addChild("Simple Data Record", new SimpleDataRecordDescriber(this));
  }
}
