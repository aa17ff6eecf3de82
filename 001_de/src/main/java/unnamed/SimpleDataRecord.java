/*
 * A payload held in one piece: the constructor fixes the length, read fills exactly that many
 * bytes from the reader, and getData returns the array itself, not a copy.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;

import java.io.IOException;

class SimpleDataRecord implements BlobPayload {

  final byte[] bytes;

  SimpleDataRecord(final int size) {
    this.bytes = new byte[size];
  }

  @Override
  public void read(DwgFormatReader bitFormat, DwgReader owner)
      throws IOException {
    bitFormat.readFully(this.bytes);
  }

  @Override
  public byte[] getData() {
    return this.bytes;
  }

  @Override
  public void accept(MessageSink s) {
    s.logWithCallback("Simple Data Record", new SimpleDataRecordDescriber(this));
  }
}
