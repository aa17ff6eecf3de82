package de.torrino.ac.db.ds;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.db.AcDsSchema;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;

import java.util.function.Consumer;

/**
 * Utility functions for DS parts.
 */
public class DsUtil
{
    /**
     * Gets a reader for a DS property description.
     * A new description is created (each time!).
     *
     * @param propertyNameId name of the property
     * @param propertySetupHandler handler to process the new description to be read
     * @return the reader of the created {@link PropertyDescription}
     */
    @NotNull
    public static DxfReadInterface getPropertyDescriptionReader(
            @NotNull final String propertyNameId,
            @NotNull final Consumer<PropertyDescription> propertySetupHandler)
    {
        // The handler sees the new description before reading starts, so it can register the
        // object that the reader will then fill.
        final PropertyDescription description = new PropertyDescription(propertyNameId);
        propertySetupHandler.accept(description);
        return description.getReader();
    }

    /**
     * Gets a reader for a DS property with a property id internally selected.
     *
     * @param propertyHandler the handler to use to process the new property
     * @return a {@link DxfReadInterface} which reads the new property
     */
    @NotNull
    public static DxfReadInterface getDsPropertyReader(@NotNull final Consumer<DsProperty> propertyHandler)
    {
        // The reader is chosen by the first group: 95 (int) starts an integer-id property, 1
        // (string) starts a name-id property, and from then on every group is passed to that
        // property's reader.
        return new DxfReadInterface()
        {
            private DxfReadInterface reader;

            @Override
            public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState dxfReadState)
            {
                if (this.reader!=null)
                {
                    return this.reader.setGroup(groupCode, value, dxfReadState);
                }
                // Only group 95 or 1 may start a property, so a double before either of them is an
                // error.
                throw new AcRuntimeException("err!UnexpectedGroup", groupCode); // unexpected group
            }

            @Override
            public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState dxfReadState)
            {
                // Unlike the other types, an int16 before the id is not an error; it just returns
                // false so the caller can handle it.
                return this.reader!=null && this.reader.setGroup(groupCode, value, dxfReadState);
            }

