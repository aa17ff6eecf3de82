/*
 * Maps a short to the edge props' arrow heads and back, reaching those props through
 * getEdgeProps() rather than the field.
 */
package de.torrino.ac.database;

import unnamed.Selection;

final class EdgeStyleApplicationProperty extends ShortValueHandler
{
	EdgeStyleApplicationProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setValue(final VisualStyle target, final short value)
	{
		// Selection.fromCode builds the arrow heads from the short, and saving casts their int
		// bits back to a short.
		target.getEdgeProps().setArrowHeads(Selection.fromCode(value));
	}

	@Override
	protected short getValue(final VisualStyle source)
	{
		return (short) source.getEdgeProps().getArrowHeads().getBits().toInt();
	}
}
