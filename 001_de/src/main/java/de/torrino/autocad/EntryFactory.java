/*
 * Converter that wraps each block in a fresh, unvisited BlockNode.
 */
package de.torrino.autocad;

import de.torrino.ac.database.Block;

import unnamed.Converter;

final class EntryFactory implements Converter<BlockNode, Block> {
	@Override
	public BlockNode apply(Block b) {
		return new BlockNode(b);
	}
}
