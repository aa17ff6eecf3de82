/*
 * Audits a document's blocks for insertions that nest a block inside itself. It builds one
 * BlockNode per block keyed by handle, turns entities whose children include another block into
 * graph edges, and handles direct self-insertions at once. TarjanScc then finds cycles among the
 * blocks, and checkIndirect breaks each one recursively. Each problem is counted and each
 * confirmed one gets a queued fix. The fixes run only after the whole graph has been analysed, so
 * no block is altered while it is being traversed.
 */
package de.torrino.autocad;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.BlocksSection;
import de.torrino.ac.database.Handle;
import de.torrino.i18n.I18n;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.Collections2;
import unnamed.Converter;
import unnamed.Predicate;

class NestingChecking implements NestingChecker {
	private static final Converter<BlockNode, Block> ENTRY_FACTORY = new EntryFactory();

	private static final Predicate<Collection<?>> MULTIPLE_CHILDREN_FILTER = new MultipleItemsFilter();

	private static final Comparator<BlockNode> ENTRY_ORDER = new EntryComparator();

	@Override
	public AuditResult check(Document doc, Messages log, Predicate<String> question) {
		final BlocksSection blocksSection = doc.getBlocks();
		if (blocksSection == null) {
			return AuditResult.ZERO;
		}

		int countErrors = 0;
		final Map<Handle, BlockNode> map = new HashMap<Handle, BlockNode>();
		final Collection<Runnable> corrections = new LinkedList<Runnable>();

		final Collection<Block> blocks = blocksSection.getBlocks();
		final int totalSize = blocks.size();
		int count = 0;

		// Nodes are keyed by handle, so if two blocks shared a handle only the later node would
		// remain.
		for (BlockNode entry : Collections2.transform(blocks, ENTRY_FACTORY)) {
			map.put(entry.block.getHandle(), entry);
		}

		for (BlockNode entry : map.values()) {
			// Progress counts the blocks processed, and the finally block below completes it at
			// totalSize.
			log.onProgress(count++, totalSize);
			Iterable<AcadEntity<?>> entityContainer = entry.block.getEntityContainer();
			for (AcadEntity<?> e : entityContainer) {
				Collection<AcadEntity<?>> children = e.getChildren();
				if (children == null) {
					continue;
				}
				for (AcadEntity<?> child : children) {
					if (!(child instanceof Block)) {
						continue;
					}
					Block targetBlock = child.asType(Block.class);
					assert targetBlock != null;
					// Self-insertion is handled here and never becomes an edge, so TarjanScc sees
					// no self-loops.
					if (targetBlock == entry.block) {
						// Recursive entity insertion
						countErrors++;

						String msg = I18n.format("askDirectBlockNesting", entry.block, entry.block.getEntryName(), e);
						// Every occurrence counts as an error, but only confirmed ones get a fix,
						// so the result can report fewer fixes than errors.
						if (question.test(msg)) {
							corrections.add(new DirectNestingFix(this, entry, e, log));
						}
					} else {
						// Potential indirect insertion
						Collection<AcadEntity<?>> list = entry.childrenByBlock.get(targetBlock);
						// Edges are grouped by target block, and every inserting entity is kept so
						// that each one can be reported and removed later.
						if (list == null) {
							entry.childrenByBlock.put(targetBlock, (list = new LinkedList<AcadEntity<?>>()));
						}
						list.add(e);
					}
				}
			}
		}

		List<List<BlockNode>> sccEntries = TarjanScc.findComponents(map);
		// Single-node components are dropped. Because self-insertions were kept out of the edges,
		// a lone node cannot be part of a cycle.
		sccEntries = Collections2.filter(sccEntries, MULTIPLE_CHILDREN_FILTER);

		if (!sccEntries.isEmpty()) {
			countErrors += checkIndirect(sccEntries, corrections, log, question);
		}

		try {
			// With no errors, nothing was queued; the finally block still reports full progress.
			if (countErrors == 0) {
				return AuditResult.ZERO;
			}
			// Fixes run only here, after all analysis, so removing entities cannot disturb the
			// iteration above.
			for (Runnable r : corrections) {
				r.run();
			}
			// The first value is the number of errors found and the second the number of fixes
			// applied. For example, three problems with two confirmed gives (3, 2).
			return new AuditResult(countErrors, corrections.size());
		} finally {
			log.onProgress(totalSize, totalSize);
		}
	}

	/**
	 * Breaks each cycle by cutting every edge into one chosen member, then searches the rest of
	 * the component again. It returns the number of insertions it reported.
	 */
	private static int checkIndirect(
			List<List<BlockNode>> components,
			Collection<Runnable> corrections,
			Messages log, Predicate<String> question) {
		int countErrors = 0;

		for (List<BlockNode> scc : components) {
			// The first node of the component is the block to cut. For a cycle A to B to A with A
			// first, B's insertions of A are reported, and the rerun finds only single nodes.
			Block targetBlock = scc.get(0).block;
			for (BlockNode entry : scc) {
				// Using remove rather than get deletes the edge, so the rerun below no longer sees
				// it.
				Collection<AcadEntity<?>> list = entry.childrenByBlock.remove(targetBlock);
				if (list == null) {
					continue;
				}
				for (AcadEntity<?> e : list) {
					countErrors++;
					String msg = I18n.format("askIndirectBlockNesting", entry.block, entry.block.getEntryName(), e);
					if (question.test(msg)) {
						corrections.add(new IndirectNestingFix(entry, e, log));
					}
				}
			}

			final Map<Handle, BlockNode> map = new HashMap<Handle, BlockNode>(scc.size());
			for (BlockNode node : scc) {
				// Indexes are reset because the earlier run left them set, and TarjanScc only
				// visits nodes with a negative index.
				node.index = -1;
				// Limiting the map to this component makes TarjanScc ignore edges that leave it,
				// since it skips handles missing from the map.
				map.put(node.block.getHandle(), node);
			}

			List<List<BlockNode>> sccEntries = TarjanScc.findComponents(map);
			sccEntries = Collections2.filter(sccEntries, MULTIPLE_CHILDREN_FILTER);

			if (!sccEntries.isEmpty()) {
				// Each level removes at least one edge, because some member of a strongly
				// connected group must insert the first node, so the recursion ends.
				countErrors += checkIndirect(sccEntries, corrections, log, question);
			}

		}

		return countErrors;
	}
}
