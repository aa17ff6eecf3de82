/*
 * Groups a table's content with optional break data and a live list of break ranges. The content
 * is fixed at construction, either built from a table or taken as given. Break data is created on
 * demand, and its three accessors are synchronized so concurrent callers of requireBreakData get
 * the same instance.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.db.AcTable;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

/**
 * Table data with content, break data and break ranges.
 */
public class TableDataR2010 {
    @NotNull
    private final AcDbTableContent tableContent;

    private BreakData breakData;
    @NotNull
    private final List<BreakRange> breakRanges;

    public TableDataR2010(@NotNull AcTable table) {
        tableContent = new AcDbTableContent(table);
        breakRanges = new LinkedList<>();
    }


    public TableDataR2010(@NotNull AcDbTableContent table) {
        tableContent = table;
        breakRanges = new LinkedList<>();
    }


    @NotNull
    public AcDbTableContent getTableContent() {
        return tableContent;
    }

    @Nullable
    public synchronized BreakData getBreakData() {
        return breakData;
    }

    public synchronized void setBreakData(@Nullable BreakData breakData) {
        this.breakData = breakData;
    }

    /**
     * Creates an empty BreakData on first call; later calls return that same object until
     * setBreakData replaces it.
     */
    @NotNull
    public synchronized BreakData requireBreakData() {
        if(breakData == null) {
            breakData = new BreakData();
        }
        return breakData;
    }

    /**
     * Returns the mutable list itself, not a copy, so callers add and remove ranges on it
     * directly.
     */
    @NotNull
    public List<BreakRange> getBreakRanges() {
        return breakRanges;
    }

}
