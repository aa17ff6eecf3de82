/*
 * Contract for decoding one kind of DWG object. ORDER sorts readers by their Priority.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;
import java.util.Comparator;

public interface DwgObjectReader {
  Comparator<DwgObjectReader> ORDER = new PriorityComparator();

  String getDxfName();

  String getSubclassMarker();

  void read(DwgFormatReader dwgReader2, ChunkRecord chunkRecord) throws IOException;

  Priority getPriority();
}
