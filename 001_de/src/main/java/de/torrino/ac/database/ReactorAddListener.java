/*
 * Copy callback from DbObject.copyFrom: the handle of each copied reactor is added to the new
 * object through addReactor.
 */
package de.torrino.ac.database;

class ReactorAddListener implements ObjectCopier {
    final DbObject owner;

    ReactorAddListener(DbObject owner) {
        this.owner = owner;
    }

    @Override
    public void copyTo(Handle sourceHandle, Handle resultHandle) {
        owner.addReactor(resultHandle);
    }
}
