/*
 * Logs a schema search entry: its name, its sorted handles as an Arrays.toString list such as [1,
 * 4, 9], and then a nested ID index section built by IdIndexDumper.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

import java.util.Arrays;

class SchemaDumper implements MessageSource {
  final SearchIndexEntry schemaName;

  SchemaDumper(SearchIndexEntry entry) {
    schemaName = entry;
  }

  @Override
  public void accept(MessageSink sink) {
    sink.logFormatted("%s: %s", "Schema Name", schemaName.name);
    sink.logFormatted("%s: %s", "Sorted Indexes", Arrays.toString(schemaName.handles));
    sink.logWithCallback("[[ID Indexes]]", new IdIndexDumper(this));
  }
}
