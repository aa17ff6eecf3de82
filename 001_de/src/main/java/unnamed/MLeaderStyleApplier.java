/*
 * Resolver registered by MLeaderStyleCodec that passes the raw handle to the style's
 * setBlockContent without looking up the referenced object.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.MLeaderStyle;

class MLeaderStyleApplier implements ObjectResolver
{
	final MLeaderStyle style;
	final MLeaderStyleCodec codec;

	MLeaderStyleApplier(MLeaderStyleCodec codec, MLeaderStyle style)
	{
		this.codec = codec;
		this.style = style;
	}

	@Override
	public void resolve(Handle handle)
	{
		style.setBlockContent(handle);
	}
}
