/*
 * Callback that stores a resolved handle directly into the value field of its owning DataValue.
 */
package de.torrino.ac.database;

class ObjectIdResolver implements unnamed.ObjectResolver {
	final DataValue owner;

	ObjectIdResolver(final DataValue owner) {
		this.owner = owner;
	}

	@Override
	public void resolve(final Handle handle) {
		this.owner.value = handle;
	}
}
