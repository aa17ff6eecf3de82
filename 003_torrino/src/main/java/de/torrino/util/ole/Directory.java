package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Simple representation of the OLE Compound file directory.
 */
public class Directory
{
	public static enum Type
	{
		Invalid,
		Storage,
		Stream,
		LockBytes,
		Property,
		Root
	}

	private static enum TreeColor
	{
		Red,
		Black
	}

	private static final int NAME_LENGTH = 32;

	public final static int NONE = -1;
	public final static String ENTRY_SEPARATOR = "/";

	/**
	 * Representation of a single entry in a compound file.
	 */
	public class Entry
	{
		final String name;
		final int nameLength;
		final Type objectType;
		final TreeColor treeColor;
		final int leftSibling;
		final int rightSibling;
		final int child;
		final UUID id;
		final int userFlags;
		final long creationTime;
		final long modificationTime;
		final int startSector;
		final int streamSize;
		final short propertyType;
		private Node node;

		Entry(@NotNull final OleCompoundFile ocf)
		{
			final StringBuilder sb = new StringBuilder(NAME_LENGTH);
			boolean eos = false;
			for (int i = 0; i < NAME_LENGTH; i++)
			{
				final char c = ocf.buffer.getChar();
				if (!eos)
				{
					if (c == '\u0000')
					{
						eos = true;
					}
					else
					{
						sb.append(c);
					}
				}
			}
			this.name = sb.toString();
			this.nameLength = ocf.buffer.getShort();
			this.objectType = Type.values()[ocf.buffer.get()];
			this.treeColor = Directory.TreeColor.values()[ocf.buffer.get()];
			this.leftSibling = ocf.buffer.getInt();
			this.rightSibling = ocf.buffer.getInt();
			this.child = ocf.buffer.getInt();
			this.id = OleUtil.readUUID(ocf.buffer);
			this.userFlags = ocf.buffer.getInt();
			this.creationTime = ocf.buffer.getLong();
			this.modificationTime = ocf.buffer.getLong();
			this.startSector = ocf.buffer.getInt();
			this.streamSize = ocf.buffer.getInt();
			this.propertyType = ocf.buffer.getShort();
			// skip padding
			ocf.buffer.getShort();
		}

		@NotNull
		public Node getNode()
		{
			return this.node;
		}

		public String getName()
		{
			return this.name;
		}

		public Type getObjectType()
		{
			return this.objectType;
		}

		public UUID getId()
		{
			return this.id;
		}

		public int getStartSector()
		{
			return this.startSector;
		}

		public int getStreamSize()
		{
			return this.streamSize;
		}

		public short getPropertyType()
		{
			return this.propertyType;
		}

		@Override
		public String toString()
		{
			return String.format("%s (%s, %d bytes)",
				OleUtil.escape(this.name), this.objectType, this.streamSize);
		}
	}

	/**
	 * @see Directory#getNode(String)
	 */
	public static class Node
	{
		@NotNull
		final Entry entry;
		@Nullable
		final Node parent;
		@NotNull
		final Map<String,Node> children = new TreeMap<String, Node>(String.CASE_INSENSITIVE_ORDER);

		public Node(@NotNull final Entry entry, @Nullable final Node parent)
		{
			this.entry = entry;
			this.parent = parent;
		}
	}


	@NotNull
	private final List<Entry> entries = new ArrayList<Entry>();
	@NotNull
	private final Set<Entry> treeEntries = new HashSet<Entry>();
	@NotNull
	final Node root;

	Directory(@NotNull final OleCompoundFile ocf)
	{
		int sectorNumber = ocf.header.dirStartSector;
		int sectorsRead = 0;
		while (sectorNumber != Fat.END_OF_CHAIN)
		{
			if (++sectorsRead > ocf.fat.nextSectorTable.length)
			{
				throw new IllegalStateException("Directory sector chain does not end!");
			}
			ocf.gotoSector(sectorNumber);
			final int entryCount = ocf.getSectorSize() / 128;
			for (int i = 0; i < entryCount; i++)
			{
				this.entries.add(new Entry(ocf));
			}

			sectorNumber = ocf.fat.nextSectorTable[sectorNumber];
		}

		// after the directory is read, we also construct the
		// root node of the tree structure
		this.root = new Node(this.entries.get(0), null);
		this.entries.get(0).node = this.root;
		this.treeEntries.add(this.entries.get(0));
		buildTree(this.root);
	}

	private void buildTree(@NotNull final Node parent)
	{
		for (final Entry entry : getChildren(parent.entry))
		{
			final Node node = new Node(entry, parent);
			entry.node = node;
			buildTree(node);
			parent.children.put(node.entry.name, node);
		}
	}

	/**
	 * Advanced method that locates all "leaf" elements in the
	 * directory after it is completely parsed in order to provide ways to access
	 * all elements.
	 *
	 * @return a collection of full stream paths for all (potential)
	 *         leaf nodes in the directory
	 */
	@NotNull
	List<String> collectPaths()
	{
		final LinkedList<String> result = new LinkedList<String>();
		collectPaths(this.root, "", result);
		return result;
	}

	private void collectPaths(@NotNull final Node node, @NotNull final String prefix, @NotNull final Collection<String> result)
	{
		if (node.children.isEmpty())
		{
			result.add(prefix);
		}
		else
		{
			for (final Node child : node.children.values())
			{
				collectPaths(child, prefix + ENTRY_SEPARATOR + child.entry.name, result);
			}
		}
	}

	@NotNull
	private Collection<Entry> getChildren(@NotNull final Entry parent)
	{
		if (parent.child == NONE)
		{
			return Collections.emptyList();
		}
		else
		{
			final LinkedList<Entry> result = new LinkedList<Entry>();
			collectSiblings(parent.child, result);
			return result;
		}
	}

	private void collectSiblings(final int index, @NotNull final Collection<Entry> result)
	{
		final Deque<Integer> pending = new ArrayDeque<Integer>();
		pending.push(index);
		while (!pending.isEmpty())
		{
			final int current = pending.pop();
			if (current == NONE)
			{
				continue;
			}
			final Entry entry = this.entries.get(current);
			if (!this.treeEntries.add(entry))
			{
				throw new IllegalStateException("Directory entry " + current + " is referenced more than once!");
			}
			result.add(entry);
			pending.push(entry.rightSibling);
			pending.push(entry.leftSibling);
		}
	}

	/**
	 * Use a path string to retrieve the corresponding entry in the directory
	 * structure. If no entry is located, <code>null</code> is returned.
	 *
	 * @param path requested entry path
	 * @return the requested entry if found, otherwise <code>null</code>
	 *         is returned
	 */
	@Nullable
	public Node getNode(@NotNull final String path)
	{
		final String[] split = path.split(Pattern.quote(ENTRY_SEPARATOR));
		if (split.length == 0)
		{
			return this.root;
		}
		final String rootEntry = split[0];
		if (!rootEntry.isEmpty())
		{
			return null;
		}

		Node currentParent = this.root;

		for (int i = 1; i < split.length; i++)
		{
			final String currentPart = split[i];
			currentParent = currentParent.children.get(currentPart);
			if (currentParent == null)
			{
				break;
			}
		}

		return currentParent;
	}
}
