/*
 * Reads and writes edgeProps fill colour as a Colour through AbstractEnumCodeTag, under the code
 * given to the constructor.
 */
package de.torrino.ac.database;

final class EdgeIntersectionColorProperty extends AbstractEnumCodeTag
{
	EdgeIntersectionColorProperty(final int code)
	{
		super(code);
	}

	@Override
	public void setValue(final VisualStyle target, final Colour value)
	{
		target.edgeProps.setFillColor(value);
	}

	@Override
	public Colour getValue(final VisualStyle source)
	{
		return source.edgeProps.getFillColor();
	}
}
