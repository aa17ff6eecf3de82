/*
 * Deferred correction for one entity in a block insertion cycle. Running it removes that entity
 * from its block and logs a removal warning with the entity, the block and the entry name.
 */
package de.torrino.autocad;

import de.torrino.ac.database.AcadEntity;

final class IndirectNestingFix implements Runnable {
	final BlockNode entry;
	final AcadEntity<?> item;
	final Messages log;

	IndirectNestingFix(BlockNode entry, AcadEntity<?> e, Messages log) {
		this.entry = entry;
		this.item = e;
		this.log = log;
	}

	@Override
	public void run() {
		entry.block.removeEntity(item);
		log.warn("msgRemovedNestedInsertion", item, entry.block, entry.block.getEntryName());
	}
}
