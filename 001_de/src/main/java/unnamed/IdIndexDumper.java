/*
 * Logs the ID index groups of the parent's schema entry, opening one "[ID Indexes]" section per
 * group and handing each group to IdIndexListDumper.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

import java.util.List;

class IdIndexDumper implements MessageSource {
  final SchemaDumper parent;

  IdIndexDumper(SchemaDumper s) {
    parent = s;
  }

  @Override
  public void accept(MessageSink sink) {
    for (List<IdIndex> list : parent.schemaName.indexGroups) {
      sink.logWithCallback("[ID Indexes]", new IdIndexListDumper(this, list));
    }
  }
}
