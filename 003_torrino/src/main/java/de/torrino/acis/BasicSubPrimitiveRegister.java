package de.torrino.acis;

import de.torrino.annotation.NotNull;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Registers sub primitives by identity, so that a sub primitive
 * written more than once can be referred to by its index.
 */
public class BasicSubPrimitiveRegister implements AcisSubPrimitiveRegister
{
	@NotNull
	private final Map<AcisTaggedObject, Integer> register;

	/**
	 * Creates an empty sub entity register.
	 */
	public BasicSubPrimitiveRegister()
	{
		// Keys are compared by identity, so equal but distinct sub primitives get separate indexes
		// and are each written in full.
		this.register = new IdentityHashMap<>();
	}

	@Override
	public int registerSubPrimitive(@NotNull final AcisTaggedObject object)
	{
		final Integer existingIndex = register.get(object);
		if (existingIndex == null)
		{
			// The new index is the count before insertion, so indexes run 0, 1, 2 in registration
			// order.
			register.put(object, register.size());
			// Needs to be stored
			return -1;
		}
		else
		{
			// Use a reference
			return existingIndex;
		}
	}

	@NotNull
	public Map<AcisTaggedObject, Integer> getRegisteredSubEntities()
	{
		// Callers get a read-only view of the live map.
		return Collections.unmodifiableMap(register);
	}

}
