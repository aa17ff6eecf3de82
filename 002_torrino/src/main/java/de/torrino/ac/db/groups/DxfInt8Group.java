/*
 * Holds an 8-bit integer in a short field under a code typed as boolean or 8-bit integer and
 * writes it with writeInt16, so it shares the 16-bit writer call and the int16Value accessor.
 * Recoding converts the value into the group class that matches the target code's type.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

public final class DxfInt8Group extends DxfGroup
{
	private final short value;


	/**
	 * Creates a 8 bit signed group with a specific code.
	 *
	 * @param code  code of the group
	 * @param value int with value
	 */
	public DxfInt8Group(final short code, final short value)
	{
		super(code);
		this.value = value;
		// Unlike the 16-bit group, a 16-bit integer code is refused here.
		switch (getType().getGroupType()){
			case DxfGroupConstants.GROUP_TYPE_BOOLEAN:
				break;
			case DxfGroupConstants.GROUP_TYPE_INT8:
				break;
			default:
				throw new AcRuntimeException("err!GroupCode", code, "INT8");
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
		switch (DxfGroup.type(newCode).getGroupType()) {
			case DxfGroupConstants.GROUP_TYPE_INT16:
				return new DxfInt16Group(newCode, value);
			case DxfGroupConstants.GROUP_TYPE_INT32:
				return new DxfInt32Group(newCode, value);
			case DxfGroupConstants.GROUP_TYPE_INT64:
				return new DxfInt64Group(newCode, value);
			case DxfGroupConstants.GROUP_TYPE_BOOLEAN:
				// Zero gives false; any other value gives true.
				return new DxfBooleanGroup(newCode, value != 0);
			case DxfGroupConstants.GROUP_TYPE_INT8:
				// fallthrough intended
			default:
				// Types without a case, such as float or string, reach this constructor and throw
				// AcRuntimeException.
				return new DxfInt8Group(newCode, value);
		}
	}


	@Override
	@NotNull
	public List<DxfGroup> flatten()
	{
		return Types.asList(new DxfGroup[] { this });
	}
}
