package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * A DS data value of type "keyword". This is basically a string.
 */
public class KeywordDsValue implements DsValue<String> {
  // ****************************************************************************
  // fields
  // ****************************************************************************
  @NotNull
  private final String keyword;

  // ****************************************************************************
  // constructor
  // ****************************************************************************

  /**
   * Creates a new instance.
   *
   * @param value the value of the property
   */
  public KeywordDsValue(@NotNull String value) {
    // The text is stored unchanged, an empty string included.
    this.keyword = value;
  }

  // ****************************************************************************
  // DsValue implementation
  // ****************************************************************************

  @Override
  @NotNull
  public DsValueType getValueType() {
    return DsValueType.Keyword;
  }

  @Override
  public String getData() {
    return keyword;
  }

  // ****************************************************************************
  // DxfWriteInterface implementation
  // ****************************************************************************

  /**
   * Prepares the writing of this property.<br>
   * This method should call {@link WritePreparator#addHandle(long)} for each internally used handle.
   *
   * @param preparator the preparator
   */
  @Override
  public void prepareWrite(@NotNull WritePreparator preparator) {
    // nothing to prepare
  }

  /**
   * Writes the keyword value.
   *
   * @param writer the destination
   * @throws AcException if any exception occurs
   */
  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // Written under GROUP_CODE, the same code the Keyword reader checks for.
    writer.write(GROUP_CODE, keyword);
  }

  // ****************************************************************************
  // Object overrides
  // ****************************************************************************

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    KeywordDsValue that = (KeywordDsValue) o;
    // Equality and hashCode depend only on the text, so two keywords with the same characters are
    // interchangeable as map keys.
    return keyword.equals(that.keyword);
  }

  @Override
  public int hashCode() {
    // Matches equals: equal text gives an equal hash.
    return keyword.hashCode();
  }

  // ****************************************************************************
  // constants
  // ****************************************************************************

  /**
   * The group code of the group that holds the keyword.
   */
  public static final short GROUP_CODE = 0;
}
