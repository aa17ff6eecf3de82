/*
 * Wraps one directory entry with its parent and its children, keyed by name ignoring case.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

public class TreeNode3 {

	final DirectoryEntry entry;
	final TreeNode3 parent;
	final Map<String, TreeNode3> children = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public TreeNode3(DirectoryEntry entry, TreeNode3 parent) {
		this.entry = entry;
		this.parent = parent;
	}
}
