/*
 * Represents one linked-table cell: state flags, a tooltip, custom data, optional linked data, a
 * list of cell contents and a formatted content block. Reading is driven by group codes. 90 sets
 * the flags; 300 sets the tooltip and pushes the custom data reader; 92 carries the linked-data
 * flag, and a positive value throws. 95 stores the content count as the read state's
 * "AcLinkedTableData#ContentsLeft" temporary data, and each following 302 pushes a new content
 * reader and lowers that count. A group 1 "FORMATTEDCELLCONTENT_BEGIN" pushes the formatted block,
 * and the 309 end marker pops the cell. Writing emits the same sequence between the begin and end
 * markers; cloning, finishRead and collectReferences recurse into the parts.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A single linked table data cell.
 */
public class LinkedTableDataCell implements StackedDxfIOInterface, DrawingCloneable<LinkedTableDataCell>
{
	@SuppressWarnings("WeakerAccess")
	public static final String DATA_ID = "LINKEDTABLEDATACELL";
	@SuppressWarnings("WeakerAccess")
	public static final String DATA_BEGIN = DATA_ID + "_BEGIN";
	@SuppressWarnings("WeakerAccess")
	public static final String DATA_END = DATA_ID + "_END";

	//---------------------------------------------------------------------
	// Members

	/**
	 * 90     [int] cell state flags
	 */
	@NotNull
	private EnumBitMask<CellStateFlags> cellStateFlags = CellStateFlags.NONE;

	/**
	 * 300     [string] tooltip string
	 */
	@NotNull
	private String toolTip = "";

	/**
	 * Custom data, following the tooltip string.
	 */
	@NotNull
	private final CustomData customData;

	/**
	 * 92     [int] linked data contained?
	 */
	@Nullable
	private LinkedData linkedData = null;

	/**
	 * 95     [int] number of cell contents, followed by the cell contents
	 */
	@NotNull
	private List<CellContent<?>> cellContents;

	/**
	 * Formatted cell content.
	 */
	@NotNull
	private final FormattedCellContent formattedCellContent;

	//---------------------------------------------------------------------
	// Construction

	public LinkedTableDataCell()
	{
		this.customData = new CustomData();
		// The default is an empty LinkedList. It is replaced by an ArrayList when a positive count
		// is read or a non-empty cell is cloned.
		this.cellContents = new LinkedList<>();
		this.formattedCellContent = new FormattedCellContent();
	}

	protected LinkedTableDataCell(@NotNull LinkedTableDataCell source, @NotNull CloneContext context)
	{
		// The flags and tooltip are assigned as they are, not cloned; only the nested parts below
		// go through the context.
		this.cellStateFlags = source.cellStateFlags;
		this.toolTip = source.toolTip;
		this.customData = source.customData.getDeepClone(context);
		if (source.linkedData != null) {
			this.linkedData = source.linkedData.getDeepClone(context);
		}
		// An empty source gets a fresh LinkedList. Otherwise each content is deep-cloned in order
		// into an ArrayList sized to the source; for example, 3 contents give capacity 3 and 3
		// clones.
		if (source.cellContents.isEmpty()) {
			this.cellContents = new LinkedList<>();
		} else {
			this.cellContents = new ArrayList<>(source.cellContents.size());
			for (CellContent<?> e : source.cellContents) {
				cellContents.add(e.getDeepClone(context));
			}
		}
		this.formattedCellContent = source.formattedCellContent.getDeepClone(context);
	}

	@NotNull
	@Override
	public LinkedTableDataCell getDeepClone(@NotNull CloneContext context)
	{
		return new LinkedTableDataCell(this, context);
	}

	public void collectReferences(@NotNull AcHandledObject.HandleCollector collector)
	{
		customData.collectReferences(collector);
		for (CellContent<?> content : cellContents) {
			switch (content.getType()) {
				// Only Block and Field contents contribute a handle (the block record or the field
				// handle); every other type adds nothing.
				case Block: collector.add(content.getBlockRecord()); break;
				case Field: collector.add(content.getFieldHandle()); break;
				default: break;
			}
		}
	}

	//---------------------------------------------------------------------
	// StackedDxfIOInterface

