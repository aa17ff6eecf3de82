/*
 * Graph vertex wrapping one block for the nesting checks, with outgoing edges keyed by inserted
 * block plus bookkeeping fields for TarjanScc.
 */
package de.torrino.autocad;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Block;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class BlockNode {
	final Block block;
	final Map<Block, Collection<AcadEntity<?>>> childrenByBlock;
	/**
	 * A value of -1 marks an unvisited node, and TarjanScc only starts a visit from nodes with a
	 * negative index.
	 */
	int index = -1;
	int lowLink;
	boolean onStack;

	public BlockNode(Block b) {
		this.childrenByBlock = new HashMap<Block, Collection<AcadEntity<?>>>();
		this.block = b;
	}

}
