/*
 * Sets a resolved text style on a content format; a handle to any other object type only logs a
 * warning.
 */
package unnamed;

import de.torrino.ac.database.TextStyle;
import de.torrino.util.debug.Debug;

final class StyleCallback implements ObjectResolver
{
	final ContentFormat dimStyles;

	StyleCallback( ContentFormat dimStyles )
	{
		this.dimStyles = dimStyles;
	}

	@Override
	public void resolve( de.torrino.ac.database.Handle handle )
	{
		final TextStyle textStyle = handle.getObject( TextStyle.class );
		if (textStyle == null)
		{
			Debug.warn( "Not a STYLE: %0", handle.getObject());
			return;
		}
		dimStyles.setStyle(textStyle);
	}
}
