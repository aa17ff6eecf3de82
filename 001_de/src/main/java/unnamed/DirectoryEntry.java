/*
 * Decodes one fixed-size directory record from the compound file's shared buffer at its current
 * position, leaving the buffer just past it so DirectoryTree can read the next record; the tree
 * later attaches a TreeNode3 through node.
 */
package unnamed;

import java.util.UUID;

public class DirectoryEntry {

	final String name;
	final int nameLength;
	final EntryType type;
	final NodeColor color;
	/**
	 * Sibling and child fields are indexes into DirectoryTree's entry list; a child of -1 means
	 * the entry has no children.
	 */
	final int leftSibling;
	final int rightSibling;
	final int child;
	final UUID classId;
	final int stateBits;
	final long creationTime;
	final long modifiedTime;
	final int startSector;
	final int streamSize;
	final short flags;

	TreeNode3 node;
	final DirectoryTree tree;

	DirectoryEntry(DirectoryTree tree, final CompoundFile compoundFile) {
		this.tree = tree;
		StringBuilder nameBuilder = new StringBuilder(32);
		boolean gotTerminator = false;
		// All 32 characters are read even after the zero terminator, so the buffer stays aligned
		// with the fields that follow.
		for (int i = 0; i < 32; i++) {
			char ch = compoundFile.data.getChar();
			if (gotTerminator)
				continue;

			if (ch == 0) {
				gotTerminator = true;
			}
			else {
				nameBuilder.append(ch);
			}
		}
		name = nameBuilder.toString();

		nameLength = compoundFile.data.getShort();
		// The byte picks a constant by ordinal; a value past the last constant throws.
		type = EntryType.values()[compoundFile.data.get()];
		color = NodeColor.values()[compoundFile.data.get()];
		leftSibling = compoundFile.data.getInt();
		rightSibling = compoundFile.data.getInt();
		child = compoundFile.data.getInt();
		classId = CompoundUtils.readUuid(compoundFile.data);
		stateBits = compoundFile.data.getInt();
		creationTime = compoundFile.data.getLong();
		modifiedTime = compoundFile.data.getLong();
		startSector = compoundFile.data.getInt();
		streamSize = compoundFile.data.getInt();
		flags = compoundFile.data.getShort();

		// reserved
		compoundFile.data.getShort();
	}

	public EntryType getType() {
		return type;
	}

	public UUID getClassId() {
		return classId;
	}

	public int getSize() {
		return streamSize;
	}

	@Override
	public String toString() {
		return String.format("%s (%s, %d bytes)", CompoundUtils.escapeControlChars(name), type, streamSize);
	}
}
