/*
 * Sets a resolved text style on a cell format; when the handle refers to something other than a
 * TextStyle, a warning is logged and the format is left as is.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.CellFormat;
import de.torrino.ac.database.TextStyle;
import de.torrino.util.debug.Debug;

final class StyleTableCallback implements ObjectResolver
{
	final CellFormat target;

	StyleTableCallback(CellFormat target)
	{
		this.target = target;
	}

	@Override
	public void resolve(Handle handle)
	{
		final TextStyle style = handle.getObject( TextStyle.class );
		if (style == null)
		{
			Debug.warn( "Not a STYLE: %0!", handle.getObject() );
			return;
		}
		target.setStyle(style);
	}
}
