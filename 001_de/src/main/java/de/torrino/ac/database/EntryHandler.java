package de.torrino.ac.database;

import java.io.IOException;

import unnamed.CountingWriter;
import unnamed.GroupValue;

/**
 * Class describing one or more style entries within a {@link VisualStyle}.
 * Instances operate on the values available in their arguments.
 * The constructor is left to subclasses.
 */
public abstract class EntryHandler
{
	protected EntryHandler()
	{
		// nothing to do here
	}

	/**
	 * Get the codes for which this handler provides an entry
	 *
	 * @return array containing type codes as DXF group-codes
	 *
	 */
	public abstract short[] getTypeCodes();

	/**
	 * Receive an entry.
	 * If the given <var>entry</var> is supported by this handler, it is added to the <var>style</var>
	 *
	 * @param style VisualStyle to add an entry to
	 * @param entry entry that is to be inserted
	 * @return {@code true} if the entry could be added, {@code false} if the <var>entry</var> is not supported by this handler
	 *
	 */
	public abstract boolean acceptEntry(VisualStyle style, GroupValue entry);

	/**
	 * Create matching entry for {@link #acceptEntry acceptEntry}.
	 *
	 * @param style style instance to extract the entries from
	 * @param useInt32 {@code true} to create 32-bit integer values
	 * @return a newly created array containing new instances of group value describing this handler's settings within <var>style</var>
	 *
	 */
	public abstract GroupValue[] createEntries(VisualStyle style, boolean useInt32);

	/**
	 * Write the entries of this whole handler to a DXF writer
	 *
	 * @param writer writer to receive the entries
	 * @param style style instance to read the values from
	 *
	 */
	public void writeEntries(final CountingWriter writer, final VisualStyle style)
	{
		// From format version 3 on, useInt32 is true. The int and short handlers then emit code 90
		// instead of their own type code. Older formats keep each handler's own code.
		final GroupValue[] entries = createEntries(style, style.formatVersion >= 3);
		// Entries are written in exactly the order createEntries returns them, so a handler's own
		// ordering is kept in the output.
		for (GroupValue entry : entries)
			writer.writeTo(entry);
	}

	/**
	 * Load a group value from a compiled visual style
	 *
	 * @param style style instance to store the value into
	 * @param reader source for the value
	 * @throws IOException if <var>reader</var> cannot be read
	 *
	 */
	public abstract void loadValue(final VisualStyle style, final RegionReader reader) throws IOException;
}
