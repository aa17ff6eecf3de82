package de.torrino.ac.database;

import unnamed.ObjectResolver;

/**
 * Helper class to set the transform of a dimension record when a
 * handle was resolved
 */
class StyleLeaderLineTypeResolver implements ObjectResolver
{
	final MLeaderStyle owner;

	/**
	 * Sets the leader line type of the given style once its handle resolves.
	 */
	StyleLeaderLineTypeResolver(final MLeaderStyle owner)
	{
		this.owner = owner;
	}

	@Override
	public void resolve(final Handle reference)
	{
		// The transform is assigned only when the handle resolves to a LinetypeTableRecord, so any
		// earlier value is kept otherwise.
		final LinetypeTableRecord temp = reference.getObject(LinetypeTableRecord.class);
		if (temp != null) {
			this.owner.leaderLineType = temp;
		}
	}
}
