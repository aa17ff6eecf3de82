/*
 * Binds faceProps fill colour to a DualCodeTag, which the constructor builds with a primary code
 * and an alternate code.
 */
package de.torrino.ac.database;

final class FaceColorProperty extends DualCodeTag
{
	FaceColorProperty(final int code, final int altCode)
	{
		super(code, altCode);
	}

	@Override
	public void setValue(final VisualStyle target, final Colour value)
	{
		target.faceProps.setFillColor(value);
	}

	@Override
	public Colour getValue(final VisualStyle source)
	{
		return source.faceProps.getFillColor();
	}
}
