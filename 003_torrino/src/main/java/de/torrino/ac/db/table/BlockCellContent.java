/*
 * Cell content whose payload is a reference to a block record. Reading takes string group 340 as
 * the block record handle and hands every other string group to CellContent; writing emits that
 * handle as 340 inside the frame that CellContent.write produces. It reports itself as Block
 * content, and asking it for a value or a field handle throws.
 */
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
 * A {@link CellContent} implementation representing cells that contain blocks.
 *
 */
public class BlockCellContent extends CellContent<BlockCellContent>
{
	private AcBlockRecord blockRecord;

	/**
	 * Creates a new, empty content.
	 */
	public BlockCellContent()
	{
		// empty
	}

	public BlockCellContent(AcBlockRecord blockRecord)
	{
		this.blockRecord = blockRecord;
	}

	/**
	 * Creates a new content based on an existing content.
	 * @param that an existing content
	 * @param context a clone context
	 */
	public BlockCellContent(@NotNull final BlockCellContent that, @NotNull CloneContext context)
	{
		super(that, context);
		if (that.blockRecord != null)
		{
			// A clone already registered in the context is used directly; only if none exists does
			// a listener assign the block record once the context creates its shared clone.
			this.blockRecord = context.getRegisteredClone(that.blockRecord);
			if (this.blockRecord == null)
			{
				context.addCloneListener(that.blockRecord.getHandle(), CloneContext.CloneCreation.SharedCreate, (oldHandle, newHandle) ->
					this.blockRecord = newHandle.getObjectAs(AcBlockRecord.class));
			}
		}
	}

	@NotNull
	@Override
	public BlockCellContent getDeepClone(@NotNull CloneContext context)
	{
		return new BlockCellContent(this, context);
	}


	@Override
	@Nullable
	public AcBlockRecord getBlockRecord()
	{
		return blockRecord;
	}

	public void setBlockRecord(AcBlockRecord blockRecord)
	{
		this.blockRecord = blockRecord;
	}

	@NotNull
	@Override
	public CellContentFlags getType()
	{
		return CellContentFlags.Block;
	}

	@NotNull
	@Override
	public DataValue getValue()
	{
		// Block contents carry no data value, so callers must check getType before asking.
		throw new AcInternalException("BLOCK is not VALUE!");
	}

	@Override
	public AcHandle getFieldHandle()
	{
		throw new AcInternalException("BLOCK is not FIELD!");
	}

	@NotNull
	@Override
	protected CellContent<?> getRealContent()
	{
		// Not a wrapper, so it is its own real content.
		return this;
	}

	// IO RELATED STUFF

	@Override
	public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface sdioi)
	{
		// void
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull final String text, @NotNull DxfReadState state)
	{
		switch (groupCode)
		{
			case 340: // Hard reference to block record
				final Long tmp = AcHandle.parseHandle(text);
				// A zero handle leaves the block record unset but still consumes the group.
				if (tmp != 0)
				{
					final AcHandle handle = state.getHandle(tmp);
					if (handle != null)
					{
						this.blockRecord = handle.getObjectAs(AcBlockRecord.class);
					}
					else
					{
						// The block record has not been read yet; the resolver assigns it once
						// that handle is known.
						state.addHandleResolver(tmp, h -> this.blockRecord = h.getObjectAs(AcBlockRecord.class));
					}
				}
				return true;

			default:
				// Frame markers, attribute groups and the rest are handled by CellContent.
				return super.setGroup(groupCode, text, state);
		}
	}

	// WRITE RELATED STUFF

	@Override
	protected void writeContent(@NotNull final ExtendedDxfWriter writer) throws AcException
	{
		writer.writeHandle(340, this.blockRecord);
	}
}
