/*
 * Reads and writes edgeProps line colour as a Colour through AbstractEnumCodeTag, under the code
 * given to the constructor.
 */
package de.torrino.ac.database;

final class EdgeObscuredColorProperty extends AbstractEnumCodeTag
{
	EdgeObscuredColorProperty(final int code)
	{
		super(code);
	}

	@Override
	public void setValue(final VisualStyle target, final Colour value)
	{
		target.edgeProps.setLineColor(value);
	}

	@Override
	public Colour getValue(final VisualStyle source)
	{
		return source.edgeProps.getLineColor();
	}
}
