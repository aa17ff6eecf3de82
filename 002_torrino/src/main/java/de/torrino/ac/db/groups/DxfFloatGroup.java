/*
 * Stores a double under a code whose group type must be float, writes it with the writer's float
 * method, and hands it out boxed through getContent or raw through getValue and doubleValue.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

public final class DxfFloatGroup extends DxfGroup
{
	private final double value;


	/**
	 * Creates a float group with a specific code.
	 *
	 * @param code  code of the group
	 * @param value float
	 */
	public DxfFloatGroup(final short code, final double value)
	{
		super(code);
		this.value = value;
		// Any code whose type is not float ends construction here with AcRuntimeException.
		if (getType().getGroupType() != DxfGroupConstants.GROUP_TYPE_FLOAT) {
			throw new AcRuntimeException("err!GroupCode", code, "FLOAT");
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
		writer.writeFloat(getCode(), value);
	}


	public double getValue()
	{
		return value;
	}


	@Override
	public double doubleValue()
	{
		return value;
	}


	@Override
	@NotNull
	public DxfGroup getRecodedGroup(final short newCode)
			throws AcException
	{
		// Recoding keeps the value but runs the same check, so a target code of another type
		// throws.
		return newCode == getCode() ? this : new DxfFloatGroup(newCode, value);
	}


	@Override
	@NotNull
	public List<DxfGroup> flatten()
	{
		return Types.asList(new DxfGroup[] { this });
	}
}
