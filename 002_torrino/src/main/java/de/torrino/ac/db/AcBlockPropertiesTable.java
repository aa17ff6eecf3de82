/*
 * Holds a block properties table that is read from and written to DXF. It has a name, a
 * description, a list of column descriptions, and a grid of evaluator values with one ID per row.
 * Reading is a state machine driven by temporary data in the DxfReadState. Group 91 creates the
 * columns and starts a column cursor that sends groups to the current ColumnInfo until the last
 * column ends. Group 92 then sizes the grid and starts a row/column cursor that fills cells until
 * group 93. Writing emits the groups in the order the reader expects, and ColumnInfo uses its own
 * temporary keys to tell its two 340 handles and its two values apart.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfInt64Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.MutableIndexable;
import de.torrino.generics.Types;
import de.torrino.generics.mda.TwoDimensionalAccess;
import de.torrino.generics.mda.TwoDimensionalArray;
import de.torrino.generics.range.Range;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.SimpleCounter;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

public class AcBlockPropertiesTable extends AcBlock1PtParameter<AcBlockPropertiesTable> {

	public static final String DXF_RECORD_NAME   = "BLOCKPROPERTIESTABLE";
	public static final String AUTOCAD_CLASS_NAME = "AcDbBlockPropertiesTable";

	/**
	 * Temporary read-state key for the Counter of the column currently being read; it exists only
	 * from group 91 (with at least one column) until the last column's second 340 group.
	 */
	private static final String KEY_COLUMN_INDEX  = AUTOCAD_CLASS_NAME + ".columnIndex";
	/**
	 * Temporary read-state key for an int[] {row, column} cursor into cells; it exists from group
	 * 92 until group 93, and both entries start at -1 so the first 90 and 170 groups move it to
	 * {0, 0}.
	 */
	private static final String KEY_CELL_INDEX    = AUTOCAD_CLASS_NAME + ".tableCellIndex";


	private int tableNodeIndex;
	@NotNull private String tableName = "";
	@NotNull private String tableDescription = "";
	@NotNull private MutableIndexable<ColumnInfo> columnInfos = MutableIndexable.empty();

	/**
	 * One ID per row, parallel to the first dimension of cells; the reader first fills it with
	 * 0..n-1 and then overwrites each entry from that row's 90 group.
	 */
	@NotNull private MutableIndexable<Integer> rowIDs = MutableIndexable.empty();
	/**
	 * Indexed as (row, column): the reader creates it with the row count as the first size and the
	 * column count as the second, so sizeX counts rows and sizeY counts columns.
	 */
	@NotNull private TwoDimensionalAccess<AcEvalExpr.EvalVariant> cells = TwoDimensionalAccess.empty();
	/**
	 * Written as group 93 after the rows; setRowIDs recomputes it as the largest row ID plus one.
	 */
	private int nextRowID;

	private boolean flag1;
	private boolean flag2;
	private boolean flag3;

	public AcBlockPropertiesTable(@NotNull Drawing drawing) {
		super(drawing);
	}

	public AcBlockPropertiesTable(@NotNull AcEvalGraph.Node node, @NotNull String uid) {
		super(node, uid);
	}

	/**
	 * Columns are rebuilt with the cloning constructor so their handles are redirected through the
	 * clone context, each cell is copied with getCopy, and row IDs go through
	 * MutableIndexable.fromIndexable.
	 */
	@Override
	protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext cloneContext) {
		super.deepCopyFrom(original, cloneContext);
		AcBlockPropertiesTable origTable = (AcBlockPropertiesTable) original;
		tableNodeIndex    = origTable.tableNodeIndex;
		tableName         = origTable.tableName;
		tableDescription  = origTable.tableDescription;
		columnInfos       = MutableIndexable.fromIndexable(Types.view(origTable.columnInfos, info -> new ColumnInfo(info, cloneContext)));
		rowIDs            = MutableIndexable.fromIndexable(origTable.rowIDs);
		nextRowID         = origTable.nextRowID;
		cells             = new TwoDimensionalArray<>(origTable.cells.view(Copyable::getCopy));
		flag1             = origTable.flag1;
		flag2             = origTable.flag2;
		flag3             = origTable.flag3;
	}

	/**
	 * Groups are routed by read phase: outside this subclass to the parent, while columns are read
	 * to the current ColumnInfo, while rows are read to the current cell, and otherwise to the
	 * table's own fields. The other overloads check in the same order.
	 */
	@Override
	public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState dxfReadState) {
		if (!dxfReadState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(groupCode, value, dxfReadState);
		}

		// Column records come before any row data, so the column check has to run before the cell
		// check.
		Counter columnIndex = dxfReadState.getTemporaryData(KEY_COLUMN_INDEX, Counter.class);
		if (columnIndex != null) {
			boolean result = columnInfos.get(columnIndex.getValue()).setGroup(groupCode, value, dxfReadState);
			// ColumnInfo returns false only for its second 340 group, which closes that column;
			// the table still consumes the group and advances the counter, and once the counter
			// reaches the column count the key is removed so row reading can begin.
			if (groupCode == 340 && !result) {
				// Hard Pointer after Hard Pointer -> next column
				if (columnIndex.add1() >= columnInfos.size()) {
					// no more columns -> bail out
					dxfReadState.removeTemporaryData(KEY_COLUMN_INDEX);
				}
				return true;
			}
			return result;
		}

		int[] cellIndex = dxfReadState.getTemporaryData(KEY_CELL_INDEX, int[].class);
		if (cellIndex != null) {
			// Any string group inside the row section belongs to the cell the cursor points at;
			// getElement takes the {row, column} array directly.
			DxfStringGroup g = new DxfStringGroup(groupCode, value);
			cells.getElement(cellIndex).setGroupDuringDxfRead(g);
			return true;
		}

		// Groups 100 and 1001 go to the parent even inside this subclass, while any other unknown
		// string group is reported as not consumed rather than passed on.
		switch (groupCode) {
			case 100:
			case 1001:
				return super.setGroup(groupCode, value, dxfReadState);
			case 300:
				tableName = value;
				return true;
			case 301:
				tableDescription = value;
				return true;
			default:
				// fall through
		}
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, short value, @NotNull DxfReadState dxfReadState) {
		if (!dxfReadState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(groupCode, value, dxfReadState);
		}

		Counter columnIndex = dxfReadState.getTemporaryData(KEY_COLUMN_INDEX, Counter.class);
		if (columnIndex != null) {
			return columnInfos.get(columnIndex.getValue()).setGroup(groupCode, value, dxfReadState);
		}

		int[] cellIndex = dxfReadState.getTemporaryData(KEY_CELL_INDEX, int[].class);
		if (cellIndex != null) {
			// Group 170 starts the next cell of the current row: the column cursor advances and
			// the cell is replaced by a new variant built from the type code, which then receives
			// the following value groups.
			if (groupCode == 170) {
				// next evaluator variant type
				cellIndex[1]++;
				cells.setElement(AcEvalExpr.EvalVariant.fromTypeCode(value), cellIndex);
			} else {
				DxfInt16Group g = new DxfInt16Group(groupCode, value);
				cells.getElement(cellIndex).setGroupDuringDxfRead(g);
			}
			return true;
		}

		// Flags 290 to 292 are only reached after group 93 has removed the cell cursor, since
		// during row reading every short group goes to a cell.
		switch (groupCode) {
			case 290:
				flag1 = value != 0;
				return true;
			case 291:
				flag2 = value != 0;
				return true;
			case 292:
				flag3 = value != 0;
				return true;
			default:
				// fall through
		}
		return super.setGroup(groupCode, value, dxfReadState);
	}

	@Override
	public boolean setGroup(short groupCode, int value, @NotNull DxfReadState dxfReadState) {
		if (!dxfReadState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(groupCode, value, dxfReadState);
		}

		Counter columnIndex = dxfReadState.getTemporaryData(KEY_COLUMN_INDEX, Counter.class);
		if (columnIndex != null) {
			return columnInfos.get(columnIndex.getValue()).setGroup(groupCode, value, dxfReadState);
		}

		int[] cellIndex = dxfReadState.getTemporaryData(KEY_CELL_INDEX, int[].class);
		if (cellIndex != null) {
			// Trace for a table with 2 columns: after 92 the cursor is {-1, -1}; 90 with ID 5
			// makes it {0, -1} and stores rowIDs[0] = 5; two 170 groups move it to {0, 0} and {0,
			// 1}; the next 90 makes it {1, -1}.
			if (groupCode == 90) {
				// next row ID
				cellIndex[0]++;  // start with next row
				cellIndex[1] = -1;  // and start before column on first column / evaluator entry type
				// rowIDs already has one entry per row from group 92, so this replaces the
				// placeholder index rather than appending.
				rowIDs.set(cellIndex[0], value);
			} else if (groupCode == 93) {
				// last entry: next row ID
				nextRowID = value;
				// Group 93 carries the next row ID and ends the row section, so later groups reach
				// the table's own fields again.
				dxfReadState.removeTemporaryData(KEY_CELL_INDEX);
			} else {
				DxfInt32Group g = new DxfInt32Group(groupCode, value);
				cells.getElement(cellIndex).setGroupDuringDxfRead(g);
			}
			return true;
		}

		switch (groupCode) {
			// Group 90 means the table node index only before group 92; inside the row section it
			// is caught above as a row ID.
			case 90:
				tableNodeIndex = value;
				return true;

			case 91: {
				// Num Columns
				columnInfos = MutableIndexable.init(value, ColumnInfo::new);
				// A table with zero columns never starts the column phase, so the following groups
				// go straight to the table.
				if (!columnInfos.isEmpty()) {
					dxfReadState.setTemporaryData(KEY_COLUMN_INDEX, new SimpleCounter());
				}
				return true;
			}

			case 92: {
				// Num Rows
				rowIDs = MutableIndexable.fromIterable(value, Range.indexes(value));
				// The grid is sized from the columns already read, so group 91 and all column
				// records must come before group 92; every cell starts as NULL until a 170 group
				// replaces it.
				cells = TwoDimensionalAccess.createConstant(AcEvalExpr.EvalVariant.NULL, value, columnInfos.size());
				// Both cursor entries start at -1 because each row begins with a 90 group and each
				// cell with a 170 group, and each of these increments before use.
				dxfReadState.setTemporaryData(KEY_CELL_INDEX, new int[] { -1, -1 });
				return true;
			}

			default:
				// fall through
		}
		return super.setGroup(groupCode, value, dxfReadState);
	}

	@Override
	public boolean setGroup(short groupCode, double value, @NotNull DxfReadState dxfReadState) {
		if (!dxfReadState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(groupCode, value, dxfReadState);
		}
		Counter columnIndex = dxfReadState.getTemporaryData(KEY_COLUMN_INDEX, Counter.class);
		if (columnIndex != null) {
			return columnInfos.get(columnIndex.getValue()).setGroup(groupCode, value, dxfReadState);
		}
		int[] cellIndex = dxfReadState.getTemporaryData(KEY_CELL_INDEX, int[].class);
		if (cellIndex != null) {
			// Floating-point groups inside the row section are added to the current cell; the long
			// and byte-array overloads below do the same with their own group types.
			DxfFloatGroup g = new DxfFloatGroup(groupCode, value);
			cells.getElement(cellIndex).setGroupDuringDxfRead(g);
			return true;
		}
		return super.setGroup(groupCode, value, dxfReadState);
	}

	@Override
	public boolean setGroup(short groupCode, long value, @NotNull DxfReadState dxfReadState) {
		if (!dxfReadState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(groupCode, value, dxfReadState);
		}
		Counter columnIndex = dxfReadState.getTemporaryData(KEY_COLUMN_INDEX, Counter.class);
		if (columnIndex != null) {
			return columnInfos.get(columnIndex.getValue()).setGroup(groupCode, value, dxfReadState);
		}
		int[] cellIndex = dxfReadState.getTemporaryData(KEY_CELL_INDEX, int[].class);
		if (cellIndex != null) {
			DxfInt64Group g = new DxfInt64Group(groupCode, value);
			cells.getElement(cellIndex).setGroupDuringDxfRead(g);
			return true;
		}
		return super.setGroup(groupCode, value, dxfReadState);
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState dxfReadState) {
		if (!dxfReadState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(groupCode, value, dxfReadState);
		}
		Counter columnIndex = dxfReadState.getTemporaryData(KEY_COLUMN_INDEX, Counter.class);
		if (columnIndex != null) {
			return columnInfos.get(columnIndex.getValue()).setGroup(groupCode, value, dxfReadState);
		}
		int[] cellIndex = dxfReadState.getTemporaryData(KEY_CELL_INDEX, int[].class);
		if (cellIndex != null) {
			DxfByteArrayGroup g = new DxfByteArrayGroup(groupCode, value);
			cells.getElement(cellIndex).setGroupDuringDxfRead(g);
			return true;
		}
		return super.setGroup(groupCode, value, dxfReadState);
	}

	@Override
	public void prepareWrite(@NotNull WritePreparator preparator) {
		super.prepareWrite(preparator);

		int cols = columnInfos.size();
		// A mismatch is only reported through Debug.error; writing still goes on.
		if (cols != cells.sizeY()) {
			Debug.error("Column info has different size as cells' column count!");
		}
	}

	@Override
	protected void writeSubClassContent(@NotNull ExtendedDxfWriter extendedDxfWriter) throws AcException {
		super.writeSubClassContent(extendedDxfWriter);
		writeSubclassMarker(extendedDxfWriter, AUTOCAD_CLASS_NAME);
		// The groups follow the order the reader's state machine expects: node index, name and
		// description, column count and column records, row count, each row's ID followed by its
		// cells, then the next row ID and the three flags.
		extendedDxfWriter.writeInt32(90, tableNodeIndex);
		extendedDxfWriter.write(300, tableName);
		extendedDxfWriter.write(301, tableDescription);

		extendedDxfWriter.writeInt32(91, columnInfos.size());
		for (ColumnInfo col : columnInfos) {
			col.write(extendedDxfWriter);
		}

		// sizeX holds the number of rows and sizeY the number of columns, as the reader creates
		// the grid, so group 92 receives the row count and the outer loop runs over rows.
		int cols = cells.sizeX();
		int rows = cells.sizeY();
		extendedDxfWriter.writeInt32(92, cols);
		for (int r = 0; r < cols; ++r) {
			extendedDxfWriter.writeInt32(90, rowIDs.get(r));
			for (int c = 0; c < rows; ++c) {
				// Each cell writes its values with 170 as its type group, which the reader uses to
				// step to the next column.
				cells.getElementAt(r, c).write(extendedDxfWriter, 170);
			}
		}

		extendedDxfWriter.writeInt32(93, nextRowID);
		extendedDxfWriter.write(290, flag1);
		extendedDxfWriter.write(291, flag2);
		extendedDxfWriter.write(292, flag3);
	}

	public int getTableNodeIndex() {
		return tableNodeIndex;
	}

	public void setTableNodeIndex(int tableNodeIndex) {
		this.tableNodeIndex = tableNodeIndex;
	}

	@NotNull
	public String getTableName() {
		return tableName;
	}

	public void setTableName(@NotNull String tableName) {
		this.tableName = tableName;
	}

	@NotNull
	public String getTableDescription() {
		return tableDescription;
	}

	public void setTableDescription(@NotNull String tableDescription) {
		this.tableDescription = tableDescription;
	}

	@NotNull
	public MutableIndexable<ColumnInfo> getColumnInfos() {
		return columnInfos;
	}

	public void setColumnInfos(@NotNull MutableIndexable<ColumnInfo> columnInfos) {
		this.columnInfos = columnInfos;
	}

	@NotNull
	public TwoDimensionalAccess<AcEvalExpr.EvalVariant> getCells() {
		return cells;
	}

	void setCells(@NotNull TwoDimensionalAccess<AcEvalExpr.EvalVariant> cells) {
		this.cells = cells;
	}

	@NotNull
	public MutableIndexable<Integer> getRowIDs() {
		return rowIDs;
	}

	void setRowIDs(@NotNull MutableIndexable<Integer> rowIDs) {
		this.rowIDs = rowIDs;
		// Folding with max from 0 gives the largest ID plus one: IDs {0, 3, 1} give 4, and an
		// empty list or one with only negative IDs gives 1.
		this.nextRowID = Types.foldLeft(rowIDs, 0, Math::max) + 1;
	}

	public void setRowIDsAndCells(@NotNull MutableIndexable<Integer> rowIDs, @NotNull TwoDimensionalAccess<AcEvalExpr.EvalVariant> cells) {
		// Row IDs and cells must describe the same number of rows, so a mismatch throws before
		// either field is changed.
		if (rowIDs.size() != cells.sizeX()) {
			throw new IllegalArgumentException(String.format("Number of row ids (%d) and X size of cells (%d) must be the same!", rowIDs.size(), cells.sizeX()));
		}
		setRowIDs(rowIDs);
		setCells(cells);
	}

	public void setRowIDsAndCells(@NotNull TwoDimensionalAccess<AcEvalExpr.EvalVariant> cells) {
		final int cols = cells.sizeX();
		// Numbers the rows 0..n-1 by position, so nextRowID becomes n, or 1 for an empty grid.
		setRowIDsAndCells(MutableIndexable.fromIterable(cols, Range.indexes(cols)), cells);
	}

	public int getNextRowID() {
		return nextRowID;
	}

	public void setNextRowID(int nextRowID) {
		this.nextRowID = nextRowID;
	}

	public boolean isFlag1() {
		return flag1;
	}

	public void setFlag1(boolean flag1) {
		this.flag1 = flag1;
	}

	public boolean isFlag2() {
		return flag2;
	}

	public void setFlag2(boolean flag2) {
		this.flag2 = flag2;
	}

	public boolean isFlag3() {
		return flag3;
	}

	public void setFlag3(boolean flag3) {
		this.flag3 = flag3;
	}

	@Override
	public void accept(@NotNull AcEvalExprVisitor acEvalExprVisitor) {
		acEvalExprVisitor.visit(this);
	}

	@Override
	@Nullable
	public AcBlockPropertiesTable getSameObject(@NotNull Drawing targetDrawing) {
		// No matching object is looked up in the target drawing; null is returned for any target.
		return null;
	}

	@Override
	@NotNull
	protected AcBlockPropertiesTable create(@NotNull Drawing drawing) {
		return new AcBlockPropertiesTable(drawing);
	}

	@Override
	protected boolean needsClassRegister(@NotNull AcVersion acVersion) {
		return true;
	}

	@NotNull
	@Override
	public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
		return AcEvalGraph.CAPABILITY_FLAGS;
	}

	@Override
	@NotNull
	public MissingSeverity getMissingSeverity() {
		return MissingSeverity.Venial;
	}

	@Override
	@NotNull
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		return PrivacyLeakFlags.NAMES;
	}

	@Override
	@NotNull
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		return PrivacyLeakFlags.NAMES;
	}

	@Override
	@NotNull
	public String getDxfRecordName() {
		return DXF_RECORD_NAME;
	}

	@Override
	@Nullable
	public String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}

	@Override
	protected void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
		super.collectReferences(collector);
		// Both handles of every column are passed to the collector in addition to the parent's
		// references.
		collector.addHandles(Types.view(columnInfos, ColumnInfo::getParameterHandle));
		collector.addHandles(Types.view(columnInfos, ColumnInfo::getUnknownHandle));
	}

	// ****************************************************************
	// ColumnInfo class for properties tables
	// ****************************************************************

	public static class ColumnInfo implements DxfIOInterface {

		/**
		 * Counts the 170 groups after group 171: -1 before the first, 0 for the initial value and
		 * 1 for the fallback value, after which the key is removed.
		 */
		private static final String KEY_COUNT_170   = AUTOCAD_CLASS_NAME + ".ColumInfo#COUNT_170";
		/**
		 * Set after the first 340 group of a column, so the next 340 group is taken as the second
		 * handle.
		 */
		private static final String KEY_FLAG_340    = AUTOCAD_CLASS_NAME + ".ColumnInfo#FLAG_340";
		/**
		 * The typed value currently being read; while it is set, most groups are handed to it
		 * rather than to the column's own fields.
		 */
		private static final String KEY_TYPED_VALUE = AUTOCAD_CLASS_NAME + ".ColumnInfo#TYPED_VALUE";

		// first group 340
		@Nullable private AcHandle parameterHandle;
		private short unknown1;
		private short unknown2 = -1;
		@NotNull private String columnName = "";
		@NotNull private AcEvalExpr.ParameterNodeConnection nodeConnection = new AcEvalExpr.ParameterNodeConnection();
		@NotNull private AcEvalExpr.EvalVariant initialValue = AcEvalExpr.EvalVariant.NULL;
		@NotNull private AcEvalExpr.EvalVariant fallbackValue = AcEvalExpr.EvalVariant.NULL;
		private boolean flag1;
		private boolean flag2;
		private boolean flag3;
		private boolean flag4;
		private boolean flag5;
		@NotNull private String text = "";
		// second group 340
		@Nullable private AcHandle unknownHandle;

		public ColumnInfo() { }

		public ColumnInfo(@NotNull ColumnInfo orig, @NotNull CloneContext cloneContext) {
			if (orig.parameterHandle != null) {
				// Handles are not copied directly: clone listeners set them to the cloned target
				// once the clone context creates it, and they stay null if the original had none.
				cloneContext.addCloneListener(orig.parameterHandle, CloneContext.CloneCreation.SharedCreate, (src, dest) -> this.parameterHandle = dest);
			}
			this.unknown1 = orig.unknown1;
			this.unknown2 = orig.unknown2;
			this.columnName = orig.columnName;
			this.nodeConnection = orig.nodeConnection.getCopy();
			this.initialValue = Copyable.copy(orig.initialValue);
			this.fallbackValue = Copyable.copy(orig.fallbackValue);
			this.flag1 = orig.flag1;
			this.flag2 = orig.flag2;
			this.flag3 = orig.flag3;
			this.flag4 = orig.flag4;
			this.flag5 = orig.flag5;
			this.text = orig.text;
			if (orig.unknownHandle != null) {
				cloneContext.addCloneListener(orig.unknownHandle, CloneContext.CloneCreation.SharedCreate, (src, dest) -> this.unknownHandle = dest);
			}
		}

		@Override
		public boolean setGroup(short groupCode, double value, @NotNull DxfReadState dxfReadState) {
			return setValueGroup(new DxfFloatGroup(groupCode, value), dxfReadState);
		}

		@Override
		public boolean setGroup(short groupCode, short value, @NotNull DxfReadState dxfReadState) {
			AcEvalExpr.TypedValue tv = dxfReadState.getTemporaryData(KEY_TYPED_VALUE, AcEvalExpr.TypedValue.class);
			// While a typed value is being read, short groups go into it, except 170 (which starts
			// the next value) and 290 (which follows the values).
			if (tv != null && groupCode != 290 && groupCode != 170) {
				DxfInt16Group int16Group = new DxfInt16Group(groupCode, value);
				tv.setGroupDuringDxfRead(int16Group);
				return true;
			}

			switch (groupCode) {
				case 170: {
					Counter count170 = dxfReadState.getTemporaryData(KEY_COUNT_170, Counter.class);
					// A 170 before any 171 is the column's first short field; after 171 the
					// counter decides between the initial and the fallback value.
					if (count170 == null) {
						this.unknown1 = value;
						return true;
					}
					count170.add1();
					switch (count170.getValue()) {
						case 0:
							// -9999 is stored as NULL, and no typed value collects the groups that
							// follow.
							if (value == -9999) {
								this.initialValue = AcEvalExpr.EvalVariant.NULL;
								dxfReadState.removeTemporaryData(KEY_TYPED_VALUE);
							} else {
								this.initialValue = new AcEvalExpr.TypedValue(value);
								// Registering the new value routes the value groups that follow
								// into it until the next 170 or 290.
								dxfReadState.setTemporaryData(KEY_TYPED_VALUE, this.initialValue);
							}
							break;
						case 1:
							if (value == -9999) {
								this.fallbackValue = AcEvalExpr.EvalVariant.NULL;
								dxfReadState.removeTemporaryData(KEY_TYPED_VALUE);
							} else {
								this.fallbackValue = new AcEvalExpr.TypedValue(value);
								dxfReadState.setTemporaryData(KEY_TYPED_VALUE, this.fallbackValue);
							}
							// The counter is removed after the second value, ending the 170
							// sequence for this column.
							dxfReadState.removeTemporaryData(KEY_COUNT_170);
							break;
						default:
							dxfReadState.removeTemporaryData(KEY_COUNT_170);
							dxfReadState.removeTemporaryData(KEY_TYPED_VALUE);
							return false;
					}
					return true;
				}
				case 171:
					this.unknown2 = value;
					// Group 171 precedes the value section, so it starts the 170 counter at -1;
					// the next 170 moves it to 0 for the initial value.
					dxfReadState.setTemporaryData(KEY_COUNT_170, new SimpleCounter(-1));
					return true;
				case 290:
					// Group 290 follows the fallback value, so it closes any typed value still
					// collecting groups.
					dxfReadState.removeTemporaryData(KEY_TYPED_VALUE);
					this.flag1 = value != 0;
					return true;
				case 291:
					this.flag2 = value != 0;
					return true;
				case 292:
					this.flag3 = value != 0;
					return true;
				case 293:
					this.flag4 = value != 0;
					return true;
				case 294:
					this.flag5 = value != 0;
					return true;
				default:
					break;
			}
			return setValueGroup(new DxfInt16Group(groupCode, value), dxfReadState);
		}

		@Override
		public boolean setGroup(short groupCode, int value, @NotNull DxfReadState dxfReadState) {
			AcEvalExpr.TypedValue tv = dxfReadState.getTemporaryData(KEY_TYPED_VALUE, AcEvalExpr.TypedValue.class);
			// Unlike the short overload, every 32-bit group goes to an active typed value; the
			// node ID group 90 is written before the values, when none is active.
			if (tv != null) {
				DxfInt32Group int32Group = new DxfInt32Group(groupCode, value);
				tv.setGroupDuringDxfRead(int32Group);
				return true;
			}
			switch (groupCode) {
				case 90:
					this.nodeConnection.nodeID = value;
					return true;
			}
			return setValueGroup(new DxfInt32Group(groupCode, value), dxfReadState);
		}

		@Override
		public boolean setGroup(short groupCode, long value, @NotNull DxfReadState dxfReadState) {
			return setValueGroup(new DxfInt64Group(groupCode, value), dxfReadState);
		}

		@Override
		public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState dxfReadState) {
			AcEvalExpr.TypedValue tv = dxfReadState.getTemporaryData(KEY_TYPED_VALUE, AcEvalExpr.TypedValue.class);
			if (tv != null) {
				DxfStringGroup stringGroup = new DxfStringGroup(groupCode, value);
				tv.setGroupDuringDxfRead(stringGroup);
				return true;
			}
			switch (groupCode) {
				case 300:
					this.columnName = value;
					return true;
				case 301:
					this.nodeConnection.connectionName = value;
					return true;
				case 302:
					this.text = value;
					return true;
				case 340: {
					// first would be parameterHandle, second is unknownHandle
					long handle = AcHandle.parseHandle(value);
					if (dxfReadState.getTemporaryData(KEY_FLAG_340) != null) {
						dxfReadState.addHandleResolver(handle, other -> this.unknownHandle = other);
						dxfReadState.removeTemporaryData(KEY_FLAG_340);
						return false;
					}
					dxfReadState.addHandleResolver(handle, other -> this.parameterHandle = other);
					dxfReadState.setTemporaryData(KEY_FLAG_340, true);
					dxfReadState.removeTemporaryData(KEY_TYPED_VALUE);
					return true;
				}
				default:
					break;
			}
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState dxfReadState) {
			return setValueGroup(new DxfByteArrayGroup(groupCode, value), dxfReadState);
		}

		/**
		 * Shared fallback for groups with no field of their own: consumed only while a typed value
		 * is active, otherwise reported as not consumed.
		 */
		private static boolean setValueGroup(@NotNull DxfGroup group, @NotNull DxfReadState dxfReadState) {
			AcEvalExpr.TypedValue tv = dxfReadState.getTemporaryData(KEY_TYPED_VALUE, AcEvalExpr.TypedValue.class);
			if (tv != null) {
				tv.setGroupDuringDxfRead(group);
				return true;
			}
			return false;
		}

		@Override
		public boolean finishRead(@NotNull DxfReadState dxfReadState) {
			return true;
		}

		@Override
		public void prepareWrite(@NotNull WritePreparator writePreparator) {
		}

		@Override
		public void write(@NotNull ExtendedDxfWriter out) throws AcException {
			// The order mirrors the reader: the first 340 and 170 come before 171 starts the value
			// counter, each value opens with a 170 type group, 290 closes the value section, and
			// the final 340 tells the table this column is complete.
			out.write(340, parameterHandle);
			out.writeInt16(170, unknown1);
			out.writeInt16(171, unknown2);
			out.write(300, columnName);
			out.write(301, nodeConnection.getConnectionName());
			out.writeInt32(90, nodeConnection.getNodeID());
			initialValue.write(out, 170);
			fallbackValue.write(out, 170);
			out.write(290, flag1);
			out.write(291, flag2);
			out.write(292, flag3);
			out.write(293, flag4);
			out.write(294, flag5);
			out.write(302, text);
			out.write(340, unknownHandle);
		}

		@Nullable
		public AcHandle getParameterHandle() {
			return parameterHandle;
		}

		public void setParameterHandle(@Nullable AcHandle parameterHandle) {
			this.parameterHandle = parameterHandle;
		}

		public short getUnknown1() {
			return unknown1;
		}

		public void setUnknown1(short unknown1) {
			this.unknown1 = unknown1;
		}

		public short getUnknown2() {
			return unknown2;
		}

		public void setUnknown2(short unknown2) {
			this.unknown2 = unknown2;
		}

		@NotNull
		public String getColumnName() {
			return columnName;
		}

		public void setColumnName(@NotNull String columnName) {
			this.columnName = columnName;
		}

		@NotNull
		public AcEvalExpr.ParameterNodeConnection getNodeConnection() {
			return nodeConnection;
		}

		public void setNodeConnection(@NotNull AcEvalExpr.ParameterNodeConnection nodeConnection) {
			this.nodeConnection = nodeConnection;
		}

		@NotNull
		public AcEvalExpr.EvalVariant getInitialValue() {
			return initialValue;
		}

		public void setInitialValue(@NotNull AcEvalExpr.EvalVariant initialValue) {
			this.initialValue = initialValue;
		}

		@Nullable
		public AcEvalExpr.EvalVariant getFallbackValue() {
			return fallbackValue;
		}

		public void setFallbackValue(@NotNull AcEvalExpr.EvalVariant fallbackValue) {
			this.fallbackValue = fallbackValue;
		}

		public boolean isFlag1() {
			return flag1;
		}

		public void setFlag1(boolean flag1) {
			this.flag1 = flag1;
		}

		public boolean isFlag2() {
			return flag2;
		}

		public void setFlag2(boolean flag2) {
			this.flag2 = flag2;
		}

		public boolean isFlag3() {
			return flag3;
		}

		public void setFlag3(boolean flag3) {
			this.flag3 = flag3;
		}

		public boolean isFlag4() {
			return flag4;
		}

		public void setFlag4(boolean flag4) {
			this.flag4 = flag4;
		}

		public boolean isFlag5() {
			return flag5;
		}

		public void setFlag5(boolean flag5) {
			this.flag5 = flag5;
		}

		@NotNull
		public String getText() {
			return text;
		}

		public void setText(@NotNull String text) {
			this.text = text;
		}

		@Nullable
		public AcHandle getUnknownHandle() {
			return unknownHandle;
		}

		public void setUnknownHandle(@Nullable AcHandle unknownHandle) {
			this.unknownHandle = unknownHandle;
		}
	}
}
