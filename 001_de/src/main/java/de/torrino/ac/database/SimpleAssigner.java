package de.torrino.ac.database;

import unnamed.ObjectResolver;

/**
 * Helper class to set the handle of a dimension record when a
 * handle was resolved
 */
class SimpleAssigner implements ObjectResolver
{
	final MLeaderStyle owner;

	SimpleAssigner(final MLeaderStyle owner)
	{
		this.owner = owner;
	}

	@Override
	public void resolve(final Handle reference)
	{
		// The reference is stored without resolving it to an object.
		this.owner.blockRecord = reference;
	}
}
