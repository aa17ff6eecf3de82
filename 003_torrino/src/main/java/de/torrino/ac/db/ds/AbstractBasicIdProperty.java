/*
 * Holds a DS property keyed by an id of type T, with a name, schema and value. These are filled
 * either by the package-private setters or by the reader from getReader. That reader takes group 2
 * as the name, group 90 as a schema index that is resolved only after reading completes, and group
 * 280 as the value type. Once 280 arrives, a ValueReader parses the value from the groups that
 * follow. Writing emits only the id, through the subclass's writeId.
 */
package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcDsData;
import de.torrino.ac.db.AcDsSchema;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * Basic implementation of a data store property.
 */
public abstract class AbstractBasicIdProperty<T> implements DsProperty {

  /**
   * Fixed at construction and never reassigned, unlike the other fields.
   */
  @NotNull
  protected final T id;
  /**
   * Name, value and schema stay null until a setter or the reader fills them.
   */
  private String name;
  private DsValue<?> value;
  private AcDsSchema schema;

  protected AbstractBasicIdProperty(@NotNull final T id) {
    this.id = id;
  }

  @NotNull
  public T getId() {
    return id;
  }

  @Override
  @NotNull
  public String getName() {
    return name;
  }

  /**
   * Sets the property name.
   *
   * @param name the new name
   *
   * @see #getName()
   */
  void setName(@NotNull final String name) {
    this.name = name;
  }

  @NotNull
  @Override
  public DsValue<?> getValue() {
    return value;
  }

  /**
   * Sets the property value.
   *
   * @param value the new value
   *
   * @see #getValue()
   */
  void setValue(@NotNull final DsValue<?> value) {
    this.value = value;
  }

  /**
   * Returns the schema.
   *
   * @return the schema
   */
  public AcDsSchema getSchema() {
    return schema;
  }

  /**
   * Sets the schema.
   *
   * @param schema the new schema
   *
   * @see #getSchema()
   */
  void setSchema(@NotNull final AcDsSchema schema) {
    this.schema = schema;
  }

  /**
   * Writes the ID of this property.
   *
   * @param writer the DS data writer
   *
   * @throws AcException if the data cannot be written
   */
  protected abstract void writeId(@NotNull ExtendedDxfWriter writer) throws AcException;

  @Override
  public void prepareWrite(@NotNull final WritePreparator preparator) {
    // nothing to do here
  }

  /**
   * Only the id is written here; name, schema and value are not emitted by this method.
   */
  @Override
  public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
    writeId(writer);
  }

  /**
   * Each call returns a new reader. Unknown group codes yield false instead of throwing, unlike
   * the wrapper readers in DsUtil.
   */
  DxfReadInterface getReader() {
    return new DxfReadInterface() {
      // Stays null until group 280. After that, every group of any type goes to it, so the name
      // (2) and schema (90) groups are only recognised before 280.
      private DxfReadInterface valueReader;

      @Override
      public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState readState) {
        return valueReader != null && valueReader.setGroup(groupCode, value, readState);
      }

      @Override
      public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState readState) {
        if (valueReader != null) {
          return valueReader.setGroup(groupCode, value, readState);
        }
        switch (groupCode) {
          case 280: {
            // The short type code is mapped through DsValueType.fromInternal. The parsed value is
            // stored directly in the outer field rather than through setValue.
            valueReader = new ValueReader(DsValueType.fromInternal(value)) {
              @Override
              protected void registerValue(@NotNull final DsValue<?> value) {
                AbstractBasicIdProperty.this.value = value;
              }
            };
            return true;
          }
        }
        // An unrecognised short group before 280 is reported as not consumed rather than rejected.
        return false;
      }

      @Override
      public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState readState) {
        if (valueReader != null) {
          return valueReader.setGroup(groupCode, value, readState);
        }
        switch (groupCode) {
          case 90: {
            final Drawing drawing = readState.getDrawing();
            // The schema lookup runs as a completion runner, using the drawing captured now and
            // the AcDs data it holds once reading completes. The assertion expects that data to
            // exist by then.
            readState.addCompletionRunner(() -> {
              final AcDsData acdsData = drawing.getAcdsData();
              assert acdsData != null;
              schema = acdsData.getSchema(value);
            });
            return true;
          }
        }
        return false;
      }

      @Override
      public boolean setGroup(final short groupCode, final long value, @NotNull final DxfReadState readState) {
        return valueReader != null && valueReader.setGroup(groupCode, value, readState);
      }

      @Override
      public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState readState) {
        if (valueReader != null) {
          return valueReader.setGroup(groupCode, value, readState);
        }
        switch (groupCode) {
          case 2: {
            name = value;
            return true;
          }
        }
        return false;
      }

      @Override
      public boolean setGroup(final short groupCode, @NotNull final byte[] value, @NotNull final DxfReadState readState) {
        return valueReader != null && valueReader.setGroup(groupCode, value, readState);
      }

      @Override
      public boolean finishRead(@NotNull final DxfReadState readState) {
        // Returns true without passing finishRead on to valueReader.
        return true;
      }
    };
  }
}
