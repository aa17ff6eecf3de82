package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Function;

/**
 * A file reader for ASCII SAT format files.
 */
class BasicSatReader implements AcisReader
{
	/** Marks a record as sequence number enabled by a dash prefix. */
	public static final char SEQUENCE_PREFIX = '-';

	/** A resolver to resolve indexes to the corresponding entities for reading. */
	protected final AcisEntityResolver resolver;
	/** The version number of the acis file.*/
	protected final int version;
	/** A resolver to resolve sub-entity indices to the corresponding entities for reading. */
	private final AcisSubPrimitiveResolver subPrimitiveResolver;
	/** The rest of the file to be read */
	private final ReadMarker marker;
	/** Determines, if this is the reader for a sub type record or not */
	private final boolean subTypeReader;
	/** The first keyword in subtype mode */
	private String firstKeyword;


	/**
	 * Create a file reader with given content and version.
	 *
	 * @param resolver     A resolver to resolve indexes to the corresponding entities
	 * @param version      acis version number
	 * @param readContent  the content of the file, or of a sub block
	 */
	public BasicSatReader(@NotNull final AcisEntityResolver resolver, final int version, @NotNull final ReadMarker readContent)
	{
		this.resolver = resolver;
		this.version = version;
		this.marker = readContent;
		this.subPrimitiveResolver = new BasicSubPrimitiveResolver();
		this.subTypeReader = false;
	}

	/**
	 * Creates a sub reader
	 * @param subContent the sub {@link ReadMarker}
	 * @param parent the parent reader
	 */
	protected BasicSatReader(@NotNull final ReadMarker subContent, @NotNull final BasicSatReader parent)
	{
		// Sub readers share the entity resolver and the sub primitive list with their parent. Sub
		// primitives registered inside nested blocks therefore get indexes in the same sequence as
		// top-level ones.
		this.resolver = parent.resolver;
		this.version = parent.version;
		this.marker = subContent;
		this.subPrimitiveResolver = parent.subPrimitiveResolver;
		this.subTypeReader = true;
	}

	@Override
	public boolean isBinaryFormat()
	{
		return false;
	}

	/**
	 * Returns the next token, throwing an exception if there is no more token.
	 *
	 * @return the next token, never {@code null}
	 * @throws SatPrematureEndException when the marker returns {@code null}
	 */
	@NotNull
	protected String getNextWord() throws SatPrematureEndException
	{
		final String word = marker.getNextWord();
		if (word == null)
		{
			throw new SatPrematureEndException();
		}
		return word;
	}

	/**
	 * Returns the next <code>length</code> characters, throwing an exception if there is no more token.
	 *
	 * @return the next token, never {@code null}
	 * @throws SatPrematureEndException when the marker returns {@code null}
	 */
	@NotNull
	protected String getNextChars(final int length) throws SatPrematureEndException
	{
		final String chars = marker.getNextChars(length);
		if (chars == null)
		{
			throw new SatPrematureEndException();
		}
		return chars;
	}

	@Override
	public int readOptionalSequenceNumber(final int defaultValue) throws AcisException
	{
		// The check only peeks, so a record without a dash leaves the marker untouched. At the end
		// of content, peekNextChar returns 0, which never matches.
		if (marker.peekNextChar() == SEQUENCE_PREFIX)
		{
			try
			{
				// The word keeps its dash, so "-12" parses to -12 and is negated to 12.
				return -Integer.parseInt(getNextWord());
			}
			catch (final NumberFormatException e)
			{
				throw new SatFormatException("Broken SAT sequence number", e);
			}
		}
		return defaultValue;
	}

	@Override
	public int readInt() throws AcisException
	{
		try
		{
			return Integer.parseInt(getNextWord());
		}
		catch (final NumberFormatException e)
		{
			throw new SatFormatException("Broken integer number!", e);
		}
	}

	@Override
	public long readInt64() throws AcisException
	{
		try
		{
			return Long.parseLong(getNextWord());
		}
		catch (final NumberFormatException e)
		{
			throw new SatFormatException("Broken 64bit integer number!", e);
		}
	}

	@Override
	public int readRawInt() throws AcisException
	{
		return readInt();
	}

