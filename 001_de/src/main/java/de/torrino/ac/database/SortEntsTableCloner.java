package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.Collections2;

/**
 * This class organizes the cloning of a sort table.
 */
class SortEntsTableCloner implements EntityTransferHandler
{
	final SortEntsTable targetBlock;
	private final SortEntsTable sourceBlock;
	CopyContext cloneContext;
	private Document model;
	Handle cloneHandle;

	/**
	 * Constructor.
	 *
	 * @param target target block
	 * @param source source block
	 * @param ctx    the clone context
	 */
	SortEntsTableCloner(SortEntsTable target, SortEntsTable source, CopyContext ctx)
	{
		this.targetBlock = target;
		this.sourceBlock = source;
		if (this.sourceBlock.blockRecord != null) {
			// The clone handle is requested only when the source has a dictionary;
			// CloneHandleListener stores it in cloneHandle once that clone exists.
			ctx.copyObject(source.blockRecord.getHandle(), CreateMode.SharedCreate, new CloneHandleListener(this, target));
		}
	}

	@Override
	public void transfer(Handle src, Handle dest, CopyContext ctx)
	{
		cloneContext = ctx;
		// Cloning finishes only after transfer, setModel and the clone handle have all arrived, in
		// any order, so each of them rechecks.
		checkFinished2();
	}

	final void setModel(Document model)
	{
		this.model = model;
		checkFinished2();
	}

	// finishes cloning as soon as clone context, model and clone handle are known
	private void checkFinished2()
	{
		// Stays pending until all three are known; an incomplete state is only traced.
		if (cloneContext == null || model == null || cloneHandle == null) {
			Debug.trace("SORTENTSTABLE cloning: checkFinished() not (yet) finishing\n"
				+ "cloneContext=%0"
				+ "model=%1"
				+ "blockRecordHandle=%2",
				cloneContext, model, cloneHandle);
			return;
		}
		final BlockTableRecord bt = sourceBlock.blockRecord;
		if (bt == null) {
			Debug.error("No block record!");
			return;
		}
		final Block block = bt.getBlock();
		if (block == null) {
			Debug.error("Block record not associated to block!");
			return;
		}
		final BlockTableRecord cloneBt = cloneHandle.getObject(BlockTableRecord.class);
		if (cloneBt == null) {
			Debug.error("Not a block record handle!");
			return;
		}
		final Block cloneBlock = cloneBt.getBlock();
		if (cloneBlock == null) {
			Debug.error("No block associated with block record %0", cloneBt.getEntryName());
			return;
		}
		finishCloning(block, cloneBlock);
	}

	// finishes cloning
	private void finishCloning(Block block, Block cloneBlock)
	{
		Debug.trace("Finishing SORTENTSTABLE cloning.");

		// first, create a map of handles
		// and figure out whether any handle value changed
		checkOrderMatches(block.entities, cloneBlock.entities);
		Map<Handle, Handle> handleMap = new HashMap<>(block.entities.size());
		boolean hasDifference = false;
		for (AcadEntity ent: block.getEntityContainer()) {
			final Handle h = ent.getHandle();
			final Handle c = cloneContext.getObject(h);
			// Every source entity must have a clone; a single missing one aborts with a
			// RuntimeException.
			if (c == null) {
				throw new RuntimeException(String.format("No target clone for handle %s!", h));
			}
			if (c.getValue() != h.getValue()) {
				hasDifference = true;
			}
			handleMap.put(h, c);
		}

		// With unchanged handle values, the sort keys can be taken over one to one, only with the
		// keys remapped.
		if (!hasDifference) {
			// done! just copy all key/value pairs from source to target
			for (Map.Entry<Handle, Long> h: sourceBlock.sortKeys.entrySet()) {
				targetBlock.sortKeys.put(handleMap.get(h.getKey()), h.getValue());
			}
			return;
		}

		// handles changed: order the clones' handles as the list and remap the sort keys
		cloneBlock.entities.assignAllHandles();

		final List<Handle> origOrder = Collections2.transform(sourceBlock.getEntities(), DbObject.HANDLE_EXTRACTOR);

		for (Handle orig: Collections2.transform(sourceBlock.getSortedEntities(), DbObject.HANDLE_EXTRACTOR)) {
			// Pairs the i-th sorted handle with the i-th handle in original order, and only
			// displaced entities get a key. For original A,B,C sorted as B,A,C: B gets A's clone
			// value, A gets B's, and C gets none.
			final Handle orig3 = origOrder.remove(0);
			if (orig3 != orig) {
				final Handle key = handleMap.get(orig);
				final Handle val = handleMap.get(orig3);
				targetBlock.sortKeys.put(key, val.getValue());
			}
		}
	}

	// checks whether order matches between both entity groups.
	private void checkOrderMatches(EntityGroup<AcadEntity<?>> orig, EntityGroup<AcadEntity<?>> clone)
	{
		final LinkedList<Handle> originalOrder = Collections2.transform(
			new LinkedList<Handle>(),
			orig, new HandleCloneMapper(this));
		final LinkedList<Handle> cloneOrder = Collections2.transform(
			new LinkedList<Handle>(),
			clone, DbObject.HANDLE_EXTRACTOR
		);
		// Each original is searched forward in the clone order, discarding what it skips. Extra
		// clone entities are allowed, but the originals must form an ordered subsequence. Handles
		// are compared by reference.
		while (!originalOrder.isEmpty()) {
			final Handle o = originalOrder.removeFirst();
			boolean found = false;
			while (!cloneOrder.isEmpty()) {
				final Handle c = cloneOrder.removeFirst();
				if (o == c) {
					found = true;
					break;
				}
			}
			if (!found) {
				throw new RuntimeException("Order mismatch between source and clone entities!");
			}
		}
	}
}
