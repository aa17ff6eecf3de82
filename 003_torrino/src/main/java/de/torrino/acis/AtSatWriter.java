package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.annotation.NotNull;

/**
 * The <code>@</code> representation of an ACIS SAT file, where strings after the header are prefixed by <code>@</code>.
 */
class AtSatWriter extends DollarSatWriter
{
	/**
	 * Stays true until the first index is written. Strings written before that get no @ prefix.
	 */
	private boolean inHeader = true;

	/**
	 * Creates a writer for .sat files.
	 *
	 * @param version acis version number of the target file
	 */
	public AtSatWriter(final int version)
	{
		super(version);
	}

	/**
	 * Creates a writer for .sat files.
	 *
	 * @param version               acis version number of the target file
	 * @param writeSequenceNumber   true for writing sequence numbers
	 */
	public AtSatWriter(final int version, final boolean writeSequenceNumber)
	{
		super(version, writeSequenceNumber);
	}

	@Override
	public void writeString(@NotNull final String string)
	{
		if (!inHeader)
		{
			// The marker goes before the length that the superclass writes, e.g. "@5 hello ".
			content.append('@');
		}
		super.writeString(string);
	}

	@Override
	public void writeIndex(final AcisEntity entity)
	{
		// Writing an index is taken as the end of the header, and this never switches back.
		inHeader = false;
		super.writeIndex(entity);
	}
}
