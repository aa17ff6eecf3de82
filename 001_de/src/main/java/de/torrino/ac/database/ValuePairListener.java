package de.torrino.ac.database;

/**
 * Helper class to set the handle of a dimension record when a
 * value pair was read
 */
class ValuePairListener implements ObjectCopier
{
	final MLeaderStyle owner;

	ValuePairListener(final MLeaderStyle owner)
	{
		this.owner = owner;
	}

	@Override
	public void copyTo(final Handle oldValue, final Handle newValue)
	{
		// The old value is ignored, and the owner takes the new handle even when it is null.
		this.owner.blockRecord = newValue;
	}
}
