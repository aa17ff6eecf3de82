/*
 * Deferred add for a reactor handle read before its target; it relies on onString creating the
 * reactors set before calling awaitObject.
 */
package de.torrino.ac.database;

class ReactorAdder implements unnamed.ObjectResolver {
    final DbObject owner;

    ReactorAdder(DbObject owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle result) {
        owner.reactors.add(result);
    }
}
