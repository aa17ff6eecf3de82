/*
 * Deferred fix-up for a group 360 xdictionary handle read before its target; it sets the resolved
 * Dictionary through setXDictionary.
 */
package de.torrino.ac.database;

class HardOwnerSetter implements unnamed.ObjectResolver {
    final DbObject owner;

    HardOwnerSetter(DbObject owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle result) {
        owner.setXDictionary(result.getObject(Dictionary.class));
    }
}
