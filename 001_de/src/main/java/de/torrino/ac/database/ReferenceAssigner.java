package de.torrino.ac.database;

import unnamed.ObjectResolver;

/**
 * Helper class to set the text style of a dimension record when a
 * handle was resolved
 */
class ReferenceAssigner implements ObjectResolver
{
	final MLeaderStyle owner;

	ReferenceAssigner(final MLeaderStyle owner)
	{
		this.owner = owner;
	}

	@Override
	public void resolve(final Handle reference)
	{
		// The text style is assigned only when the handle resolves to a TextStyle, so any earlier
		// value is kept otherwise.
		final TextStyle temp = reference.getObject(TextStyle.class);
		if (temp != null) {
			this.owner.textStyle = temp;
		}
	}
}
