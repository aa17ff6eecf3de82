/*
 * Passes a short straight to and from edgeProps attachment, under the code the constructor hands
 * to ShortValueHandler.
 */
package de.torrino.ac.database;

final class EdgeNumIsoLinesProperty extends ShortValueHandler
{
	EdgeNumIsoLinesProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setValue(final VisualStyle target, final short value)
	{
		target.edgeProps.setAttachment(value);
	}

	@Override
	protected short getValue(final VisualStyle source)
	{
		return source.edgeProps.getAttachment();
	}
}
