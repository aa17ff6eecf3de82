/*
 * Fills an Entity from a stream of groups. Each callback returns true when it consumed the group
 * and false to decline it. Code 280 sets the kind through DataType.fromCode, 284 sets the flags
 * and 91 sets the count. Every other code and value kind is declined. onEnd requires that a kind
 * has been set.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;

/**
 * A <code>GroupHandler</code> callback interface to read an {@link Entity}.
 * Only the codes <code>{91, 280, 284}</code> are accepted.
 */

class EntityReader implements GroupHandler
{
	/**
	 * The entity whose fields the callbacks overwrite.
	 */
	final Entity entity;
	
	/**
	 * Initializes the entity reader.
	 * @param entity the entity to store!
	 */
	EntityReader(Entity entity)
	{
		this.entity = entity;
	}

	@Override
	public boolean onDouble(short groupCode, double d,
                            ReadContext cxt)
	{
        return false;
    }

	@Override
	public boolean onShort(short groupCode, short s,
                           ReadContext cxt)
	{
        switch (groupCode)
        {
        case 280: // type
            // With assertions enabled, a second 280 group fails here; with them disabled, the
            // later value replaces the earlier one.
            assert (entity.kind == null);
            entity.kind = DataType.fromCode(s);
            return true;
        case 284: // flags
            entity.flags = s;
            return true;
        default:
            return false;
        }
	}

	@Override
	public boolean onInt(short groupCode, int i,
                         ReadContext cxt)
    {
        if (groupCode == 91) // count
        {
            entity.count = i;
            return true;
        }
        return false;
    }

    @Override
    public boolean onLong(short groupCode, long l,
                          ReadContext cxt)
    {
		return false;
	}

	@Override
	public boolean onString(short groupCode, String s,
                            ReadContext cxt)
	{
		return false;
	}

    @Override
    public boolean onBytes(short groupCode, byte[] buffer, ReadContext cxt)
    {
        return false;
    }

    @Override
    public boolean onEnd(ReadContext cxt)
	{
		// Throws when no 280 group arrived, so a read entity never ends up without a kind.
		if (entity.kind == null)
	        throw new AcRuntimeException("err!DsMissingType");

		return false;
	}
}
