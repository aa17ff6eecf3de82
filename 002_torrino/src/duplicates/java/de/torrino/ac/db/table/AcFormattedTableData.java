/*
 * Adds a table cell style and a list of merged cell ranges to the linked table data, and handles
 * the "AcDbFormattedTableData" part of DXF reading and writing. The setGroup overloads act only
 * while that class is the current one and no nested reader is active; in every other case they
 * defer to the parent. A group 1 holding "TABLEFORMAT_BEGIN" hands the following groups to the
 * cell style through the reader stack. Group 90 sets the range count, and each group 91 opens the
 * next range. write emits the class marker, the style, the count and then each range, in the
 * layout that setGroup reads.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The object defined by the "AcDbFormattedTableData" sub-class.
 * <p>
 * Holds a table cell style and the merged cell ranges.
 */
public abstract class AcFormattedTableData extends AcLinkedTableData {
	public static final String AUTOCAD_CLASS_NAME = "AcDbFormattedTableData";
	public static final String CELL_STYLE_NAME = "TABLEFORMAT";

	/**
	 * These keys hold per-read progress in the read state. The class-name prefix keeps them apart
	 * from the keys that other readers store in the same state.
	 */
	private static final String KEY_CURRENT_CELL_RANGE_INDEX = AcFormattedTableData.class.getSimpleName() + ".CurrentCellRangeIndex";
	private static final String KEY_CELL_RANGE_COUNT = AcFormattedTableData.class.getSimpleName() + ".CellRangeCount";

	@NotNull
	private final TableCellStyle tableCellStyle;
	/**
	 * This starts as a LinkedList. It is replaced by an ArrayList when a positive group 90
	 * arrives, or when it is copied from a source that has ranges.
	 */
	private List<CellRange> mergedCellRanges = new LinkedList<>();

	protected AcFormattedTableData(@NotNull AcHandledObject<?> owner) {
		super(owner);
		tableCellStyle = new TableCellStyle(CellStyleType.FormattedTableData, CELL_STYLE_NAME);
	}

	protected AcFormattedTableData(@NotNull AcHandledObject<?> owner,
									@NotNull AcFormattedTableData src,
									@NotNull CloneContext ctx) {
		super(owner, src, ctx);
		// The style and every range are cloned, so the copy shares no mutable range or style with
		// the source.
		tableCellStyle = src.tableCellStyle.getDeepClone(ctx);

		if (src.mergedCellRanges.isEmpty()) {
			mergedCellRanges = new LinkedList<>();
		}
		else {
			mergedCellRanges = new ArrayList<>(src.mergedCellRanges.size());
			for (CellRange cellRange: src.mergedCellRanges) {
				mergedCellRanges.add(cellRange.clone());
			}
		}
	}

	@Override
	public boolean setGroup(short code, @NotNull String string, @NotNull DxfReadState state) {
		if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass()) && StackedIOHelper.getActiveReader(state) == null) {
			switch (code) {
				case 1:
					// The begin marker pushes the cell style as the active reader. Until that
					// reader is popped, this object's checks for getActiveReader() == null fail
					// and its groups go to the parent.
					if ((CELL_STYLE_NAME + SUFFIX_BEGIN).equals(string)) {
						StackedIOHelper.pushActiveReader(state, tableCellStyle);
						return true;
					}
					break;
				case 300:
					// A group 300 is accepted only when it equals the style name. Otherwise it
					// returns false without asking the parent.
					return string.equals(tableCellStyle.getName());
			}
		}

		return super.setGroup(code, string, state);
	}

	@Override
	public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
		if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass()) && StackedIOHelper.getActiveReader(state) == null) {
			switch (code) {
				case 90:
					// A count of zero or less sets up nothing, but the group is still consumed.
					if (value > 0) {
						mergedCellRanges = new ArrayList<>();
						state.setTemporaryData(KEY_CURRENT_CELL_RANGE_INDEX, -1);
						state.setTemporaryData(KEY_CELL_RANGE_COUNT, value);
					}
					return true;
				case 91:
				case 92:
				case 93:
				case 94:
					// If no positive group 90 came first, the index key is missing and groups 91
					// to 94 fall through to the parent.
					Integer integer = (Integer) state.getTemporaryData(KEY_CURRENT_CELL_RANGE_INDEX);
					if (integer != null) {
						int index = integer;
						// Group 91 moves to the next range. A range is appended only while the
						// index is below the count and equal to the list size. With a count of 2,
						// the first two 91 groups create ranges 0 and 1. A third 91 gives index 2,
						// creates nothing and falls through to the parent.
						if (code == 91) {
							++index;
							state.setTemporaryData(KEY_CURRENT_CELL_RANGE_INDEX, index);
							final Integer count = (Integer) state.getTemporaryData(KEY_CELL_RANGE_COUNT);
							if (count != null && index < count && index == mergedCellRanges.size()) {
								mergedCellRanges.add(new CellRange());
							}
						}
						assert index >= 0;
						if (index < mergedCellRanges.size()) {
							return mergedCellRanges.get(index).setGroup(code, value, state);
						}
					}
					break;
			}
		}
		return super.setGroup(code, value, state);
	}

	@Override
	public boolean finishRead(@NotNull DxfReadState state) {
		// The non-short-circuit & makes the style and every range finish reading even after an
		// earlier failure.
		boolean hasNoError = super.finishRead(state) & tableCellStyle.finishRead(state);
		hasNoError &= Types.foldLeft(mergedCellRanges, true, (bool, cellRange) -> bool & cellRange.finishRead(state));

		return hasNoError;
	}

	@Override
	public void prepareWrite(@NotNull WritePreparator preparator) {
		super.prepareWrite(preparator);
		tableCellStyle.prepareWrite(preparator);

		for (CellRange cellRange: mergedCellRanges) {
			cellRange.prepareWrite(preparator);
		}
	}


	@Override
	public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
		super.write(writer);
		writer.write(100, AUTOCAD_CLASS_NAME);
		tableCellStyle.write(writer);
		// The count is written before the ranges, matching the group 90 that reading expects
		// first.
		writer.writeInt32(90, mergedCellRanges.size());
		for (CellRange cellRange: mergedCellRanges) {
			cellRange.write(writer);
		}
	}


	@NotNull
	public TableCellStyle getTableCellStyle() {
		return tableCellStyle;
	}

	/**
	 * This returns the live list, so changes made by callers are written out.
	 */
	@NotNull
	public List<CellRange> getMergedCellRanges() {
		return mergedCellRanges;
	}

}
