package de.torrino.autocad;

import de.torrino.ac.database.Block;
import de.torrino.ac.database.Handle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Tarjan's strongly connected components.
 */
class TarjanScc {
	/**
	 * Next free depth-first index, starting at 0.
	 */
	private int counter;
	private final Map<Handle, BlockNode> vertices;
	private final List<List<BlockNode>> components = new LinkedList<List<BlockNode>>();
	private final Stack<BlockNode> S = new Stack<BlockNode>();

	private TarjanScc(Map<Handle, BlockNode> vertices) {
		this.vertices = vertices;
		// Only unvisited nodes start a search; nodes reached by an earlier search keep their
		// index.
		for (BlockNode node : vertices.values()) {
			if (node.index < 0) {
				visit(node);
			}
		}
	}

	private void visit(BlockNode node) {
		// Set the depth index for v to the smallest unused index
		node.index = node.lowLink = counter++;
		S.push(node);
		node.onStack = true;

		// For each (v, w) in E
		for (Block b : node.childrenByBlock.keySet()) {
			// Edges to blocks outside the given map are ignored.
			BlockNode w = vertices.get(b.getHandle());
			if (w == null) {
				continue;
			}
			if (w.index < 0) {
				// If w is not defined
				// Recursively run strongconnect(w)
				visit(w);
				// Set the lowlink for v to the smaller of lowlink[v] and lowlink[w]
				if (w.lowLink < node.lowLink) {
					node.lowLink = w.lowLink;
				}
			} else if (w.onStack) {
				// If w is onStack then set the lowlink for v to the smaller of lowlink[v] and index[w]
				if (w.index < node.lowLink) {
					node.lowLink = w.index;
				}
			}
		}

		// The node is the root of a component; everything above it on the stack belongs to that
		// component.
		if (node.index == node.lowLink) {
			// The stack size is an upper bound for the component size.
			List<BlockNode> component = new ArrayList<BlockNode>(S.size());
			BlockNode w;
			do {
				w = S.pop();
				w.onStack = false;
				component.add(w);
			} while (w != node);
			// Components complete in reverse topological order of the component graph.
			components.add(component);
		}
	}

	/**
	 * The result includes single-node components; callers filter them.
	 */
	static List<List<BlockNode>> findComponents(Map<Handle, BlockNode> vertices) {
		final TarjanScc tarjanScc = new TarjanScc(vertices);
		return tarjanScc.components;
	}
}
