package de.torrino.acis;

import de.torrino.annotation.NotNull;

/**
 * A SAT file reader where string lengths may be prefixed by an @ marker.
 * The marker is not counted for the string length.
 */
class AtSatReader extends DollarSatReader
{
	/** The string length marker */
	public static final char STRING_PREFIX = '@';

	/**
	 * Create a file reader for files with @ prefixed string lengths.
	 *
	 * @param resolver     A resolver to resolve indexed to the corresponding entities
	 * @param version      acis version number
	 * @param readContent  the content of the file, or of a sub block
	 */
	public AtSatReader(@NotNull final AcisEntityResolver resolver, final int version, @NotNull final ReadMarker readContent)
	{
		super(resolver, version, readContent);
	}

	/**
	 * Creates a sub reader.
	 *
	 * @param subContent the sub content marker
	 * @param parent     the parent reader
	 */
	protected AtSatReader(@NotNull final ReadMarker subContent, @NotNull final AtSatReader parent)
	{
		super(subContent, parent);
	}

	@Override
	@NotNull
	public String readString() throws AcisException
	{
		try
		{
			final String word = getNextWord();
			// The @ marker is optional, so a bare length such as "5" is read the same way as "@5".
			final String lenString = word.charAt(0) == STRING_PREFIX ? word.substring(1) : word;
			// This should read len characters
			return getNextChars(Integer.parseInt(lenString));
		}
		catch (final NumberFormatException e)
		{
			throw new SatFormatException("String length broken!", e);
		}
	}

	@Override
	@NotNull
	protected BasicSatReader createSubTypeReader(@NotNull final ReadMarker readContent)
	{
		// Overridden so nested sub type readers keep accepting @ prefixed lengths.
		return new AtSatReader(readContent, this);
	}
}
