package de.torrino.acis;

import de.torrino.annotation.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves sub primitive indexes to the sub primitives registered so far,
 * in the order of their registration.
 */
public class BasicSubPrimitiveResolver implements AcisSubPrimitiveResolver
{
	@NotNull
	private final List<AcisTaggedObject> subEntityList;

	/**
	 * Creates an empty sub entity resolver.
	 */
	public BasicSubPrimitiveResolver()
	{
		subEntityList = new ArrayList<>();
	}

	@NotNull
	@Override
	public <T extends AcisTaggedObject> T getSubPrimitive(final int subEntityIndex, @NotNull final Class<T> subEntityClass)
		throws AcisException
	{
		try
		{
			// An index is a position in registration order. It must match the order in which the
			// writer's register handed out indexes.
			return subEntityClass.cast(subEntityList.get(subEntityIndex));
		}
		catch (final IndexOutOfBoundsException e)
		{
			throw new SatFormatException("No sub entity at index " + subEntityIndex, e);
		}
		catch (final ClassCastException e)
		{
			// An entry of the wrong type is reported as a format error, not as a
			// ClassCastException.
			throw new SatFormatException("Sub entity is not of class " + subEntityClass.getCanonicalName(), e);
		}
	}

	@Override
	public void registerNextSubPrimitive(@NotNull final AcisTaggedObject subPrimitive)
	{
		subEntityList.add(subPrimitive);
	}

}
