package de.torrino.ac.db.ds;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.db.AcDsSchema;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;
import de.torrino.generics.function.Procedure1;

/**
 * Some utility methods to help building ASDK data stores.
 */
public class DsUtil {


  /**
   * Returns a {@link DxfReadInterface} to read a {@link PropertyDescription}.
   * The newly created description is passed to the given <code>setter</code> (see {@link Procedure1#apply(Object)}).
   *
   * @param type           the description type
   * @param setter         the setter
   *
   * @return the reader interface
   */
  public static DxfReadInterface getPropertyDescriptionReader(@NotNull final String type, @NotNull final Procedure1<PropertyDescription> setter) {
    // The setter receives the description before any of its groups are read. Its reader fills it
    // in afterwards.
    final PropertyDescription pd = new PropertyDescription(type);
    setter.apply(pd);
    return pd.getReader();
  }

  /**
   * Returns a {@link DxfReadInterface} to read a {@link DsProperty}.
   * One of the following codes must be the first DS data entry:<ul>
   * <li> 1: for a {@link NameIdProperty}</li>
   * <li> 95: for a {@link IntIdProperty}, which will be indicated by a {@link IntIdProperty} being passed to the <code>setter</code></li>
   * </ul>
   * The given <code>setter</code> is used to store the property (see {@link Procedure1#apply(Object)}).
   *
   * @return the reader interface
   */
  public static DxfReadInterface getDsPropertyReader(@NotNull final Procedure1<DsProperty> setter) {
    // The first group decides the property kind: int group 95 makes an IntIdProperty and string
    // group 1 a NameIdProperty. Every later group is forwarded to that property's reader. The
    // setter is called before the property's content is read.
    return new DxfReadInterface() {
      private DxfReadInterface reader;

      @Override
      public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState readState) {
        if (reader != null) {
          return reader.setGroup(groupCode, value, readState);
        }
        // Any other first group throws, except a short group.
        throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
      }

      @Override
      public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState readState) {
        // A short group before the id returns false instead of throwing, unlike the other types.
        return reader != null && reader.setGroup(groupCode, value, readState);
      }

      @Override
      public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState readState) {
        if (reader != null) {
          return reader.setGroup(groupCode, value, readState);
        }
        switch (groupCode) {
          case 95: {
            final IntIdProperty property = new IntIdProperty(value);
            setter.apply(property);
            reader = property.getReader();
            return true;
          }
        }
        // Any int group other than 95 cannot start a property.
        throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
      }

      @Override
      public boolean setGroup(final short groupCode, final long value, @NotNull final DxfReadState readState) {
        if (reader != null) {
          return reader.setGroup(groupCode, value, readState);
        }
        throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
      }

      @Override
      public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState readState) {
        if (reader != null) {
          return reader.setGroup(groupCode, value, readState);
        }
        switch (groupCode) {
          case 1: {
            final NameIdProperty property = new NameIdProperty(value);
            setter.apply(property);
            reader = property.getReader();
            return true;
          }
        }
        // Any string group other than 1 cannot start a property.
        throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
      }

      @Override
      public boolean setGroup(final short groupCode, @NotNull final byte[] value, @NotNull final DxfReadState readState) {
        if (reader != null) {
          return reader.setGroup(groupCode, value, readState);
        }
        throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
      }

      @Override
      public boolean finishRead(@NotNull final DxfReadState readState) {
        return reader == null || reader.finishRead(readState);
      }
    };
  }

  /**
   * Returns a {@link DxfReadInterface} to read a {@link SimpleProperty}.
   * Group 280 (the value type) must be the first DS data entry.
   * The given <code>setter</code> is used to store the property (see {@link Procedure1#apply(Object)}).
   *
   * @return the reader interface
   */
  public static DxfReadInterface getSimplePropertyReader(@NotNull final String name, @NotNull final Procedure1<SimpleProperty> setter) {
    // The first group must be short group 280, the value type. After that every group goes to the
    // value reader, and any other first group throws. The SimpleProperty is built only once the
    // value reader registers a complete value.
    return new DxfReadInterface() {
      private ValueReader valueReader;

      @Override
      public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState readState) {
        if (valueReader != null) {
          return valueReader.setGroup(groupCode, value, readState);
        }
        throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
      }

      @Override
      public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState readState) {
        if (valueReader != null) {
          return valueReader.setGroup(groupCode, value, readState);
        }
        switch (groupCode) {
          case 280: {
            valueReader = new ValueReader(value) {
              @Override
              protected void registerValue(@NotNull final DsValue<?> dsValue) {
                // Each registered value creates a new SimpleProperty passed to the setter.
                setter.apply(new SimpleProperty(name, dsValue));
              }
            };
            return true;
          }
        }
        throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
      }

      @Override
      public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState readState) {
        if (valueReader != null) {
          return valueReader.setGroup(groupCode, value, readState);
        }
        throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
      }

      @Override
      public boolean setGroup(final short groupCode, final long value, @NotNull final DxfReadState readState) {
        if (valueReader != null) {
          return valueReader.setGroup(groupCode, value, readState);
        }
        throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
      }

      @Override
      public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState readState) {
        if (valueReader != null) {
          return valueReader.setGroup(groupCode, value, readState);
        }
        throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
      }

      @Override
      public boolean setGroup(final short groupCode, @NotNull final byte[] value, @NotNull final DxfReadState readState) {
        if (valueReader != null) {
          return valueReader.setGroup(groupCode, value, readState);
        }
        throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
      }

      @Override
      public boolean finishRead(@NotNull final DxfReadState readState) {
        // No value reader means nothing was read, which counts as success. Otherwise the value
        // reader finishes its value.
        return valueReader == null || valueReader.finishRead(readState);
      }
    };
  }

  /**
   * Creates an {@link DsProperty} with specified parameters implementing class {@link IntIdProperty};
   * to be used by external classes.
   *
   * @param id     the property integer identifier
   * @param name   the property name
   * @param schema the property schema
   * @param value  the property value
   *
   * @return the resulting {@link DsProperty}
   */
  @NotNull
  public static DsProperty makeProperty(final int id, @NotNull final String name, @NotNull final AcDsSchema schema, @NotNull final DsValue<?> value) {
    // This overload is the way to build a property from outside the package, because the setters
    // are package-private. The arguments are not checked here.
    final IntIdProperty result = new IntIdProperty(id);
    result.setName(name);
    result.setSchema(schema);
    result.setValue(value);
    return result;
  }

  /**
   * Creates an {@link DsProperty} with specified parameters implementing class {@link NameIdProperty};
   * to be used by external classes.
   *
   * @param id     the property string identifier
   * @param name   the property name
   * @param schema the property schema
   * @param value  the property value
   *
   * @return the resulting {@link DsProperty}
   */
  @NotNull
  public static DsProperty makeProperty(@NotNull final String id, @NotNull final String name, @NotNull final AcDsSchema schema, @NotNull final DsValue<?> value) {
    // Same as the int overload, but the id is a string and the property is a NameIdProperty.
    final NameIdProperty result = new NameIdProperty(id);
    result.setName(name);
    result.setSchema(schema);
    result.setValue(value);
    return result;
  }
}
