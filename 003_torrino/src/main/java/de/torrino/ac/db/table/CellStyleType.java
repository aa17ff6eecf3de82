package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Enums;

/**
 * Table cell internal style types
 */
public enum CellStyleType
{
    /**
     * Unknown type of cell or table
     */
    Unknown,
    /**
     * Cell using Marker "CELL"
     */
    Cell
    {
        @Override
        @NotNull
        public String getMarker()
        {
            return "CELL";
        }
    },
    /**
     * Row using Marker "ROW"
     */
    Row
    {
        @Override
        @NotNull
        public String getMarker()
        {
            return "ROW";
        }
    },
    /**
     * Column using Marker "COLUMN"
     */
    Column
    {
        @Override
        @NotNull
        public String getMarker()
        {
            return "COLUMN";
        }
    },
    /**
     * This constant does not override getMarker, so its marker is the empty string, the same as
     * Unknown.
     */
    FormattedTableData,
    Table
    {
        @Override
        @NotNull
        public String getMarker()
        {
            // The override keeps the base result, so Table also has an empty marker.
            return super.getMarker();
        }
    },
    ;

    /**
     * @return the corresponding marker for this cell type
     */
    @NotNull
    public String getMarker()
    {
        return "";
    }

    /**
     * Decoding goes by ordinal, so constant order defines the stored values: Unknown 0, Cell 1,
     * Row 2, Column 3, FormattedTableData 4, Table 5. An out-of-range value falls back to Unknown.
     */
    @NotNull
    public static CellStyleType fromInternal(final int ordinal)
    {
        return Enums.getEnumFromOrdinal(values(),ordinal,Unknown);
    }

}
