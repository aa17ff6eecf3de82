/*
 * Supplies the TextHandler hooks, passing a String straight to and from edgeProps pattern file.
 */
package de.torrino.ac.database;

final class EdgeTexturePathProperty extends TextHandler
{
	@Override
	protected void setText(final VisualStyle target, final String value)
	{
		target.edgeProps.setPatternFile(value);
	}

	@Override
	protected String getText(final VisualStyle source)
	{
		return source.edgeProps.getPatternFile();
	}
}
