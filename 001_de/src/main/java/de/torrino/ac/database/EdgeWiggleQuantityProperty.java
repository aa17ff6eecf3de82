/*
 * Keeps edgeProps linkage as its ShadowQuality ordinal.
 */
package de.torrino.ac.database;

import unnamed.ShadowQuality;

final class EdgeWiggleQuantityProperty extends IntCodeHandler
{
	@Override
	protected void setValue(final VisualStyle target, final int value)
	{
		// Loading passes the raw int together with the current linkage to ShadowQuality.fromIndex.
		target.edgeProps.setLinkage(ShadowQuality.fromIndex(value, target.edgeProps.getLinkage()));
	}

	@Override
	protected int getValue(final VisualStyle source)
	{
		return source.edgeProps.getLinkage().ordinal();
	}
}
