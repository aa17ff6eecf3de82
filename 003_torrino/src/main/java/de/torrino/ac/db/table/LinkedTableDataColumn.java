package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * Linked table column data
 */

public class LinkedTableDataColumn implements StackedDxfIOInterface, DrawingCloneable<LinkedTableDataColumn>
{
	@SuppressWarnings("WeakerAccess")
	public static final String DATA_ID = "LINKEDTABLEDATACOLUMN";
	@SuppressWarnings("WeakerAccess")
	public static final String DATA_BEGIN = DATA_ID + "_BEGIN";
	@SuppressWarnings("WeakerAccess")
	public static final String DATA_END = DATA_ID + "_END";

	//---------------------------------------------------------------------
	// Members

	@NotNull
	private String name;

	@NotNull
	private final CustomData customData;

	//---------------------------------------------------------------------
	// Construction

	public LinkedTableDataColumn() {
		this.name = "";
		this.customData = new CustomData();
	}

	protected LinkedTableDataColumn(@NotNull LinkedTableDataColumn source, @NotNull CloneContext context)
	{
		this.name = source.name;
		this.customData = source.customData.getDeepClone(context);
	}

	public void collectReferences(@NotNull AcHandledObject.HandleCollector collector)
	{
		customData.collectReferences(collector);
	}

	@NotNull
	@Override
	public LinkedTableDataColumn getDeepClone(@NotNull CloneContext context)
	{
		return new LinkedTableDataColumn(this, context);
	}

	//---------------------------------------------------------------------
	// StackedDxfIOInterface

	/**
	 * Called when a reading operation has finished, and all contained objects are popped
	 * already.
	 *
	 * @return true on success, false on errors
	 */
	@Override
	public boolean finishRead(@SuppressWarnings("unused") @NotNull DxfReadState dxfReadState)
	{
		return true;
	}

	/**
	 * A child object has been popped.
	 *
	 * @param parent   the read state
	 * @param child    the child object
	 */
	@Override
	public void childPopped(@SuppressWarnings("unused") @NotNull DxfReadState parent, @SuppressWarnings("unused") @NotNull StackedDxfIOInterface child)
	{

	}

	/**
	 * Set a DXF group with a <code>double</code> value.
	 *
	 * @param groupCode the DXF group code
	 * @param value     the value
	 * @param state      the DXF read state
	 * @return true in case the code could be processed, false on error
	 */
	@Override
	public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state)
	{
		// Numeric groups go straight to the custom data, whether or not it is the active reader.
		return customData.setGroup(groupCode, value, state);
	}

	/**
	 * Set a DXF group with a <code>short</code> value.
	 *
	 * @param groupCode the DXF group code
	 * @param value     the value
	 * @param state      the DXF read state
	 * @return true in case the code could be processed, false on error
	 */
	@Override
	public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state)
	{
		return customData.setGroup(groupCode, value, state);
	}

	/**
	 * Set a DXF group with a <code>int</code> value.
	 *
	 * @param groupCode the DXF group code
	 * @param value     the value
	 * @param state      the DXF read state
	 * @return true in case the code could be processed, false on error
	 */
	@Override
	public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state)
	{
		return customData.setGroup(groupCode, value, state);
	}

	/**
	 * Set a DXF group with a <code>long</code> value.
	 *
	 * @param groupCode the DXF group code
	 * @param value     the value
	 * @param state      the DXF read state
	 * @return true in case the code could be processed, false on error
	 */
	@Override
	public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state)
	{
		return customData.setGroup(groupCode, value, state);
	}

	/**
	 * Set a DXF group with a <code>String</code> value.
	 *
	 * @param groupCode the DXF group code
	 * @param name     the value
	 * @param state      the DXF read state
	 * @return true in case the code could be processed, false on error
	 */
	@Override
	public boolean setGroup(short groupCode, @NotNull String name, @NotNull DxfReadState state)
	{
		// Only 300 and 309 are handled here; every other group type is forwarded straight to the
		// custom data.
		switch (groupCode) {
			case 300:
				{
					this.name = name;
					// The name comes first and is followed by custom data, whose reader takes over
					// the next groups.
					StackedIOHelper.pushActiveReader(state, customData);
					return true;
				}
			case 309:
				{
					// Any other 309 string falls through and is reported as unprocessed.
					if (name.equals(DATA_END)) {
						StackedIOHelper.popActiveReader(state);
						return true;
					}
				}
		}
		return false;
	}

	/**
	 * Set a DXF group with a <code>byte[]</code> value.
	 *
	 * @param groupCode the DXF group code
	 * @param data      the byte[] data
	 * @param state      the DXF read state
	 * @return true in case the code could be processed, false on error
	 */
	@Override
	public boolean setGroup(short groupCode, @NotNull byte[] data, @NotNull DxfReadState state)
	{
		return customData.setGroup(groupCode, data, state);
	}

	@Override
	public void prepareWrite(@NotNull WritePreparator writePreparator)
	{
		customData.prepareWrite(writePreparator);
	}

	@Override
	public void write(@NotNull ExtendedDxfWriter extendedDxfWriter) throws AcException {
		// Written as begin marker, name, custom data and end marker, the same sequence the reader
		// expects.
		extendedDxfWriter.write(1, DATA_BEGIN);

		extendedDxfWriter.write(300, name);
		customData.write(extendedDxfWriter);

		extendedDxfWriter.write(309, DATA_END);
	}

	//---------------------------------------------------------------------
	// Other

	/**
	 * Table column name
	 */
	@NotNull
	public String getName()
	{
		return name;
	}

	public void setName(@NotNull String name)
	{
		this.name = name;
	}

	/**
	 * Table column custom data
	 */
	@NotNull
	public CustomData getCustomData()
	{
		return customData;
	}
}
