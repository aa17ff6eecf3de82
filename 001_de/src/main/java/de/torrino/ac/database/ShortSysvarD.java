package de.torrino.ac.database;

/**
 * Short tag bound to edgeProps' ShortD through setCode and getCode.
 */
final class ShortSysvarD extends ShortTag
{
	ShortSysvarD(final int code)
	{
		super(code);
	}

	@Override
	protected void setCode(final VisualStyle target, final short value)
	{
		target.edgeProps.setAngleType(value);
	}

	@Override
	protected short getCode(final VisualStyle source)
	{
		return source.edgeProps.getAngleType();
	}

}
