/*
 * Deferred setter for an owner handle (group 330) read before its target; it assigns the field
 * directly and skips setOwnerHandle's document check.
 */
package de.torrino.ac.database;

class OwnerHandleSetter implements unnamed.ObjectResolver {
    final DbObject owner;

    OwnerHandleSetter(DbObject owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle h) {
        owner.ownerObject = h;
    }
}