	@Override
	public int readIndex() throws AcisException
	{
		try
		{
			return Integer.parseInt(getNextWord());
		}
		catch (final NumberFormatException e)
		{
			throw new SatFormatException("Broken index number!", e);
		}
	}

	@Override
	public double readDouble() throws AcisException
	{
		final String word = getNextWord();
		try
		{
			return Double.parseDouble(word);
		}
		catch (final NumberFormatException e)
		{
			throw new SatFormatException("Broken double value!", e);
		}
	}

	/** Reads a vector */
	@Override
	@NotNull
	public IVector3D readVector() throws AcisException
	{
		return new ImmutableVector3D(readDouble(), readDouble(), readDouble());
	}

	/** Reads a position */
	@Override
	@NotNull
	public IPoint3D readPosition() throws AcisException
	{
		return new ImmutablePoint3D(readDouble(), readDouble(), readDouble());
	}

	@Override
	@NotNull
	public String readString() throws AcisException
	{
		try
		{
			// The length comes first so the string itself may contain whitespace. A negative
			// length, or one running past the content, becomes a premature end.
			return getNextChars(Integer.parseInt(getNextWord()));
		}
		catch (final NumberFormatException e)
		{
			throw new SatFormatException("String length broken!", e);
		}
	}


	@Override
	@NotNull
	public <E extends Enum<E>> E readEnum(final @NotNull Class<E> enumType, @NotNull final Function<String, E> nameMapper, @NotNull final Function<Integer, E> ordinalMapper) throws AcisException
	{
		final String word = getNextWord();
		// A null from nameMapper means the word is no known name, and it is then tried as an
		// ordinal.
		final E value = nameMapper.apply(word);
		if (value != null)
		{
			return value;
		}

		// Try to read the ordinal
		try
		{
			// A negative or too large ordinal fails here and is reported as an unexpected enum
			// value.
			return enumType.getEnumConstants()[Integer.parseInt(word)];
		}
		catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
		{
			throw new SatFormatException("Unexpected enum value '" + word + "'!");
		}
	}

	@Override
	public boolean readBool(@NotNull final AcisBooleanEnum booleanEnum) throws AcisException
	{
		final String word = getNextWord();
		switch (word)
		{
		// "0" and "1" are the numeric forms written for old file versions. Anything else must be
		// one of the enum's tags.
		case "0":
			return false;
		case "1":
			return true;
		default:
			return booleanEnum.getValue(word);
		}
	}

	@Override
	public String readKeyword() throws AcisException
	{
		// This reads through the marker directly, so the end of content returns null instead of
		// throwing. The "End-of-ACIS-data" word also yields null.
		final String word = marker.getNextWord();
		if (subTypeReader && firstKeyword == null)
		{
			// Only the first keyword of a sub type reader is kept. endSubTypeRead names it when
			// reporting surplus data.
			firstKeyword = word;
		}
		return "End-of-ACIS-data".equals(word) ? null : word;
	}

	@Override
	public String readRest()
	{
		return marker.getAllUntilEOR();
	}

	@Override
	public void readEndOfRecord() throws AcisException
	{
		final String word = getNextWord();
		// The record end must be the single token "#". A word like "#x" is rejected.
		if (word.length() != 1 || word.charAt(0) != '#')
		{
			throw new AcisReportingException(AcisReportingException.ProblemType.UnexpectedLowLevelItem, EOR_MARKER_STRING, word);
		}
	}

	@Override
	public int getFileFormatVersion()
	{
		return this.version;
	}

	/**
	 * Returns a entity object for the given index.
	 * The implementers of this interface will call this method
	 * while parsing an ACIS File.<p>
	 * <em>Note: This method may return forward references.</em>
	 *
	 * @param entityIndex the entity index used in the ACIS file
	 * @return the corresponding ACIS entity for the given index or <code>null</code>,
	 * iff the index is <code>-1</code>
	 */
	@Nullable
	@Override
	public AcisEntity getEntity(final int entityIndex)
	{
		return resolver.getEntity(entityIndex);
	}


	@Override
	public void registerEntityBinder(final int index, @NotNull final AcisEntityBinder subEntity) throws AcisException
	{
		this.resolver.registerEntityBinder(index, subEntity);
	}

