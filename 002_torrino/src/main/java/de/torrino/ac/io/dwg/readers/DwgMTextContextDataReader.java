/*
 * Reads MTEXT annotation scale context data, both as a standalone object and, through
 * READER_INSTANCE, when DwgMTextReader finds it embedded in an MTEXT entity. readEntityRelatedData
 * hands the work to the static readContextData, which reads attachment, axis, insertion point,
 * reference rectangle and text sizes, then calls readColumnSettings. readColumnSettings asks for a
 * ColumnInfo through a callback only when the stored column type is not NoColumns, and uses the
 * vertical text size read just before it to turn non-positive column heights into absolute ones.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.AcMTextContextData;
import de.torrino.ac.db.context.MTextContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.util.function.Function;

/**
 * Reader for {@link AcMTextContextData}s.
 */
class DwgMTextContextDataReader extends DwgAnnotationScaleContextDataReader<AcMTextContextData, MTextContextData> {
    /**
     * The reader keeps no fields, so one instance serves every MTEXT entity that carries embedded
     * context data.
     */
    static final DwgMTextContextDataReader READER_INSTANCE = new DwgMTextContextDataReader();

    @Override
    protected void readEntityRelatedData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcHandledObject<?> owner, @NotNull MTextContextData contextData) throws IOException {
        readContextData(reader, contextData);
    }

    static void readContextData(@NotNull DwgReader reader, @NotNull MTextContextData contextData) throws IOException {
        // The current attachment is the fallback, so an unknown code keeps the value already set.
        contextData.setAttachment(AcMText.Attachment.fromInternal(reader.readBitShort(), contextData.getAttachment()));
        contextData.setXAxisDirection(reader.readBitVector3D());
        contextData.setInsertionPoint(reader.readBitPoint3D());
        contextData.setReferenceRectangleWidth(reader.readBitDouble());
        contextData.setReferenceRectangleHeight(reader.readBitDouble());
        contextData.setHorizontalTextSize(reader.readBitDouble());
        contextData.setVerticalTextSize(reader.readBitDouble());

        // The method reference defers requireColumnSettings until a column type other than
        // NoColumns has been read.
        readColumnSettings(reader, contextData.getVerticalTextSize(), contextData::requireColumnSettings);
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "ACDB_MTEXTOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbMTextObjectContextData";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return null;
    }

    @Override
    protected @NotNull AcMTextContextData create(@NotNull DwgReader reader) {
        return new AcMTextContextData(reader.getDrawing());
    }

    /**
     * Reads an MText column info structure.
     */
    static void readColumnSettings(@NotNull DwgReader reader, double verticalTextSize, @NotNull Function<AcMText.ColumnType, MTextContextData.ColumnInfo> columnInfoProvider) throws IOException {
        // An unrecognised code maps to NoColumns, in which case only this short is consumed.
        AcMText.ColumnType columnType = AcMText.ColumnType.fromInternal(reader.readBitShort(), AcMText.ColumnType.NoColumns);
        if (columnType != AcMText.ColumnType.NoColumns) {
            MTextContextData.ColumnInfo columnInfo = columnInfoProvider.apply(columnType);
            columnInfo.setCount(reader.readBitShort());
            columnInfo.setColumnWidth(reader.readBitDouble());
            columnInfo.setGutterWidth(reader.readBitDouble());
            columnInfo.setAutoHeight(reader.readBool());
            columnInfo.setFlowReversed(reader.readBool());

            // Explicit heights are stored only for dynamic columns without auto height, one per
            // column.
            if (!columnInfo.isAutoHeight() && columnType == AcMText.ColumnType.DynamicColumns) {
                double[] heights = new double[columnInfo.getCount()];
                for (int i = 0; i < heights.length; i++) {
                    double h = reader.readBitDouble();
                    // With vertical text size 10: a stored -2 gives 8, a stored 0 gives 10, and a
                    // stored -15 is clamped to 0; positive values are kept as they are.
                    if (h <= 0.0) {
                        // non-positive heights are relative to the vertical text size
                        h = Math.max(verticalTextSize + h, 0);
                    }
                    heights[i] = h;
                }
                columnInfo.setHeights(heights);
            }
        }
    }

    @Override
    public @NotNull Class<AcMTextContextData> getDecaffClass() {
        return AcMTextContextData.class;
    }
}
