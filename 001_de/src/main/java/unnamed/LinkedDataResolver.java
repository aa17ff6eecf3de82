package unnamed;

import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.Handle;

class LinkedDataResolver implements ObjectResolver {
    final TableObjectData owner;

    LinkedDataResolver(TableObjectData owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle object) {
        // Stores the resolved object, cast to BlockTableRecord, in the owner's owner field.
        owner.blockRecord = object.getObject(BlockTableRecord.class);
    }

}
