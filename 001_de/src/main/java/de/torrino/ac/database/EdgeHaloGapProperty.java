package de.torrino.ac.database;

/**
 * Short tag bound to edgeProps' ShortD through setCode and getCode.
 */
final class EdgeHaloGapProperty extends ShortTag
{
	/**
	 * The code is passed to ShortTag, and this class only maps the value onto edgeProps.
	 */
	EdgeHaloGapProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setCode(final VisualStyle target, final short value)
	{
		target.edgeProps.setAngleType(value);
	}

	/**
	 * The edge halo gap is stored as a single byte in DWG.
	 */
	@Override
	public void loadValue(final VisualStyle target, final RegionReader valueSource)
	{
		// This replaces the inherited load and takes the short from readGroupCode before storing
		// it through setCode.
		setCode(target, valueSource.readGroupCode());
	}

	@Override
	protected short getCode(final VisualStyle source)
	{
		// Written back as the short that setAngleType stored, so a load followed by a save keeps
		// the value.
		return source.edgeProps.getAngleType();
	}

}
