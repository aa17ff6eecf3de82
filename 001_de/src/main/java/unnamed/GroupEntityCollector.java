/*
 * Resolves a handle to an AcadEntity and adds it to the members of the group.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.DbGroup;
import de.torrino.ac.database.Handle;
import de.torrino.util.debug.Debug;

class GroupEntityCollector implements ObjectResolver {
  final DbGroup group;

  final GroupReader owner;

  GroupEntityCollector(GroupReader groupReader, DbGroup dbGroup) {
    owner = groupReader;
    group = dbGroup;
  }

  @Override
  public void resolve(Handle handle) {
    AcadEntity acadEntity = handle.getObject(AcadEntity.class);
    // When the handle does not resolve to an entity, a debug message is logged and the group is
    // left unchanged.
    if (acadEntity == null) {
      Debug.d("Not an entity: %0!", handle.toString());

      return;
    }

    group.getMembers().add(acadEntity);
  }
}
