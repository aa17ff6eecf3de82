/*
 * Holds a version number and a list of LeaderVertex entries. A group can be built empty for a
 * given version, derived from another group, or decoded from a stream.
 */
package unnamed;

import de.torrino.ac.io.dwg.ObjectDataReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Group {
  /**
   * SERIALIZER is a shared ObjectCopier that converts one Group into another.
   */
  public static final Converter<Group, Group> SERIALIZER = new ObjectCopier();

  int version;

  final List<LeaderVertex> entries;

  Group(int version) {
    this.version = version;
    entries = new LinkedList<>();
  }

  /**
   * The entries are derived from the other group's entries through LeaderVertex.COMBINER, not
   * shared by reference.
   */
  Group(Group other) {
    version = other.version;

    entries = Collections2.transform(other.entries, LeaderVertex.COMBINER);
  }

  /**
   * Stream layout: version, then entry count, then that many LeaderVertex records, each of which
   * reads itself from the same reader.
   */
  Group(ObjectDataReader dwgFileReader) {
    version = dwgFileReader.readBitLong();
    int count = dwgFileReader.readBitLong();
    entries = new ArrayList<>();
    for (int i = 0; i < count; i++) entries.add(new LeaderVertex(dwgFileReader));

  }
}
