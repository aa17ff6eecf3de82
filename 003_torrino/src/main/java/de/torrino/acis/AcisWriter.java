package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A writer for the ACIS format.
 * This interface should be used by {@code AcisObject}s to store themselves.
 */
public interface AcisWriter extends AcisSubPrimitiveRegister
{
	/** writes the sequence number iff the marker is enabled */
	void writeOptionalSequenceNumber(final int number);
	/** Writes a line feed. */
	void writeLineFeed();
	/** writes an int value  */
	void writeInt(final int number);
	/** writes an int64 value  */
	void writeInt64(final long number);
	/** writes a 32-bit value to the raw buffer without any transformation */
	void writeRawInt(final int number);
	/** writes an index value  */
	void writeIndex(@Nullable final AcisEntity entity);
	/** writes a double value  */
	void writeDouble(final double number);

	/** Writes a variable number of doubles. Simply calls {@link #writeDouble(double)} 	 */
	default void writeDoubles(double... doubles) {
		// An empty argument list writes nothing.
		for(double aDouble: doubles) {
			writeDouble(aDouble);
		}
	}

	/** writes an interval */
	default void writeInterval(@NotNull final BasicAcisInterval interval)
	{
		// Delegates to the interval class so the written tokens match what its reading constructor
		// expects.
		BasicAcisInterval.writeInterval(this, interval);
	}

	/** Writes a vector */
	void writeVector(@NotNull IVector3D vector);
	/** Writes a position */
	void writePosition(@NotNull IPoint3D position);
	/** writes a string*/
	void writeString(@NotNull final String string);
	/** writes an enum, either by its representation or by its ordinal. */
	<E extends Enum<E>> void writeEnum(@NotNull final E enumeratedValue, @NotNull BiFunction<E, Integer, String> representer, @NotNull final Function<E, Integer> ordinalFunction);

	/** writes an enum that has a getRepresentation method. */
	default <E extends Enum<E> & Representable> void writeEnum(@NotNull final E enumeratedValue) {
		// Uses getRepresentation for the keyword form and the declaration ordinal for the numeric
		// form.
		writeEnum(enumeratedValue, Representable::getRepresentation, Enum::ordinal);
	}

	/** writes a boolean value */
	void writeBool(@NotNull final AcisBooleanEnum booleanEnum, final boolean value);
	/** writes a keyword */
	void writeKeyword(@NotNull final String keyword);
	/** writes an end of record marker */
	void writeEndOfRecord();

	/** starts a sub type definition, i.e. writes an opening curly brace */
	void startSubTypeDefinition();
	/** ends a sub type definition, i.e. writes a closing curly brace */
	void endSubTypeDefinition();
	/** returns the acis version number of the target file */
	int getFileFormatVersion();
	/** Returns true, iff output is in binary format */
	boolean isBinaryFormat();

	/**
	 * Writes a sub primitive, registers it if necessary.
	 * @param object the object
	 * @throws AcisException if something goes wrong
	 */
	default <T extends AcisTaggedObject & AcisSubObject> void writeSubPrimitive(@NotNull final T object) throws AcisException
	{
		// The opening brace is written before the register lookup, so both a reference and a full
		// definition end up enclosed in braces.
		startSubTypeDefinition();
		try
		{
			// The first call for an object registers it and returns a negative value, which means
			// the full data must be written now. Later calls for the same instance return its
			// index, e.g. 0 for the first object registered and 1 for the second.
			final int index = registerSubPrimitive(object);
			if (index >= 0)
			{
				writeKeyword("ref");
				writeInt(index);
			}
			else
			{
				writeKeyword(object.getTag(this.getFileFormatVersion()));
				//noinspection unchecked
				object.writeDataTo(this);
			}
		}
		finally
		{
			// Done in finally so the closing brace is still written when writing the data throws.
			endSubTypeDefinition();
		}
	}
}
