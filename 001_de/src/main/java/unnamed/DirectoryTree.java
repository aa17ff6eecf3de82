/*
 * Reads every directory record along the sector chain that starts at the header's directory start,
 * then builds a TreeNode3 tree rooted at record 0 by following child and sibling indexes. The
 * visitedEntries set is shared across the whole build, so each record joins the tree at most once.
 * findNode resolves slash-separated paths against that tree, and paths lists the path of each
 * leaf.
 */
package unnamed;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class DirectoryTree {

	private final List<DirectoryEntry> entries = new ArrayList<>();
	private final BitSet visitedEntries = new BitSet();
	final TreeNode3 root;

	DirectoryTree(final CompoundFile compoundFile) {
		int si = compoundFile.header.directoryStart;
		BitSet visitedSectors = new BitSet();
		// -2 marks the end of the sector chain
		while (si != -2) {
			// Stops on an out-of-range or already visited sector, so a looping chain still ends.
			if (si < 0 || si >= compoundFile.fat.values.length || visitedSectors.get(si))
				break;
			visitedSectors.set(si);
			compoundFile.seek(si);
			// Each record takes 128 bytes, so a 512-byte sector holds 4.
			int count = compoundFile.sectorSize() / 128;
			for (int i = 0; i < count; i++) {
				DirectoryEntry entry = new DirectoryEntry(this, compoundFile);
				entries.add(entry);
			}

			si = compoundFile.fat.values[si];
		}

		root = new TreeNode3(entries.get(0), null);
		entries.get(0).node = root;
		visitedEntries.set(0);
		addChildren(root);
	}

	private void addChildren(TreeNode3 node) {
		for (DirectoryEntry e : childEntries(node.entry)) {
			TreeNode3 n = new TreeNode3(e, node);
			addChildren(n);

			// Names match ignoring case, so a later sibling with an equal name replaces the
			// earlier one.
			node.children.put(n.entry.name, n);
		}
	}

	List<String> paths() {
		LinkedList<String> result = new LinkedList<>();
		collectPaths(root, "", result);
		return result;
	}

	private void collectPaths(TreeNode3 node, String path, Collection<String> paths) {
		if (node.children.isEmpty()) {
			paths.add(path);
			return;
		}

		for (TreeNode3 n : node.children.values()) {
			collectPaths(n, path + "/" + n.entry.name, paths);
		}
	}

	private Collection<DirectoryEntry> childEntries(DirectoryEntry de) {
		if (de.child == -1)
			return Collections.<DirectoryEntry>emptyList();

		LinkedList<DirectoryEntry> list = new LinkedList<>();
		collectEntries(de.child, list);
		return list;
	}

	/**
	 * Collects the record first, then its left sibling subtree, then its right one.
	 */
	private void collectEntries(int entryIndex, Collection<DirectoryEntry> collection) {
		if (entryIndex < 0 || entryIndex >= entries.size() || visitedEntries.get(entryIndex))
			return;
		visitedEntries.set(entryIndex);

		DirectoryEntry entry = entries.get(entryIndex);
		collection.add(entry);
		collectEntries(entry.leftSibling, collection);
		collectEntries(entry.rightSibling, collection);
	}

	public TreeNode3 findNode(String path) {
		String[] parts = path.split(Pattern.quote("/"));
		// Splitting "/" yields no parts, so it resolves to the root; "/A/b" yields "", "A", "b".
		if (parts.length == 0)
			return root;
		// relative path
		if (!parts[0].isEmpty()) {
			return null;
		}

		TreeNode3 p = root;
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i];
			p = p.children.get(part);
			if (p == null)
				break;
		}

		return p;
	}
}
