/*
 * Stores a signed 16-bit value under a code whose group type is boolean, 8-bit or 16-bit integer,
 * and writes it with writeInt16. Recoding moves the value into the group class that matches the
 * target code's type, widening it for 32 and 64 bits and reducing it to a flag for boolean.
 * DxfUInt16Group extends this class and overrides writing, recoding and the string form.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

public class DxfInt16Group extends DxfGroup
{
	private final short value;


	/**
	 * Creates a 16 bit signed group with a specific code.
	 *
	 * @param code  code of the group
	 * @param value int with value
	 */
	public DxfInt16Group(final short code, final short value)
	{
		super(code);
		this.value = value;
		// The three accepted types just break; any other type throws.
		switch (getType().getGroupType()) {
			case DxfGroupConstants.GROUP_TYPE_BOOLEAN:
				break;
			case DxfGroupConstants.GROUP_TYPE_INT8:
				break;
			case DxfGroupConstants.GROUP_TYPE_INT16:
				break;
			default:
				throw new AcRuntimeException("err!GroupCode", code, "INT16");
		}
	}


	@Override
	@NotNull
	public Object getContent()
	{
		return value;
	}


	@Override
	public void write(@NotNull final DxfWriter writer)
			throws AcException
	{
		writer.writeInt16(getCode(), value);
	}


	public short getValue()
	{
		return value;
	}


	@Override
	public short int16Value()
	{
		return value;
	}


	@Override
	@NotNull
	public DxfGroup getRecodedGroup(final short newCode)
			throws AcException
	{
		if (newCode == getCode()) {
			return this;
		}
		switch (DxfGroup.type(newCode).getGroupType()){
			case DxfGroupConstants.GROUP_TYPE_INT32:
				return new DxfInt32Group(newCode, value);
			case DxfGroupConstants.GROUP_TYPE_INT64:
				return new DxfInt64Group(newCode, value);
			case DxfGroupConstants.GROUP_TYPE_BOOLEAN:
				// Any nonzero value, e.g. -3, becomes true.
				return new DxfBooleanGroup(newCode, value != 0);
			case DxfGroupConstants.GROUP_TYPE_INT8:
				return new DxfInt8Group(newCode, value);
			case DxfGroupConstants.GROUP_TYPE_INT16:
			// fallthrough intended
			default:
				// Codes whose types have no case above reach this constructor and throw there.
				return new DxfInt16Group(newCode, value);
		}
	}


	@Override
	@NotNull
	public List<DxfGroup> flatten()
	{
		return Types.asList(new DxfGroup[] { this });
	}
}
