/*
 * Keeps edgeProps priority as its Quality ordinal, cast to a short when saving.
 */
package de.torrino.ac.database;

import unnamed.Quality;

final class EdgeJitterQuantityProperty extends ShortValueHandler
{
	EdgeJitterQuantityProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setValue(final VisualStyle target, final short value)
	{
		// Loading passes the raw short together with the current priority to Quality.fromIndex.
		target.edgeProps.setPriority(Quality.fromIndex(value, target.edgeProps.getPriority()));
	}

	@Override
	protected short getValue(final VisualStyle source)
	{
		return (short) source.edgeProps.getPriority().ordinal();
	}
}
