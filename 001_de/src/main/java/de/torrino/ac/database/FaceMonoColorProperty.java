/*
 * Binds faceProps colour override to a DualCodeTag, which the constructor builds with a primary
 * code and an alternate code.
 */
package de.torrino.ac.database;

final class FaceMonoColorProperty extends DualCodeTag
{
	FaceMonoColorProperty(final int code, final int altCode)
	{
		super(code, altCode);
	}

	@Override
	public void setValue(final VisualStyle target, final Colour value)
	{
		target.faceProps.setColorOverride(value);
	}

	@Override
	public Colour getValue(final VisualStyle source)
	{
		return source.faceProps.getColorOverride();
	}
}
