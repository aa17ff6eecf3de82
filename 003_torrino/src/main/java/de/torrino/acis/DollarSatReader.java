package de.torrino.acis;

import de.torrino.annotation.NotNull;

/**
 * A SAT file reader where indexes may be prefixed by a $ marker.
 */
class DollarSatReader extends BasicSatReader
{
	/** The index prefix */
	public static final char INDEX_PREFIX = '$';

	/**
	 * Create a file reader with given content and version.
	 *
	 * @param resolver     A resolver to resolve indexes to the corresponding entities
	 * @param version      acis version number
	 * @param readContent  the content of the file, or of a sub block
	 */
	public DollarSatReader(@NotNull final AcisEntityResolver resolver, final int version, @NotNull final ReadMarker readContent)
	{
		super(resolver, version, readContent);
	}

	/**
	 * Creates a sub reader.
	 *
	 * @param subContent the sub content marker
	 * @param parent     the parent reader
	 */
	protected DollarSatReader(@NotNull final ReadMarker subContent, @NotNull final DollarSatReader parent)
	{
		super(subContent, parent);
	}

	@Override
	public int readIndex() throws AcisException
	{
		try
		{
			final String word = getNextWord();
			// The $ prefix is optional, so "$5" and "5" both give 5, and "$-1" gives -1.
			if (word.charAt(0) == INDEX_PREFIX)
			{
				return Integer.parseInt(word.substring(1));
			}
			return Integer.parseInt(word);
		}
		catch (final NumberFormatException e)
		{
			throw new SatFormatException("Broken index number!", e);
		}
	}

	@NotNull
	@Override
	protected BasicSatReader createSubTypeReader(@NotNull final ReadMarker readContent)
	{
		// Overridden so nested sub type readers keep accepting $ prefixed indexes.
		return new DollarSatReader(readContent, this);
	}
}
