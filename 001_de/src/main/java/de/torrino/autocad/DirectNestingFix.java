/*
 * Deferred correction for a block that inserts itself. Running it removes the offending entity
 * from the block and logs a warning naming the entity, the block and the block's entry name.
 */
package de.torrino.autocad;

import de.torrino.ac.database.AcadEntity;

class DirectNestingFix implements Runnable {
	final NestingChecking owner;
	final BlockNode entry;
	final AcadEntity<?> item;
	final Messages log;

	DirectNestingFix(NestingChecking owner, BlockNode entry, AcadEntity<?> item, Messages log) {
		this.owner = owner;
		this.entry = entry;
		this.item = item;
		this.log = log;
	}

	@Override
	public void run() {
		entry.block.removeEntity(item);
		log.warn("msgRemovedNestedInsertion", item, entry.block, entry.block.getEntryName());
	}
}
