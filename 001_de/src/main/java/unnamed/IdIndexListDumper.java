/*
 * Writes one group of ID indexes to a message sink by asking each entry, in list order, to
 * describe itself.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

import java.util.List;

class IdIndexListDumper implements MessageSource {
  final List entries;
  final IdIndexDumper owner;

  IdIndexListDumper(IdIndexDumper dumper, List list) {
    owner = dumper;
    entries = list;
  }

  @Override
  public void accept(MessageSink sink) {
    // The raw list is cast to IdIndex elements here, so it must hold only IdIndex objects.
    for (IdIndex e : (List<IdIndex>) entries) {
      e.describe(sink);
    }
  }
}
