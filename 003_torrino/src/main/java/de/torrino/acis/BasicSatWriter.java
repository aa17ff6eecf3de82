package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A writer for text format of ACIS files.
 * This interface should be used by {@code AcisObject}s to store themselves.
 */
class BasicSatWriter implements SatWriter
{
	/** The blank character used to separate tokens */
	protected static final char BLANK = ' ';

	/** The file format version number of the ACIS file to create. */
	protected final int version;
	/**
	 * When true, every record may start with a dash-prefixed sequence number, e.g. "-12 ".
	 */
	private final boolean writeSequenceNumbers;
	/** The content that was writen since the creation of the writer */
	@NotNull
	protected final StringBuilder content;
	/** Stores all registered entities */
	@NotNull
	private final AcisSubPrimitiveRegister subEntityRegister;


	/**
	 * Creates an writer writing sat files.
	 */
	public BasicSatWriter(final int version)
	{
		this(version, false);
	}

	/**
	 * Creates a writer to write .sat files.
	 * @param version acis version number of the target file
	 * @param writeSequenceNumbers true, iff sequence numbers should be written
	 */

	public BasicSatWriter(int version, boolean writeSequenceNumbers)
	{
		this.content = new StringBuilder();
		this.version = version;
		this.writeSequenceNumbers = writeSequenceNumbers;
		this.subEntityRegister = new BasicSubPrimitiveRegister();
	}

	/**
	 * Clones the writer. Important: This version does not clone the StringBuilder content.
	 */
	protected BasicSatWriter(@NotNull final BasicSatWriter other)
	{
		this.content = new StringBuilder();
		this.version = other.version;
		this.writeSequenceNumbers = other.writeSequenceNumbers;
		// The sub primitive register is shared, so references written by the copy use the same
		// indexes as the original.
		this.subEntityRegister = other.subEntityRegister;
	}

	@Override
	public boolean isBinaryFormat()
	{
		return false;
	}

	/**
	 * Returns the accumulated content of the writer.
	 *
	 * @return the file content above or empty string, iff nothing is written
	 */
	@Override
	@NotNull
	public String getContent()
	{
		return this.content.toString();
	}

	@Override
	public void writeOptionalSequenceNumber(final int number)
	{
		if (writeSequenceNumbers)
		{
			this.content.append("-").append(number).append(BLANK);
		}
	}

	@Override
	public void writeInt(final int number)
	{
		// Every token is followed by a single blank. Readers split on whitespace and rely on this
		// separator.
		this.content.append(number).append(BLANK);
	}

	@Override
	public void writeInt64(final long number)
	{
		this.content.append(number).append(BLANK);
	}

	@Override
	public void writeRawInt(final int number)
	{
		this.writeInt(number);
	}

	@Override
	public void writeIndex(final AcisEntity entity)
	{
		if (entity != null)
		{
			this.content.append(entity.getIndex());
		}
		else
		{
			// A missing entity is written as index -1.
			this.content.append("-1");
		}
		this.content.append(BLANK);
	}

	@Override
	public void writeDouble(final double d)
	{
		final long longValue = (long) d;
		// Integral values are written without a fraction, e.g. 3.0 becomes "3". 2.5 is written in
		// Java's double notation.
		if (longValue == d)
		{
			this.content.append(longValue).append(BLANK);
		}
		else
		{
			this.content.append(d).append(BLANK);
		}
	}

	@Override
	public void writeVector(@NotNull final IVector3D vector)
	{
		this.writeDouble(vector.getX());
		this.writeDouble(vector.getY());
		this.writeDouble(vector.getZ());
	}

	@Override
	public void writePosition(@NotNull final IPoint3D position)
	{
		this.writeDouble(position.getX());
		this.writeDouble(position.getY());
		this.writeDouble(position.getZ());
	}

	@Override
	public void writeString(@NotNull final String string)
	{
		// The length counts Java chars, e.g. "abc" becomes "3 abc ".
		this.writeInt(string.length());
		this.writeKeyword(string);
	}

	@Override
	public <E extends Enum<E>> void writeEnum(@NotNull final E enumeratedValue, @NotNull final BiFunction<E, Integer, String> representer, @NotNull final Function<E, Integer> ordinalFunction)
	{
		// Files above LOGIO_VERSION use keywords for enums and booleans. Older ones use numbers,
		// ordinals for enums and 0 or 1 for booleans, and readEnum and readBool accept both forms.
		if (version > AcisObject.LOGIO_VERSION)
		{
			this.writeKeyword(representer.apply(enumeratedValue, getFileFormatVersion()));
		}
		else
		{
			writeInt(ordinalFunction.apply(enumeratedValue));
		}
	}

	@Override
	public void writeBool(@NotNull final AcisBooleanEnum booleanEnum, final boolean value)
	{
		if (version > AcisObject.LOGIO_VERSION)
		{
			writeKeyword(booleanEnum.getTag(value));
		}
		else
		{
			writeInt(value ? 1 : 0);
		}
	}

	@Override
	public void writeKeyword(@NotNull final String keyword)
	{
		this.content.append(keyword).append(BLANK);
	}

	@Override
	public void writeEndOfRecord()
	{
		// No blank is added before '#' because every previous token already ends with one.
		this.content.append('#');
		writeLineFeed();
	}

	@Override
	public void writeLineFeed()
	{
		this.content.append('\n');
	}

	@Override
	public void startSubTypeDefinition()
	{
		// The braces are separate blank-delimited words, which is how getSubContentMarker finds
		// them.
		this.content.append('{').append(BLANK);
	}

	@Override
	public void endSubTypeDefinition()
	{
		this.content.append('}').append(BLANK);
	}

	@Override
	public int getFileFormatVersion()
	{
		return version;
	}

	@Override
	public int registerSubPrimitive(@NotNull AcisTaggedObject object)
	{
		return subEntityRegister.registerSubPrimitive(object);
	}

}
