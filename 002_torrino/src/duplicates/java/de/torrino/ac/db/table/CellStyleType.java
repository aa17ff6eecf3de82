package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Enums;

/**
 * Cell style type.
 */
public enum CellStyleType {
  /**
   * Listed first so its ordinal is 0; fromInternal depends on declaration order matching the
   * internal values, so reordering constants changes how DXF input is decoded.
   */
  Unknown,
  Cell {
    @Override
    public @NotNull String getMarker() {
      return "CELL";
    }
  },
  Row {
    @Override
    public @NotNull String getMarker() {
      return "ROW";
    }
  },
  Column {
    @Override
    public @NotNull String getMarker() {
      return "COLUMN";
    }
  },
  FormattedTableData,
  Table {
    @Override
    public @NotNull String getMarker() {
      return super.getMarker();
    }
  };

  // =============================================================================================
  // Instance members
  // =============================================================================================

  /**
   * Gets the marker used in DXF (internally).
   * @return the marker; never {@code null}
   */
  public @NotNull String getMarker() {
    // Types that do not override this yield an empty marker, so Unknown and FormattedTableData
    // carry none.
    return "";
  }

  // =============================================================================================
  // Static access
  // =============================================================================================

  /**
   * Converts the cell style type parsed from DXF into cell style type enum values.
   * @param internalValue the internal value
   * @return the (external) enum value; never {@code null}
   */
  public static @NotNull CellStyleType fromInternal(int internalValue) {
    // Ordinal lookup: an internal value outside the constant range falls back to Unknown instead
    // of failing.
    return Enums.getEnumFromOrdinal(values(), internalValue, Unknown);
  }
}
