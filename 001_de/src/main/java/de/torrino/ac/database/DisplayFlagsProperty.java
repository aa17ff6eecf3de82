/*
 * Converts between a stored int and otherProps fill pattern under the constructor's code.
 */
package de.torrino.ac.database;

final class DisplayFlagsProperty extends IntValueHandler
{
	DisplayFlagsProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setValue(final VisualStyle target, final int value)
	{
		// The raw int becomes a pattern through ViewComponent.fromCode.
		target.otherProps.setFillPattern(unnamed.ViewComponent.fromCode(value));
	}

	@Override
	protected int getValue(final VisualStyle source)
	{
		// Saving writes the pattern's bit set back as an int.
		return source.otherProps.getFillPattern().getBits().toInt();
	}

}
