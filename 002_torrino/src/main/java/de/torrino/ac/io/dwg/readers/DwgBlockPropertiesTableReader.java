/*
 * Decodes a block properties table. After the one-point parameter base, it reads a node index, a
 * name and a description, then a counted list of column descriptions and a counted grid of rows.
 * Each row is an ID followed by one typed value per column. Columns and rows are buffered in
 * lists, then copied into the indexable and two-dimensional structures the object takes. A
 * next-row ID and three flags end the record.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockPropertiesTable;
import de.torrino.ac.db.AcEvalExpr;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.generics.MutableIndexable;
import de.torrino.generics.mda.TwoDimensionalAccess;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DwgBlockPropertiesTableReader extends DwgBlock1PtParameterReader<AcBlockPropertiesTable> {

	@Override
	protected void readObjectData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final AcBlockPropertiesTable obj) throws IOException {
		super.readObjectData(reader, info, obj);

		obj.setTableNodeIndex(reader.readBitLong());
		obj.setTableName(reader.readVariableText());
		obj.setTableDescription(reader.readVariableText());

		final int columnCount = reader.readBitLong();
		// A negative count means the stream is corrupt, so reading stops with an IOException
		// before any container is sized from it.
		if (columnCount < 0) {
			throw new IOException("Invalid column count in properties table: " + columnCount);
		}
		final List<AcBlockPropertiesTable.ColumnInfo> columnList = new ArrayList<>();
		final long objHandle = obj.getHandle().getValue();
		for (int c = 0; c < columnCount; c++) {
			final AcBlockPropertiesTable.ColumnInfo column = new AcBlockPropertiesTable.ColumnInfo();
			// The parameter handle is resolved later, so the column's setter is registered instead
			// of a value being stored now.
			reader.readHandleAndAddResolver(objHandle, column::setParameterHandle);
			column.setUnknown1(reader.readBitShort());
			column.setUnknown2(reader.readBitShort());
			column.setColumnName(reader.readVariableText());
			column.setNodeConnection(readConnection(reader));
			column.setInitialValue(readTypedValue(reader));
			column.setFallbackValue(readTypedValue(reader));
			column.setFlag1(reader.readBool());
			column.setFlag2(reader.readBool());
			column.setFlag3(reader.readBool());
			column.setFlag4(reader.readBool());
			column.setFlag5(reader.readBool());
			column.setText(reader.readVariableText());
			reader.readHandleAndAddResolver(objHandle, column::setUnknownHandle);
			columnList.add(column);
		}
		final Iterator<AcBlockPropertiesTable.ColumnInfo> columnIter = columnList.iterator();
		// The list holds exactly columnCount columns, which matches the count given to init, with
		// the iterator's next as the supplier.
		final MutableIndexable<AcBlockPropertiesTable.ColumnInfo> columnInfos = MutableIndexable.init(columnCount, columnIter::next);
		obj.setColumnInfos(columnInfos);

		final int rowCount = reader.readBitLong();
		// The same check applies to rows: a negative count aborts the read instead of sizing the
		// grid.
		if (rowCount < 0) {
			throw new IOException("Invalid row count in properties table: " + rowCount);
		}
		final List<Integer> rowIdList = new ArrayList<>();
		final List<List<AcEvalExpr.EvalVariant>> rowValues = new ArrayList<>();
		for (int row = 0; row < rowCount; row++) {
			rowIdList.add(reader.readBitLong());
			final List<AcEvalExpr.EvalVariant> values = new ArrayList<>();
			// Each row holds one value per column, so the stream carries rowCount times
			// columnCount cells. For example, 3 rows by 4 columns reads 3 IDs and 12 values.
			for (int col = 0; col < columnCount; col++) {
				values.add(readTypedValue(reader));
			}
			rowValues.add(values);
		}
		//noinspection unchecked
		final TwoDimensionalAccess<AcEvalExpr.EvalVariant> cells = TwoDimensionalAccess.createNulled(rowCount, columnCount);
		// Row IDs start as placeholder zeros until the copy loop sets each one from the buffered
		// list.
		final MutableIndexable<Integer> rowIDs = MutableIndexable.init(rowCount, () -> 0);
		for (int row = 0; row < rowCount; row++) {
			rowIDs.set(row, rowIdList.get(row));
			final List<AcEvalExpr.EvalVariant> values = rowValues.get(row);
			for (int col = 0; col < columnCount; col++) {
				cells.setElementAt(values.get(col), row, col);
			}
		}
		obj.setRowIDsAndCells(rowIDs, cells);

		// The next-row ID and the three flags come only after the whole grid, so they depend on
		// every cell having been consumed.
		obj.setNextRowID(reader.readBitLong());
		obj.setFlag1(reader.readBool());
		obj.setFlag2(reader.readBool());
		obj.setFlag3(reader.readBool());
	}


	@Override
	@NotNull
	protected AcBlockPropertiesTable create(@NotNull final DwgReader reader) {
		return new AcBlockPropertiesTable(reader.getDrawing());
	}

	@Override
	@NotNull
	public String getAcClass() {
		return "AcDbBlockPropertiesTable";
	}

	@Override
	@NotNull
	public String getDxfObjectType() {
		return "BLOCKPROPERTIESTABLE";
	}

	@Override
	@NotNull
	public Class<AcBlockPropertiesTable> getDecaffClass() {
		return AcBlockPropertiesTable.class;
	}
}
