/*
 * Base for DXF table data that holds columns, rows and field handles, read through a stack of
 * nested readers. A group 100 naming "AcDbLinkedTableData" starts that stack. Groups 90, 91 and 92
 * then give the number of columns, rows and field handles that follow. Each 300 or 301 group
 * creates a column or row and pushes it as the active reader. Every setGroup overload forwards to
 * the active reader first. write emits the same layout: the marker, then the column count and
 * columns, the row count and rows, and the field-handle count with one 360 group per handle. The
 * copy constructor deep-clones columns and rows and maps field handles through the clone context.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DataValue;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * The object defined by the "AcDbLinkedTableData" sub-class.
 * <p>
 * Holds the columns, the rows and the field handles of a table.
 */
public abstract class AcLinkedTableData extends AcLinkedData {
	public static final String AUTOCAD_CLASS_NAME = "AcDbLinkedTableData";

	public static final short CODE_DATA_BEGIN = 1;
	public static final short CODE_DATA_END = 309;


	/**
	 * This suffix is appended to a style name to build its begin marker, for example
	 * "TABLEFORMAT_BEGIN" in AcFormattedTableData.
	 */
	public static final String SUFFIX_BEGIN = "_BEGIN";
	public static final String SUFFIX_END = "_END";

	/**
	 * These keys hold how many columns and rows may still be created. Each 300 or 301 group lowers
	 * its count by one.
	 */
	private static final String KEY_COLUMNS_TO_GO = AcLinkedTableData.class.getSimpleName() + "#ColumnsLeft";
	private static final String KEY_ROWS_TO_GO = AcLinkedTableData.class.getSimpleName() + "#RowsLeft";
	private static final String KEY_FIELDS_TO_GO = AcLinkedTableData.class.getSimpleName() + "#FieldsLeft";

	static final String KEY_CELLS_TO_GO = AcLinkedTableData.class.getSimpleName() + "#CellsLeft";
	static final String KEY_CONTENTS_TO_GO = AcLinkedTableData.class.getSimpleName() + "#ContentsLeft";

	/**
	 * The owner is added by collectReferences. Its handle is also the key under which the copy
	 * constructor waits for cloning to finish.
	 */
	@NotNull
	private final AcHandledObject<?> owner;
	@NotNull
	private List<ColumnData> columns;
	@NotNull
	private List<RowData> rows;
	/**
	 * This stays null until a positive group 92, a resolved 360 handle, addFieldReference, or a
	 * copy from a source with handles. write treats null the same as an empty list.
	 */
	@Nullable
	private List<AcHandle> fieldHandles = null;

	protected AcLinkedTableData(@NotNull AcHandledObject<?> owner) {
		this.owner = owner;
		columns = new LinkedList<>();
		rows = new LinkedList<>();
	}

	protected AcLinkedTableData(@NotNull AcHandledObject<?> owner,
								@NotNull AcLinkedTableData src,
								@NotNull CloneContext ctx) {
		super(src);
		this.owner = owner;

		// An empty source gives a new LinkedList. Otherwise an ArrayList is sized to the source,
		// and each entry is a deep clone.
		if (src.columns.isEmpty()) {
			columns = new LinkedList<>();
		}
		else {
			columns = new ArrayList<>(src.columns.size());
			for (ColumnData columnData: src.columns) {
				columns.add(columnData.getDeepClone(ctx));
			}
		}

		if (src.rows.isEmpty()) {
			rows = new LinkedList<>();
		}
		else {
			rows = new ArrayList<>(src.rows.size());
			for (RowData rowData: src.rows) {
				rows.add(rowData.getDeepClone(ctx));
			}
		}

		if (src.fieldHandles != null && !src.fieldHandles.isEmpty()) {
			fieldHandles = new ArrayList<>(src.fieldHandles.size());
			for (AcHandle handle: src.fieldHandles) {
				// A handle whose clone is not created yet is stored as null. The listener later
				// puts the clone at the remembered index, and cleanup drops any remaining
				// nulls.
				AcHandle real = ctx.getRegisteredCloneHandle(handle);
				fieldHandles.add(real);
				if (real == null) {
					// The slot of the null placeholder is captured, so the listener fills exactly
					// the position that this source handle held.
					final int index = fieldHandles.size() - 1;
					ctx.addCloneListener(handle, CloneContext.CloneCreation.SharedCreate, (msg, h) -> {
						assert fieldHandles != null;
						fieldHandles.set(index, h);
					});
				}
			}
			ctx.addFinishedCloningListener(owner.getHandle(), (msg, clone, info) -> {
				assert fieldHandles != null;
				fieldHandles.removeIf(Objects::isNull);
			});
		}
	}

