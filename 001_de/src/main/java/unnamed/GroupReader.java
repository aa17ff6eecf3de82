/*
 * Reads GROUP objects. It reads the description, the anonymous and selectable flags, and a count
 * of member handles, each of which is resolved into a group member.
 */
package unnamed;

import de.torrino.ac.database.DbGroup;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class GroupReader extends AbstractEntryCodec<DbGroup> {
  @Override
  protected DbGroup create(DwgFormatReader reader) {
    // The group is created by the reader, not with new, unlike most other readers here.
    return reader.createGroup();
  }

  @Override
  protected void readFields(DwgFormatReader reader, DbGroup dbGroup) throws IOException {
    dbGroup.setDescription(reader.readStringValue());
    // Each flag is a short, and any nonzero value counts as true.
    dbGroup.setAnonymous(reader.readShort() != 0);
    dbGroup.setSelectable(reader.readShort() != 0);
    int memberCount = reader.readSignedInt();
    long handleValue = dbGroup.getHandle().getValue();
    // There is one resolveReference call per announced member. A zero or negative count registers
    // none.
    for (int i = 0; i < memberCount; i++) {
      reader.resolveReference(handleValue, new GroupEntityCollector(this, dbGroup));
    }

  }

  @Override
  public String getDxfName() {
    return "GROUP";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbGroup";
  }
}
