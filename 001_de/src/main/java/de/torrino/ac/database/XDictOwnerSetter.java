/*
 * Deferred fix-up for a group 330 handle inside the ACAD_XDICTIONARY section; like
 * HardOwnerSetter, it installs the resolved Dictionary through setXDictionary.
 */
package de.torrino.ac.database;

class XDictOwnerSetter implements unnamed.ObjectResolver {
    final DbObject owner;

    XDictOwnerSetter(DbObject owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle result) {
        owner.setXDictionary(result.getObject(Dictionary.class));
    }
}
