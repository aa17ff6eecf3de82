/*
 * Applies a resolved text style to the header rows of table style overrides; a handle to anything
 * other than a TextStyle is logged as a warning and skipped.
 */
package unnamed;

import de.torrino.ac.database.CellRowKind;
import de.torrino.ac.database.TextStyle;
import de.torrino.util.debug.Debug;

final class HeaderStyleCallback implements ObjectResolver
{
	final TableStyleOverrides target;

	HeaderStyleCallback(TableStyleOverrides target)
	{
		this.target = target;
	}

	@Override
	public void resolve( de.torrino.ac.database.Handle handle )
	{
		final TextStyle style = handle.getObject(TextStyle.class);
		if (style == null)
		{
			Debug.warn("Not a STYLE:%0!", handle.getObject());
			return;
		}
		target.setTextStyle( CellRowKind.Header, style );
	}
}
