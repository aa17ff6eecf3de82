/*
 * Binds edgeProps visibility to a BooleanTag under the constructor's code, passing the flag
 * straight to setVisible and back from isVisible.
 */
package de.torrino.ac.database;

final class EdgeHidePrecisionProperty extends BooleanTag
{
	EdgeHidePrecisionProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setFlag(final VisualStyle target, final boolean flag)
	{
		target.edgeProps.setVisible(flag);
	}

	@Override
	protected boolean getFlag(final VisualStyle source)
	{
		return source.edgeProps.isVisible();
	}
}
