package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.util.List;

/**
 * Group referring to an object by handle; a null handle is allowed and is written as "0".
 */
public final class DxfHandleGroup extends DxfGroup
{
	@Nullable
	private final AcHandle handle;


	/**
	 * Creates a handle group with a specific code.
	 *
	 * @param code  code of the group
	 */
	public DxfHandleGroup(final short code)
	{
		this(code, (AcHandle) null);
	}


	/**
	 * Creates a handle group with a specific code from a handle.
	 *
	 * @param code  code of the group
	 * @param value handle
	 */
	public DxfHandleGroup(final short code, @Nullable final AcHandle value)
	{
		super(code);
		handle = value;
	}


	/**
	 * Creates a handle group with a specific code from an object.
	 *
	 * @param code  code of the group
	 * @param value object for which the handle should be set
	 */
	public DxfHandleGroup(final short code, @Nullable final AcHandledObject<?> value)
	{
		// A null object gives a null handle, just as the handle constructor does.
		this(code, value == null? null : value.getHandle());
	}


	@Override
	@Nullable
	public AcHandle getContent()
	{
		return handle;
	}


	@Nullable
	public <T extends AcHandledObject<?>> T getObjectAs(final Class<T> clazz)
	{
		return handle == null ? null : handle.getObjectAs(clazz);
	}


	@Override
	@NotNull
	public String getContentAsString()
	{
		// "0" stands for no handle, both in the text content and in the written output.
		return handle == null ? "0" : handle.toString();
	}


	@Override
	@Nullable
	public AcHandle handleValue(@NotNull final Drawing drawing)
	{
		if (handle == null) {
			return null;
		}
		// Checks that the referenced object belongs to the given drawing before the handle is
		// handed out.
		handle.getObject().checkBelongsTo(drawing);
		return handle;
	}


	@Override
	public void write(@NotNull final DxfWriter writer)
			throws AcException
	{
		// Handles are written as text, not as a number.
		writer.write(getCode(), getContentAsString());
	}


	public String getString()
	{
		return getContentAsString();
	}


	@Override
	@NotNull
	public DxfGroup getRecodedGroup(final short newCode)
			throws AcException
	{
		return newCode == getCode() ? this : new DxfHandleGroup(newCode, handle);
	}


	@Override
	@NotNull
	public List<DxfGroup> flatten()
	{
		return Types.asList(new DxfGroup[] { this });
	}
}