	/**
	 * Only the owner and the rows report references here; columns and field handles are not
	 * collected.
	 */
	public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
		collector.add(owner);
		rows.forEach(row -> row.collectReferences(collector));
	}


	@Override
	public boolean setGroup(short code, @NotNull String string, @NotNull DxfReadState state) {
		// An active nested reader takes every string group, even group 100.
		DxfReadInterface active = StackedIOHelper.getActiveReader(state);
		if (active != null) {
			return active.setGroup(code, string, state);
		}
		switch (code) {
			case 100:
				if (string.equals(AUTOCAD_CLASS_NAME)) {
					// The marker for this class resets the reader stack. The group is still passed
					// to the parent so the parent can see its subclass marker.
					StackedIOHelper.initStack(state);
				}
				return super.setGroup(code, string, state);
			default:
				if (StackedIOHelper.isActive(state)) {
					switch (code) {
						case 300:
							// The remaining count comes from group 90. With a count of 2, two 300
							// groups create columns, and a third falls through to the parent.
							Integer integer = (Integer) state.getTemporaryData(KEY_COLUMNS_TO_GO);
							assert integer != null;
							if (integer > 0) {
								ColumnData column = new ColumnData(string);
								columns.add(column);
								state.setTemporaryData(KEY_COLUMNS_TO_GO, integer - 1);
								// The new column becomes the active reader, so the groups that
								// follow fill it.
								StackedIOHelper.pushActiveReader(state, column);
								return true;
							}
							break;
						case 301:
							integer = (Integer) state.getTemporaryData(KEY_ROWS_TO_GO);
							assert integer != null;
							if (integer > 0) {
								RowData row = new RowData(string);
								rows.add(row);
								state.setTemporaryData(KEY_ROWS_TO_GO, integer - 1);
								StackedIOHelper.pushActiveReader(state, row);
								return true;
							}
							break;
						case 360:
							// handle list may be created on reading 92 group
							state.addHandleResolver(AcHandle.parseHandle(string), (handle) -> {
								// A 360 group without a positive 92 before it logs an error and
								// starts a list, so the handle is still kept.
								if (fieldHandles == null) {
									Debug.error("Missing field handles init!");
									fieldHandles = new LinkedList<>();
								}
								fieldHandles.add(handle);
							});
							return true;
					}
				}
				return super.setGroup(code, string, state);
		}
	}


	@Override
	public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
		// Integer groups are handled only while the stack is active. Otherwise this returns false
		// and does not ask the parent, unlike the string overload.
		if (StackedIOHelper.isActive(state)) {
			DxfReadInterface active = StackedIOHelper.getActiveReader(state);
			if (active != null) {
				return active.setGroup(code, value, state);
			}
			switch (code) {
				case 90:
					// ignore negative and zero
					if (value > 0) {
						// A positive count replaces the list with an empty one and drops any
						// columns added before it.
						state.setTemporaryData(KEY_COLUMNS_TO_GO, value);
						columns = new ArrayList<>();
					}
					return true;
				case 91:
					if (value > 0) {
						state.setTemporaryData(KEY_ROWS_TO_GO, value);
						// As with columns, a positive row count starts a fresh list.
						rows= new ArrayList<>();
					}
					return true;
				case 92:
					if (value > 0) {
						state.setTemporaryData(KEY_FIELDS_TO_GO, value);
						// Handles are appended later by the 360 resolvers, so this list starts
						// empty.
						fieldHandles = new ArrayList<>();
					}
					return true;
			}
		}
		return false;
	}

	@Override
	public boolean setGroup(short code, @NotNull byte[] bytes, @NotNull DxfReadState state) {
		if (StackedIOHelper.isActive(state)) {
			DxfReadInterface active = StackedIOHelper.getActiveReader(state);
			if (active != null) {
				return active.setGroup(code, bytes, state);
			}
		}
		return false;
	}


	@Override
	public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
		if (StackedIOHelper.isActive(state)) {
			DxfReadInterface active = StackedIOHelper.getActiveReader(state);
			if (active != null) {
				return active.setGroup(code, value, state);
			}
		}
		return false;
	}

	@Override
	public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
		if (StackedIOHelper.isActive(state)) {
			DxfReadInterface active = StackedIOHelper.getActiveReader(state);
			if (active != null) {
				return active.setGroup(code, value, state);
			}
		}
		return false;
	}

	@Override
	public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
		if (StackedIOHelper.isActive(state)) {
			DxfReadInterface active = StackedIOHelper.getActiveReader(state);
			if (active != null) {
				return active.setGroup(code, value, state);
			}
		}
		return false;
	}


	@Override
	public boolean finishRead(@NotNull DxfReadState state) {
		// Every column and row finishes even after a failure, and any failure makes the result
		// false. Field handles are not checked.
		boolean noError = true;
		for (ColumnData columnData : columns) {
			if (!columnData.finishRead(state)) {
				noError = false;
			}
		}
		for (RowData rowData : rows) {
			if (!rowData.finishRead(state)) {
				noError = false;
			}
		}
		return noError;
	}

	@Override
	public void prepareWrite(@NotNull WritePreparator preparator) {
		for (ColumnData columnData: columns) {
			columnData.prepareWrite(preparator);
		}
		for (RowData rowData: rows) {
			rowData.prepareWrite(preparator);
		}
	}

	@Override
	public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
		super.write(writer);
		// The counts come before their items, in the 90, 91, 92 order that reading expects.
		AcFileObject.writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
		writer.writeInt32(90, columns.size());
		for (ColumnData columnData: columns) {
			columnData.write(writer);
		}
		writer.writeInt32(91, rows.size());
		for (RowData rowData: rows) {
			rowData.write(writer);
		}
		// A null or empty list writes a count of 0 and no 360 groups.
		if (fieldHandles == null || fieldHandles.isEmpty()) {
			writer.writeInt32(92, 0);
		}
		else {
			writer.writeInt32(92, fieldHandles.size());
			for (AcHandle fieldHandle: fieldHandles) {
				writer.write(360, fieldHandle);
			}
		}
	}

	public void addColumn(@NotNull ColumnData columnData) {
		columns.add(columnData);
	}

	public void addRow(@NotNull RowData rowData) {
		rows.add(rowData);
	}

	public void addFieldReference(@NotNull AcHandle handle) {
		// The list is created on first use, because it is null until handles exist.
		if (fieldHandles == null) {
			fieldHandles = new LinkedList<>();
		}
		fieldHandles.add(handle);
	}

	/**
	 * A cellContent object read.
	 */
	public static class ReadCellContent extends CellContent<ReadCellContent> {
		/**
		 * This is the placeholder pushed while reading a cell content, before its type is known.
		 * Group 90 replaces it with the real content. Until then, every delegating accessor and
		 * write throws AcInternalException.
		 */
		private CellContent<?> realContent;

		public ReadCellContent() {
		}

		protected ReadCellContent(@NotNull ReadCellContent src,
									@NotNull CloneContext ctx) {
			super(src, ctx);
			// The real content is cloned only when reading had already created it.
			if (src.realContent != null) {
				this.realContent = src.realContent.getDeepClone(ctx);
			}
		}


		@Override
		public @NotNull ReadCellContent getDeepClone(@NotNull CloneContext ctx) {
			return new ReadCellContent(this, ctx);
		}

		@Override
		public @Nullable AcBlockRecord getBlockRecord() {
			if (realContent == null) {
				throw new AcInternalException("Unfinished reading!");
			}
			return realContent.getBlockRecord();
		}

		@Override
		public @NotNull CellContentFlags getType() {
			if (realContent == null) {
				throw new AcInternalException("Unfinished reading!");
			}
			return realContent.getType();
		}

		@Override
		public @NotNull DataValue getValue() {
			if (realContent == null) {
				throw new AcInternalException("Unfinished reading!");
			}
			return realContent.getValue();
		}

		@Override
		public AcHandle getFieldHandle() {
			if (realContent == null) {
				throw new AcInternalException("Unfinished reading!");
			}
			return realContent.getFieldHandle();
		}

		@Override
		protected @NotNull CellContent<?> getRealContent() {
			if (realContent == null) {
				throw new AcInternalException("Unfinished reading!");
			}
			return realContent;
		}

		@Override
		public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface child) {
			// ignore
		}

		@Override
		public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
			switch (code) {
				case 90:
					// Problem: if the flag isn't set or multiple of type flags are set
					EnumBitMask mask = CellContentFlags.fromInternal(value);
					// The flags are checked in a fixed order: Value, then Field, then Block. If
					// both Field and Block are set, a FieldCellContent is created. If none of the
					// three is set, an exception is thrown.
					if (mask.isSet(CellContentFlags.Value)) {
						realContent = new ValueCellContent();
					}
					else if (mask.isSet(CellContentFlags.Field)) {
						realContent = new FieldCellContent();
					}
					else if (mask.isSet(CellContentFlags.Block)) {
						realContent = new BlockCellContent();
					}
					else {
						throw new AcInternalException("Unknown content type: " + value);
					}
					// The real content replaces this placeholder on the reader stack, so every
					// remaining group of the cell content goes to it.
					StackedIOHelper.exchangeActiveReader(state, realContent);
					return true;
			}
			return false;
		}

		@Override
		public boolean finishRead(@NotNull DxfReadState state) {
			// This always reports success and does not check whether the real content was created.
			return true;
		}

		@Override
		protected void writeContent(@NotNull ExtendedDxfWriter writer) throws AcException {
			// not used
		}

		@Override
		public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
			// The whole output comes from the real content, so writeContent is never reached here.
			if (realContent == null) {
				throw new AcInternalException("Unfinished reading!");
			}
			realContent.write(writer);
		}
	}
}
