/*
 * Copy callback that replaces its owning DataValue's value with the new handle and ignores the old
 * one.
 */
package de.torrino.ac.database;

class ObjectIdUpdater implements ObjectCopier {
	final DataValue owner;

	ObjectIdUpdater(final DataValue owner) {
		this.owner = owner;
	}

	@Override
	public void copyTo(final Handle oldHandle, final Handle newHandle) {
		owner.value = newHandle;
	}
}
