/*
 * Deferred-handle callback that stores the resolved object as the owner table's style.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class TableStyleResolver implements ObjectResolver {
	final TableEntity owner;

	TableStyleResolver(final TableEntity owner) {
		this.owner = owner;
	}

	@Override
	public void resolve(final Handle handle) {
		owner.tableStyle = handle.getObject(TableStyle.class);
	}
}