	/**
	 * Returns an AcisReader for the sub type definition.
	 * The reader is a new reader just buffering the sub type definition.
	 *
	 * @return a reader for the sub type data
	 * @throws AcisException if the next markers do not start a sub type definition
	 */
	@NotNull
	@Override
	public AcisReader getSubTypeReader() throws AcisException
	{
		return createSubTypeReader(marker.getSubContentMarker());
	}

	/**
	 * Checks that all data of the sub type was read.
	 * To be called at the end of a sub type read.
	 *
	 * @throws AcisException if this is no sub type reader or the end marker was not reached
	 */
	@Override
	public void endSubTypeRead() throws AcisException
	{
		if (!this.subTypeReader)
		{
			throw new AcisException("endSubTypeRead() called for a non-subtype reader!");
		}
		// Any remaining word means the sub type data was not fully consumed.
		marker.skipWhiteSpace();
		final String item = marker.getNextWord();
		if (item != null)
		{
			throw new AcisReportingException(AcisReportingException.ProblemType.SurplusSubPrimitiveData, Types.notNull(this.firstKeyword), item);
		}
	}

	/**
	 * Returns the sub entity for the given index.
	 *
	 * @param subEntityIndex the sub entity index
	 * @param subEntityClass the class of the sub entity expected to be returned
	 * @return the corresponding ACIS sub entity for the given index
	 * @throws de.torrino.acis.AcisException if there is no sub entity with this index
	 */
	@NotNull
	@Override
	public <T extends AcisTaggedObject> T getSubPrimitive(final int subEntityIndex, @NotNull final Class<T> subEntityClass)
		throws AcisException
	{
		return subPrimitiveResolver.getSubPrimitive(subEntityIndex, subEntityClass);
	}

	/**
	 * Register the next read sub entity within this file.
	 *
	 * @param subPrimitive the sub entity
	 */
	@Override
	public void registerNextSubPrimitive(@NotNull final AcisTaggedObject subPrimitive)
	{
		subPrimitiveResolver.registerNextSubPrimitive(subPrimitive);
	}

	@NotNull
	protected BasicSatReader createSubTypeReader(@NotNull final ReadMarker readContent)
	{
		return new BasicSatReader(readContent, this);
	}

