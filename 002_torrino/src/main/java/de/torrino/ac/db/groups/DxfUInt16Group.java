/*
 * Reuses the signed 16-bit storage but treats the bits as unsigned: writing goes through
 * writeUInt16, the string form prints the value from Primitives.unsigned, and recoding carries
 * that int into the target group class.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;

public final class DxfUInt16Group extends DxfInt16Group
{
	/**
	 * Creates a unsigned 16 bit group with a specific code.
	 *
	 * @param code  code of the group
	 * @param value int with value
	 */
	public DxfUInt16Group(final short code, final short value)
	{
		super(code, value);
	}


	@Override
	public void write(@NotNull final DxfWriter writer)
			throws AcException
	{
		writer.writeUInt16(getCode(), getValue());
	}


	@Override
	@NotNull
	public DxfGroup getRecodedGroup(final short newCode)
			throws AcException
	{
		if (newCode == getCode()) {
			return this;
		}
		// Taken once so that every branch below converts from the same int.
		final int unsignedValue = Primitives.unsigned(getValue());
		switch (DxfGroup.type(newCode).getGroupType()){
			case DxfGroupConstants.GROUP_TYPE_INT32:
				return new DxfInt32Group(newCode, unsignedValue);
			case DxfGroupConstants.GROUP_TYPE_INT64:
				return new DxfInt64Group(newCode, unsignedValue);
			case DxfGroupConstants.GROUP_TYPE_BOOLEAN:
				return new DxfBooleanGroup(newCode, unsignedValue != 0);
			case DxfGroupConstants.GROUP_TYPE_INT8:
				return new DxfInt8Group(newCode, (short)unsignedValue);
			case DxfGroupConstants.GROUP_TYPE_INT16:
			default:
				// The cast keeps the low 16 bits, e.g. an int of 65535 becomes short -1, and the
				// result stays an unsigned group.
				return new DxfUInt16Group(newCode, (short)unsignedValue);
		}
	}


	@Override
	@NotNull
	public String getContentAsString()
	{
		return Integer.toString(Primitives.unsigned(getValue()));
	}
}
