/*
 * Holds a handle to linked data plus a row count, a column count and one more int, and maps them
 * to DXF groups 340, 93, 94 and 96. On read, group 340 text is parsed into a handle that the read
 * state resolves through a callback, and 93 and 94 set the counts. Group 96 is treated as the last
 * group: storing it also pops this reader. write emits the groups in the order 340, 93, 94, 96, so
 * a written block reads back and closes on 96. Cloning copies the ints directly and obtains the
 * handle through a clone listener.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

public class LinkedData implements StackedDxfIOInterface, DrawingCloneable<LinkedData>
{
	//---------------------------------------------------------------------
	// Members

	private AcHandle linkedDataHandle;
	/**
	 * Stored and written back as group 93 with no range check; negative values pass through
	 * unchanged.
	 */
	private int rowCount;
	private int columnCount;
	/**
	 * Group 96 value, kept only so it can be written back; nothing here interprets it.
	 */
	private int unknownValue;

	//---------------------------------------------------------------------
	// Construction

	public LinkedData()
	{
	}

	protected LinkedData(@NotNull LinkedData source, @NotNull CloneContext context)
	{
		// If the source has no handle, no listener is registered and the copy's handle stays null.
		if (source.linkedDataHandle != null) {
			// The handle is not copied. The copy's field is assigned only inside this SharedCreate
			// listener, which sets it to the shared container that the context passes in.
			context.addCloneListener(source.linkedDataHandle,
			                         CloneContext.CloneCreation.SharedCreate,
			                         (linkedDataHandle, sharedContainer) ->
			                         {
			                         	this.linkedDataHandle = sharedContainer;
			                         });
		}

		// Plain ints need no context handling, so they are copied at once.
		this.rowCount = source.rowCount;
		this.columnCount = source.columnCount;
		this.unknownValue = source.unknownValue;
	}

	@NotNull
	@Override
	public LinkedData getDeepClone(@NotNull CloneContext context)
	{
		return new LinkedData(this, context);
	}

	//---------------------------------------------------------------------
	// StackedDxfIOInterface

	@Override
	public void childPopped(@SuppressWarnings("unused") @NotNull DxfReadState parent, @NotNull StackedDxfIOInterface child)
	{

	}

	@Override
	public boolean finishRead(@SuppressWarnings("unused") @NotNull DxfReadState dxfReadState)
	{
		// No reference or count is validated on finish, so this always reports success.
		return true;
	}

	@Override
	public boolean setGroup(short groupCode, double v, @SuppressWarnings("unused") @NotNull DxfReadState dxfReadState)
	{
		return false;
	}

	@Override
	public boolean setGroup(short i, short i1, @SuppressWarnings("unused") @NotNull DxfReadState dxfReadState)
	{
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state)
	{
		switch (groupCode)
		{
			case 93:
				// Counts are taken as given, with no check against any actual rows or columns.
				this.rowCount = value;
				return true;
			case 94:
				this.columnCount = value;
				return true;
			case 96:
				unknownValue = value;
				// Group 96 closes this block: the value is stored before the pop, so it is kept
				// even though the reader leaves right away.
				StackedIOHelper.popActiveReader(state);
				return true;
		}

		return false;
	}

	@Override
	public boolean setGroup(short i, long l, @NotNull DxfReadState dxfReadState)
	{
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull String s, @NotNull DxfReadState state)
	{
		switch (groupCode)
		{
			case 340:
				// The parsed handle is not assigned directly. The field is set inside the resolver
				// callback that the read state holds.
				state.addHandleResolver(AcHandle.parseHandle(s), (parsedHandle) ->
						{
							this.linkedDataHandle = parsedHandle;
						});
				return true;
		}
		return false;
	}

	@Override
	public boolean setGroup(short i, @NotNull byte[] bytes, @NotNull DxfReadState dxfReadState)
	{
		return false;
	}

	/**
	 * Nothing nested needs preparing, because the object holds only a handle and ints.
	 */
	@Override
	public void prepareWrite(@NotNull WritePreparator writePreparator)
	{

	}

	@Override
	public void write(@NotNull ExtendedDxfWriter extendedDxfWriter) throws AcException
	{
		// The order must end with group 96, because reading that group pops this reader; any group
		// written after it would reach the parent.
		extendedDxfWriter.write(340, linkedDataHandle);
		extendedDxfWriter.writeInt32(93, rowCount);
		extendedDxfWriter.writeInt32(94, columnCount);
		extendedDxfWriter.writeInt32(96, unknownValue);
	}

	//---------------------------------------------------------------------
	// Getters and setters

	/**
	 * the linked data handle
	 */
	public AcHandle getLinkedDataHandle()
	{
		return linkedDataHandle;
	}

	public void setLinkedDataHandle(AcHandle linkedDataHandle)
	{
		this.linkedDataHandle = linkedDataHandle;
	}

	/**
	 * the row count info
	 */
	public int getRowCount()
	{
		return rowCount;
	}

	public void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
	}

	/**
	 * the column count info
	 */
	public int getColumnCount()
	{
		return columnCount;
	}

	public void setColumnCount(int columnCount)
	{
		this.columnCount = columnCount;
	}

	public int getUnknownValue()
	{
		return unknownValue;
	}

	/**
	 * The value is written back as group 96 exactly as given.
	 */
	public void setUnknownValue(int unknownValue)
	{
		this.unknownValue = unknownValue;
	}
}