            @Override
            public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState dxfReadState)
            {
                if (this.reader!=null)
                {
                    return this.reader.setGroup(groupCode, value, dxfReadState);
                }
                // Group 95 carries the integer property id.
                if (groupCode==95)
                {
                    final IntIdProperty property = new IntIdProperty(value);
                    // The property goes to the handler before any of its data is read; it is
                    // filled in later through the reader.
                    propertyHandler.accept(property);
                    this.reader = property.getReader();
                    return true;
                }
                throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
            }

            @Override
            public boolean setGroup(final short groupCode, final long value, @NotNull final DxfReadState dxfReadState)
            {
                if (this.reader!=null)
                {
                    return this.reader.setGroup(groupCode, value, dxfReadState);
                }
                throw new AcRuntimeException("err!UnexpectedGroup", groupCode); // unexpected group
            }

            @Override
            public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState dxfReadState)
            {
                if (this.reader!=null)
                {
                    return this.reader.setGroup(groupCode, value, dxfReadState);
                }
                // Group 1 carries the property's name id.
                if (groupCode==1)
                {
                    final NameIdProperty property = new NameIdProperty(value);
                    propertyHandler.accept(property);
                    this.reader = property.getReader();
                    return true;
                }
                throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
            }

            @Override
            public boolean setGroup(final short groupCode, @NotNull final byte[] value, @NotNull final DxfReadState dxfReadState)
            {
                if (this.reader!=null)
                {
                    return this.reader.setGroup(groupCode, value, dxfReadState);
                }
                throw new AcRuntimeException("err!UnexpectedGroup", groupCode); // unexpected group
            }

            @Override
            public boolean finishRead(@NotNull final DxfReadState dxfReadState)
            {
                // Nothing is checked at the end, so a property section with no id group still
                // finishes without error.
                return true;
            }
        };
    }

    /**
     * Gets a reader for a simple DS property with a given name.
     *
     * @param dsPropertyName the name to use
     * @param propertyHandler the handler to use to process the new property
     * @return a {@link DxfReadInterface} which reads the new property
     */
    @NotNull
    public static DxfReadInterface getSimplePropertyReader(@NotNull final String dsPropertyName, @NotNull final Consumer<SimpleProperty> propertyHandler)
    {
        // A simple property starts with an int16 group 280, which picks the value type; the
        // ValueReader then reads the value and registers it under the given name.
        return new DxfReadInterface()
        {
            private ValueReader valueReader;

            @Override
            public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState dxfReadState)
            {
                if (this.valueReader!=null)
                {
                    return this.valueReader.setGroup(groupCode, value, dxfReadState);
                }
                throw new AcRuntimeException("err!UnexpectedGroup", groupCode); // unexpected group
            }

            @Override
            public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState dxfReadState)
            {
                if (this.valueReader!=null)
                {
                    return this.valueReader.setGroup(groupCode, value, dxfReadState);
                }
                if (groupCode==280)
                {
                    this.valueReader = new ValueReader(value)
                    {
                        @Override
                        protected void registerValue(@NotNull final DsValue<?> value)
                        {
                            // Called by the ValueReader once its value is known, so the property
                            // is passed on only with a value.
                            propertyHandler.accept(new SimpleProperty(dsPropertyName, value));
                        }
                    };
                    return true;
                }
                throw new AcRuntimeException("err!UnexpectedGroup", groupCode);
            }

            @Override
            public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState dxfReadState)
            {
                if (this.valueReader!=null)
                {
                    return this.valueReader.setGroup(groupCode, value, dxfReadState);
                }
                throw new AcRuntimeException("err!UnexpectedGroup", groupCode); // unexpected group
            }

            @Override
            public boolean setGroup(final short groupCode, final long value, @NotNull final DxfReadState dxfReadState)
            {
                if (this.valueReader!=null)
                {
                    return this.valueReader.setGroup(groupCode, value, dxfReadState);
                }
                throw new AcRuntimeException("err!UnexpectedGroup", groupCode); // unexpected group
            }

            @Override
            public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState dxfReadState)
            {
                if (this.valueReader!=null)
                {
                    return this.valueReader.setGroup(groupCode, value, dxfReadState);
                }
                throw new AcRuntimeException("err!UnexpectedGroup", groupCode); // unexpected group
            }

            @Override
            public boolean setGroup(final short groupCode, @NotNull final byte[] value, @NotNull final DxfReadState dxfReadState)
            {
                if (this.valueReader!=null)
                {
                    return this.valueReader.setGroup(groupCode, value, dxfReadState);
                }
                throw new AcRuntimeException("err!UnexpectedGroup", groupCode); // unexpected group
            }

            @Override
            public boolean finishRead(@NotNull final DxfReadState dxfReadState)
            {
                // If the 280 group never came, reading still ends successfully, but no property is
                // created.
                return this.valueReader==null || this.valueReader.finishRead(dxfReadState);
            }
        };
    }

    /**
     * Makes a property with the given components.
     * @param id the property id (internal id)
     * @param name the property name
     * @param schema the property's schema
     * @param value the property's value
     * @return the new property object
     */
    @NotNull
    public static DsProperty makeProperty(
            final int id,
            @NotNull final String name,
            @NotNull final AcDsSchema schema,
            @NotNull final DsValue<?> value)
    {
        // The integer-id counterpart to the name-id overload below; both set name, schema and
        // value the same way.
        final IntIdProperty property = new IntIdProperty(id);
        property.setName(name);
        property.setSchema(schema);
        property.setValue(value);
        return property;
    }

    /**
     * Makes a property with the given components.
     * @param id the property id ("named" id)
     * @param name the property name
     * @param schema the property's schema
     * @param value the property's value
     * @return the new property object
     */
    @NotNull
    public static DsProperty makeProperty(
            @NotNull final String id,
            @NotNull final String name,
            @NotNull final AcDsSchema schema,
            @NotNull final DsValue<?> value)
    {
        final NameIdProperty property = new NameIdProperty(id);
        property.setName(name);
        property.setSchema(schema);
        property.setValue(value);
        return property;
    }
}
