package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

/**
 * Group holding a boolean; valid only for codes whose type is boolean, 8-bit or 16-bit integer,
 * otherwise construction throws.
 */
public final class DxfBooleanGroup extends DxfGroup
{
	public static final short BOOLEAN_FALSE = 0;
	public static final short BOOLEAN_TRUE = 1;

	private final boolean value;


	/**
	 * Creates a boolean group with a specific code.
	 *
	 * @param code  code of the group
	 * @param value boolean as short: 0 is false, !=0 is true
	 */
	public DxfBooleanGroup(final short code, final short value)
	{
		// Any nonzero short counts as true, so both 1 and -1 become true.
		this(code, value != 0);
	}


	/**
	 * Creates a boolean group with a specific code.
	 *
	 * @param code  code of the group
	 * @param value boolean
	 */
	public DxfBooleanGroup(final short code, final boolean value)
	{
		super(code);
		this.value = value;
		// Type check runs after the field is set; an unsuitable code fails with a runtime
		// exception rather than a checked one.
		switch (getType().getGroupType()){
			case DxfGroupConstants.GROUP_TYPE_BOOLEAN:
				break;
			case DxfGroupConstants.GROUP_TYPE_INT8:
				break;
			case DxfGroupConstants.GROUP_TYPE_INT16:
				break;
			default:
				throw new AcRuntimeException("err!GroupCode", code, "BOOLEAN");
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
		writer.write(getCode(), value);
	}


	public boolean getValue()
	{
		return value;
	}


	@Override
	public boolean booleanValue()
	{
		return value;
	}


	@Override
	@NotNull
	public DxfGroup getRecodedGroup(final short newCode)
			throws AcException
	{
		// Recoding to the same code returns this instance, since the group is immutable.
		return newCode == getCode() ? this : new DxfBooleanGroup(newCode, value);
	}


	@Override
	@NotNull
	public List<DxfGroup> flatten()
	{
		return Types.asList(new DxfGroup[] { this });
	}
}
