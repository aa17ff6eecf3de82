package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DataValue;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * The cell content for a field.
 *
 */
public class FieldCellContent extends CellContent<FieldCellContent>
{
	private AcHandle fieldHandle;

	/**
	 * Create an empty field.
	 */
	public FieldCellContent()
	{
	}

	/**
	 * Create a new field by field handle.
	 *
	 * @param fieldHandle   the field handle
	 */
	public FieldCellContent(AcHandle fieldHandle)
	{
		this.fieldHandle = fieldHandle;
	}

	/**
	 * Constructor for deep cloning.
	 *
	 * @param templ the template.
	 * @param context context, needed for handle resolving
	 */
	protected FieldCellContent(@NotNull FieldCellContent templ, @NotNull CloneContext context)
	{
		// A null handle stays null in the clone.
		if (templ.fieldHandle != null)
		{
			// not cloned immediately
			context.addCloneListener(templ.fieldHandle,
			                         CloneContext.CloneCreation.SeparateCreate,
			                         (oldh, newh) -> this.fieldHandle = newh);
		}
	}

	@Override
	@NotNull
	public FieldCellContent getDeepClone(@NotNull CloneContext context)
	{
		return new FieldCellContent(this, context);
	}

	@Override
	@Nullable
	public AcBlockRecord getBlockRecord()
	{
		// A field cell carries no block; callers must check getType() before asking.
		throw new AcInternalException("FIELD is not BLOCK!");
	}

	@Override
	@NotNull
	public CellContentFlags getType()
	{
		return CellContentFlags.Field;
	}

	@Override
	@NotNull
	public DataValue getValue()
	{
		// A field cell carries no value; its content is reached through the field handle.
		throw new AcInternalException("FIELD is not VALUE!");
	}

	@Override
	public AcHandle getFieldHandle()
	{
		return this.fieldHandle;
	}

	/**
	 * Set the field handle.
	 *
	 * @param fieldHandle new field handle
	 */
	public void setFieldHandle(AcHandle fieldHandle)
	{
		this.fieldHandle = fieldHandle;
	}

	@Override
	@NotNull
	protected CellContent<?> getRealContent()
	{
		return this;
	}

	@Override
	public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface sdioi)
	{
		// there are no child objects - ignored
	}

	@Override
	public boolean setGroup(short groupcode, @NotNull String value, @NotNull DxfReadState state)
	{
		switch (groupcode)
		{
			case 340:
				Long handle = AcHandle.parseHandle(value);
				// A zero handle leaves the field handle unset; otherwise it is filled in when the
				// handle resolves.
				if (handle != 0L)
					state.addHandleResolver(handle,
											h -> this.fieldHandle = h);
				return true;
		}
		return super.setGroup(groupcode, value, state);
	}

	@Override
	public boolean finishRead(@NotNull DxfReadState state)
	{
		// nothing to do for us!
		return false;
	}

	@Override
	protected void writeContent(@NotNull ExtendedDxfWriter dxfWriter) throws AcException
	{
		// May write a null handle when the content was created empty.
		dxfWriter.write(340, this.fieldHandle);

	}
}
