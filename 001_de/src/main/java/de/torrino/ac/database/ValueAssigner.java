package de.torrino.ac.database;

import unnamed.ObjectResolver;

/**
 * Helper class to set the style handle of a dimension record when a
 * handle was resolved
 */
class ValueAssigner implements ObjectResolver
{
	final MLeaderStyle owner;

	ValueAssigner(final MLeaderStyle owner)
	{
		this.owner = owner;
	}

	@Override
	public void resolve(final Handle reference)
	{
		// The handle is stored as given, without checking what object it refers to.
		this.owner.blockContent = reference;
	}
}