	@Override
	public boolean finishRead(@NotNull DxfReadState dxfReadState)
	{
		boolean result = customData.finishRead(dxfReadState);
		// A null linkedData counts as success. Because &= always evaluates its right side, later
		// parts still finish even after an earlier one fails.
		result &= linkedData == null || linkedData.finishRead(dxfReadState);

		result &= formattedCellContent.finishRead(dxfReadState);

		// Every content is finished even after one returns false, so one failure makes the result
		// false without skipping the rest.
		for (CellContent e: cellContents) {
			if (!e.finishRead(dxfReadState)) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public boolean setGroup(short i, double v, @SuppressWarnings("unused") @NotNull DxfReadState dxfReadState)
	{
		return false;
	}

	@Override
	public boolean setGroup(short i, short v, @SuppressWarnings("unused") @NotNull DxfReadState dxfReadState)
	{
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state)
	{
		switch (groupCode)
		{
			case 90:
			{
				this.cellStateFlags = CellStateFlags.fromInternal(value);
				return true;
			}
			case 92:
			{
                // linked data follows flag, reading linked data is not supported
				if (value > 0)
				{
					throw new AcInternalException("Linked data!");
				}
				// Zero or negative values are accepted and leave linkedData as it was.
				return true;
			}
			case 95:
			{
                // number of cell contents which follow
                if (value > 0)
				{
                    // A positive count replaces the list with a fresh ArrayList and sets the
                    // counter that the 302 groups consume; a count of 0 leaves both untouched.
                    cellContents = new ArrayList<>();
                    state.setTemporaryData("AcLinkedTableData#ContentsLeft", value);
                }


                return true;
			}
		}
		return false;
	}

	@Override
	public boolean setGroup(short i, long l, @SuppressWarnings("unused") @NotNull DxfReadState dxfReadState)
	{
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull String s, @NotNull DxfReadState state)
	{
		switch (groupCode) {
			case 300:
				{
					// tooltip string, custom data follows
					this.toolTip = s;
					StackedIOHelper.pushActiveReader(state, customData);
					return true;
				}
			case 302:
				{
					// This means cell contents
					Integer contentsLeft = (Integer) state.getTemporaryData("AcLinkedTableData#ContentsLeft");
					assert(contentsLeft != null);

					// Once the counter reaches 0, further 302 groups are still accepted but create
					// nothing. For example, with count 2, the third 302 is swallowed.
					if (contentsLeft > 0) {
						// Each content is appended before it is pushed, so the list keeps the read
						// order while the new content reads its own groups.
						CellContent<?> cell = new AcLinkedTableData.ReadCellContent();
						cellContents.add(cell);
						StackedIOHelper.pushActiveReader(state, cell);
						state.setTemporaryData("AcLinkedTableData#ContentsLeft", contentsLeft-1);
					}
					return true;
				}
			case 1:
				{
					switch (s) {
						// Only this begin marker is handled; any other group 1 text breaks out to
						// false.
						case "FORMATTEDCELLCONTENT_BEGIN":
							StackedIOHelper.pushActiveReader(state, formattedCellContent);
							return true;
					}

					break;
				}


			// Only the cell's own end marker pops it; other 309 text ends in false.
			case 309:
                if (DATA_END.equals(s))
                {
                    StackedIOHelper.popActiveReader(state);
                    return true;
                }
		}
		return false;
	}

	@Override
	public boolean setGroup(short i, @NotNull byte[] bytes, @NotNull DxfReadState dxfReadState)
	{
		return false;
	}

	@Override
	public void childPopped(@SuppressWarnings("unused") @NotNull DxfReadState parent, @SuppressWarnings("unused") @NotNull StackedDxfIOInterface child)
	{
	}

	@Override
	public void prepareWrite(@SuppressWarnings("unused") @NotNull WritePreparator writePreparator)
	{
	}

	@Override
	public void write(@NotNull ExtendedDxfWriter extendedDxfWriter) throws AcException
	{
		extendedDxfWriter.write(1, DATA_BEGIN);

		// The fields are written in the order setGroup expects: flags, then the tooltip followed
		// at once by the custom data groups.
		extendedDxfWriter.write(90, cellStateFlags);
		extendedDxfWriter.write(300, toolTip);
		customData.write(extendedDxfWriter);

		if (linkedData == null)
		{
			// A flag of 0 means no linked data follows; otherwise the flag is 1 and the linked
			// data's groups come right after.
			extendedDxfWriter.writeInt32(92, 0);
		}
		else
		{
			extendedDxfWriter.writeInt32(92, 1);
			linkedData.write(extendedDxfWriter);
		}

        if (!cellContents.isEmpty())
		{
			// The formatted content block is written only in this branch, so a cell with no
			// contents writes no formatted block.
			extendedDxfWriter.writeInt32(95, cellContents.size());
			for (CellContent<?> e : cellContents) {
				e.write(extendedDxfWriter);
			}
			formattedCellContent.write(extendedDxfWriter);
		}
		else
		{
			// An empty list writes count 0, and neither contents nor a formatted block follow.
			extendedDxfWriter.writeInt32(95, 0);
		}


		extendedDxfWriter.write(309, DATA_END);
	}

	//---------------------------------------------------------------------
	// Other

	@NotNull
	public EnumBitMask<CellStateFlags> getCellStateFlags()
	{
		return cellStateFlags;
	}

	public void setCellStateFlags(@NotNull EnumBitMask<CellStateFlags> cellStateFlags)
	{
		this.cellStateFlags = cellStateFlags;
	}

	@NotNull
	public String getToolTip()
	{
		return toolTip;
	}

	public void setToolTip(@NotNull String toolTip)
	{
		this.toolTip = toolTip;
	}

	/**
	 * Cell custom data
	 */
	@NotNull
	public CustomData getCustomData()
	{
		return customData;
	}

	/**
	 * Linked data.
	 * In case LinkedData is null, no linked data is contained.
	 */
	@Nullable
	public LinkedData getLinkedData()
	{
		return linkedData;
	}

	public void setLinkedData(@Nullable LinkedData linkedData)
	{
		this.linkedData = linkedData;
	}

	/**
	 * List of CellContent objects
	 */
	public @NotNull
	List<CellContent<?>> getCellContents()
	{
		return cellContents;
	}

	public void setCellContents(@NotNull List<CellContent<?>> cellContents)
	{
		// The given list is stored by reference, so later changes to it show up in this cell and
		// in what it writes.
		this.cellContents = cellContents;
	}

	@NotNull
	public FormattedCellContent getFormattedCellContent()
	{
		return formattedCellContent;
	}
}
