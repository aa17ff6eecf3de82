/*
 * Resolver registered by MLineCodec that looks up the handle as an MlineStyle and attaches it to
 * the Mline.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.MlineStyle;
import de.torrino.ac.database.Mline;

class MLineStyleResolver implements ObjectResolver
{
	final Mline group;
	final MLineCodec codec;

	MLineStyleResolver(MLineCodec codec, Mline group)
	{
		this.codec = codec;
		this.group = group;
	}

	@Override
	public void resolve(Handle handle)
	{
		MlineStyle mLineStyle = handle.getObject(MlineStyle.class);
		// Unlike the warning resolvers, a missing style aborts with an AcRuntimeException that
		// carries the handle's description.
		if (mLineStyle == null) {
			throw new AcRuntimeException("Not a MLINESTYLE: " + handle.describe());
		}
		group.setStyle(mLineStyle);
	}
}