	@Override
	public String toString()
	{
		return marker.toString();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Stream helpers
	//


	/**
	 * Checks, whether the given stream starts with 4 integer numbers, the first in range [100..29999].
	 *
	 * @param is the input stream to read from
	 * @return true for a standard standard acis text format
	 * @throws IOException if a reading error occurs
	 */
	public static boolean startsStandardAcisTextFormat(@NotNull final InputStream is) throws IOException
	{
		// Evaluation stops at the first failing check, so the stream may be consumed only partly.
		// The first number must lie in [100..29999], and the other three may be any non-negative
		// int.
		return
			checkInt(is, 100, 29999) &&
				checkInt(is) &&
				checkInt(is) &&
				checkInt(is);
	}

	/**
	 * Checks whether the next stream part is an unsigned integer followed by a white space character.
	 * @param is the stream to read from
	 * @return true iff the stream starts with an integer divided by whitespace.
	 * @throws IOException if a stream reading error occurs
	 */
	private static boolean checkInt(@NotNull final InputStream is) throws IOException
	{
		return checkInt(is, 0, Integer.MAX_VALUE);
	}

	/**
	 * Checks whether the next stream part is an integer within the given range followed by a white space character.
	 * @param is the stream to read from
	 * @return true iff the stream starts with an integer within the given range divided by whitespace.
	 * @throws IOException if a stream reading error occurs
	 */
	private static boolean checkInt(@NotNull final InputStream is, final int min, final int max) throws IOException
	{
		// Caps the digit count, e.g. ceil(log10(29999)) = 5 digits, and
		// ceil(log10(Integer.MAX_VALUE)) = 10.
		final int maxLength = (int) Math.ceil(Math.log10(max));
		final StringBuilder sb = new StringBuilder(maxLength);
		int ch;
		while ((ch = is.read()) >= 0)
		{
			final char c = (char) ch;
			if (Character.isWhitespace(c))
			{
				try
				{
					// An empty builder, from leading whitespace, or a sign or other non-digit
					// fails parsing and yields false.
					final int value = Integer.parseInt(sb.toString());
					return value >= min && value <= max;
				}
				catch (final NumberFormatException e)
				{
					return false;
				}
			}
			// Reading a character beyond the allowed digits rejects the number before any
			// whitespace is seen.
			if (sb.length() == maxLength)
			{
				return false;
			}
			sb.append(c);
		}
		// no whitespace ever found
		return false;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	// The string word tokenizer for the reader
	//


	/**
	 * A whitespace separated word tokenizer on the read content.
	 */
	static class ReadMarker
	{

		public static final String SUBTYPE_START = "{";
		public static final String SUBTYPE_END = "}";

		private final int length;
		private final String content;
		private int pos;


		ReadMarker(@NotNull final String content)
		{
			this.content = content;
			this.length = content.length();
			this.pos = 0;
			// From here on, pos always rests on a non-whitespace character or at the end. This is
			// why getNextWord never returns an empty word.
			skipWhiteSpace();
		}

		private void skipWhiteSpace()
		{
			while (pos < length && Character.isWhitespace(content.charAt(pos)))
			{
				pos++;
			}
		}

		@Nullable
		String getNextWord()
		{
			if (pos < length)
			{
				final int start = pos++;
				while (pos < length && !Character.isWhitespace(content.charAt(pos)))
				{
					pos++;
				}
				final String word = content.substring(start, pos);
				skipWhiteSpace();
				return word;
			}
			return null;
		}

		@Nullable
		String getNextChars(final int length)
		{
			// A negative length or one past the end returns null, which callers turn into a
			// premature end exception.
			if (length < 0 || pos + length > this.length)
			{
				return null;
			}
			final String word = content.substring(pos, pos + length);
			pos += length;
			// The whitespace after the characters is skipped, so the next token starts directly.
			skipWhiteSpace();
			return word;
		}

		@Nullable
		String getAllUntilEOR()
		{
			// At an immediate end of record marker, an empty string is returned and pos stays on
			// the '#'.
			if (content.charAt(pos) == '#')
			{
				// Special case eor marked immediately
				return "";
			}
			final int start = pos;
			while (true)
			{
				final String word = getNextWord();
				if (word == null)
				{
					return null;
				}
				if (EOR_MARKER_STRING.equals(word))
				{
					break;
				}
			}
			// Steps back onto the '#' so that a following readEndOfRecord still finds the marker.
			while (content.charAt(--pos) != '#')
			{
				// move back to the end of record marker
			}
			// pos - 1 drops the single separator before '#', e.g. "a b #" gives "a b".
			return content.substring(start, pos - 1);
		}

		char peekNextChar()
		{
			return pos < this.length ? content.charAt(pos) : 0;
		}

		/** Returns the next sub content, fails if there is none. */
		@NotNull
		ReadMarker getSubContentMarker() throws AcisException
		{
			// The sub content must start with a "{" word. Anything else, including the end of
			// content, is reported.
			final String word = this.getNextWord();
			if (!SUBTYPE_START.equals(word))
			{
				throw new AcisReportingException(AcisReportingException.ProblemType.UnexpectedLowLevelItem, SUBTYPE_START, word);
			}
			final int start = pos;
			int end = start;
			int searchLevel = 1;
			while (searchLevel > 0)
			{
				// end is taken before each word is read, so after the matching "}" it points at
				// that brace, and the brace is excluded from the sub content.
				end = pos;
				final String w = this.getNextWord();
				if (w == null)
				{
					throw new SatPrematureEndException();
				}
				if (SUBTYPE_END.equals(w))
				{
					// Nested braces raise and lower the depth, and their content stays inside the
					// returned block.
					searchLevel--;
				}
				else if (SUBTYPE_START.equals(w))
				{
					searchLevel++;
				}
				else if (EOR_MARKER_STRING.equals(w))
				{
					// An end of record marker inside braces means the sub type was never closed
					// within its record.
					throw new AcisReportingException(AcisReportingException.ProblemType.UnexpectedLowLevelItem, EOR_MARKER_STRING, w);
				}
			}
			return new ReadMarker(content.substring(start, end));
		}

		@Override
		public String toString()
		{
			return content.substring(pos);
		}
	}

}
