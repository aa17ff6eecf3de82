/*
 * Converts between an int and edgeProps line joins under the constructor's code.
 */
package de.torrino.ac.database;

import unnamed.EdgeProperty;

final class EdgeModifierFlagsProperty extends IntValueHandler
{
	EdgeModifierFlagsProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setValue(final VisualStyle target, final int value)
	{
		// EdgeProperty.fromCode turns the raw int into a joins value, and saving writes that
		// value's bit set back as an int.
		target.edgeProps.setLineJoins(EdgeProperty.fromCode(value));
	}

	@Override
	protected int getValue(final VisualStyle source)
	{
		return source.edgeProps.getLineJoins().getBits().toInt();
	}

}
