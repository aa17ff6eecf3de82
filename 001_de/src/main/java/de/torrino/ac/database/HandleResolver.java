/*
 * Deferred-handle callback that stores the resolved block table record as the owner table's block.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class HandleResolver implements ObjectResolver {
	final TableEntity owner;

	HandleResolver(final TableEntity owner) {
		this.owner = owner;
	}

	@Override
	public void resolve(final Handle handle) {
		owner.blockRef = handle.getObject(BlockTableRecord.class);
	}
}
