/*
 * Holds one ACDSRECORD: a schema plus an ordered list of named properties, with a name map kept in
 * step with the list by a list listener. When reading, group 90 picks the schema by index from the
 * drawing's ACDSDATA section. Group 2 starts a property reader, which is kept in the read state's
 * temporary data and gets the following groups until the next property or finishRead. Writing
 * emits the schema index and then each property in list order. Cloning finds the schema by name in
 * the target section and remaps UInt64 values that name handles to the handles of their clones.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.ds.DsUtil;
import de.torrino.ac.db.ds.DsValue;
import de.torrino.ac.db.ds.DsValueType;
import de.torrino.ac.db.ds.SimpleProperty;
import de.torrino.ac.db.ds.UnsignedLongDsValue;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.ActiveList;
import de.torrino.generics.ActiveListListener;
import de.torrino.generics.Types;
import de.torrino.util.EnumBitMask;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

/**
 * Representation for the ACDSRECORD type from the ACDSDATA section in the objects part of a DXF file.
 * <p>
 * An ACDSRECORD consists of an {@link AcDsSchema} and a collection of {@link SimpleProperty}
 * that match the schema.
 */
public class AcDsRecord extends AcDsDataEntry {
  /** The DXF name of the record: <var>ACDSRECORD</var> */
  public static final String RECORD_NAME = "ACDSRECORD";

  /**
   * Key in the DxfReadState temporary data for the property reader currently being fed; every
   * setGroup overload and finishRead look it up first.
   */
  private static final String READ_DATA = "RECORD_READ_DATA";

  // Data
  private AcDsSchema schema;
  /**
   * The list order is the write order; propertyMap indexes the same items by name. If two
   * properties share a name, the map holds the one added last, and removing either one drops the
   * name from the map.
   */
  private final ActiveList<SimpleProperty> properties = ActiveList.wrap(new LinkedList<>());
  // map for faster access to the properties
  private final Map<String,SimpleProperty> propertyMap = new HashMap<>();

  /**
   * Constructs an unconfigured ACDSRECORD.
   *
   * @param drawing the drawing
   */
  public AcDsRecord(@NotNull Drawing drawing) {
    super(drawing);
    // Each constructor installs this same listener, so adds, removals and set calls on properties
    // always reach propertyMap.
    this.properties.addActiveListListener(new ActiveListListener<SimpleProperty>() {
      @Override
      public void itemAdded(int index, SimpleProperty e) {
        propertyMap.put(e.getName(), e);
      }

      @Override
      public void itemRemoved(int index, SimpleProperty e) {
        propertyMap.remove(e.getName());
      }

      @Override
      public void itemExchanged(int index, SimpleProperty oldItem, SimpleProperty newItem) {
        itemRemoved(index, oldItem);
        // Handled as remove then add, so the new item ends up mapped even when both items have the
        // same name.
        itemAdded(index, newItem);
      }
    });
  }

  public AcDsRecord(@NotNull AcDsSchema schema, SimpleProperty... properties) {
    // The varargs array is turned into a list and passed to the collection constructor.
    this(schema, Types.asList(properties));
  }

  public AcDsRecord(@NotNull AcDsSchema schema, @NotNull Collection<SimpleProperty> properties) {
    super(schema.getDrawing());
    this.properties.addActiveListListener(new ActiveListListener<SimpleProperty>() {
      @Override
      public void itemAdded(int index, SimpleProperty e) {
        propertyMap.put(e.getName(), e);
      }

      @Override
      public void itemRemoved(int index, SimpleProperty e) {
        propertyMap.remove(e.getName());
      }

      @Override
      public void itemExchanged(int index, SimpleProperty oldItem, SimpleProperty newItem) {
        itemRemoved(index, oldItem);
        itemAdded(index, newItem);
      }
    });
    this.schema = schema;
    this.properties.addAll(properties);
  }

  public AcDsRecord(@NotNull AcDsRecord other, @NotNull CloneContext context) {
    // The clone belongs to the target drawing
    super(context.getTargetDrawing());
    this.properties.addActiveListListener(new ActiveListListener<SimpleProperty>() {
      @Override
      public void itemAdded(int index, SimpleProperty e) {
        propertyMap.put(e.getName(), e);
      }

      @Override
      public void itemRemoved(int index, SimpleProperty e) {
        propertyMap.remove(e.getName());
      }

      @Override
      public void itemExchanged(int index, SimpleProperty oldItem, SimpleProperty newItem) {
        itemRemoved(index, oldItem);
        itemAdded(index, newItem);
      }
    });

    // A clone needs the ACDSDATA section of the target drawing, because the schema is looked up or
    // registered there.
    AcDsData acds = context.getTargetDrawing().getAcdsData();
    if (acds == null) throw new AcRuntimeException("err!ForbiddenVersion");

    AcDsSchema schema = other.getSchema();
    // The schema is matched by name, not by identity or index. Only when the target has no schema
    // with that name is a copy added; addSchema keeps the copy's index if it is non-negative, and
    // otherwise uses one more than the largest index present.
    this.schema = acds.getSchema(schema.getName());
    if (this.schema == null) {
      // ToDo: maybe we should search similar schemas
      this.schema = new AcDsSchema(schema, context);
      acds.addSchema(this.schema);
    }

    ListIterator<SimpleProperty> prop = other.properties.listIterator();
    while (prop.hasNext()) {
      SimpleProperty property = prop.next();
      // Every UInt64 value is tested as a handle of the source drawing, whatever the property is
      // called. Values that resolve to no handle are copied unchanged.
      if (property.getValue().getValueType() == DsValueType.UInt64) {
        long id = (Long) property.getValue().getData();
        AcHandle oldStyleHandle = other.getDrawing().getHandle(id);
        if (oldStyleHandle != null) {
          // Now we need a connection to a handle in the drawing...
          AcHandle newStyleHandle = context.getRegisteredCloneHandle(oldStyleHandle);
          // A clone of the referenced object is already registered, so the value is switched to
          // the clone's handle right away.
          if (newStyleHandle != null) {
            // easy case: We already have a registered clone
            property = new SimpleProperty(property.getName(), new UnsignedLongDsValue(newStyleHandle.getValue()));
          } else {
            // Ok, register a listener for the clone creation
            final int pos = prop.nextIndex() - 1;
            final String name = property.getName();
            // Until this callback runs, the clone keeps the handle value of the source drawing.
            context.addCloneListener(oldStyleHandle, CloneContext.CloneCreation.DontCreate,
                (originalHandle, clonedHandle) -> {
              properties.set(pos, new SimpleProperty(name, new UnsignedLongDsValue(clonedHandle.getValue())));
            });
          }
        }
      }

      // The same SimpleProperty instance as in the source is added, unless it was replaced above.
      this.properties.add(property);
    }
  }

  /** @inheritDoc */
  @NotNull
  @Override
  public String getDxfRecordName() {
    return RECORD_NAME;
  }

  @Nullable
  public SimpleProperty getProperty(@NotNull String name) {
    // Name lookup through propertyMap; gives null for an unknown name.
    return propertyMap.get(name);
  }

  /**
   * Returns the schema of this record.
   *
   * @return the schema
   */
  public AcDsSchema getSchema() {
    return schema;
  }

  /**
   * Record may have an associated handle: The entity that needed this record.
   * This is stored in the {@code AcDbDs::ID} property.
   *
   * @return the associated handle, or {@code null} if it cannot be read.
   */
  @Nullable
  public AcHandle getAssociatedIdHandle() {
    SimpleProperty idProp = getProperty("AcDbDs::ID");
    if (idProp != null) {
      DsValue idPropValue = idProp.getValue();
      if (idPropValue.getValueType() == DsValueType.UInt64) {
        final long idHandle = (Long) idPropValue.getData();
        // Gives null when there is no AcDbDs::ID property or its value is not UInt64. Otherwise it
        // gives whatever the drawing's handle lookup returns for that number.
        return getDrawing().getHandle(idHandle);
      }
    }
    return null;
  }

  @Override
  public void prepareWrite(@NotNull WritePreparator preparator) {
    // After the superclass, each property is prepared in list order.
    super.prepareWrite(preparator);
    for (SimpleProperty p: properties) {
      p.prepareWrite(preparator);
    }
  }

  /** @inheritDoc */
  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // The schema index comes first under group 90, where the reader resolves it back to a schema;
    // the properties follow in list order.
    writer.writeInt32(90, schema.getIndex());
    for (SimpleProperty p: properties) {
      p.write(writer);
    }
  }

  // ---------------------------------------------------------------------------------------------
  //
  // Separated private data reader
  //
  // ---------------------------------------------------------------------------------------------
  /** @inheritDoc */
  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
    // While a property reader is active, all groups of this type go to it. Without one, this value
    // type is not expected at record level and fails.
    final DxfReadInterface reader = (DxfReadInterface) state.getTemporaryData(READ_DATA);
    if (reader != null) {
      return reader.setGroup(groupCode, value, state);
    }
    throw new AcInternalException(String.format("Unexpected group code: %s!", Short.valueOf(groupCode)));
  }

  /** @inheritDoc */
  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
    final DxfReadInterface reader = (DxfReadInterface) state.getTemporaryData(READ_DATA);
    if (reader != null) {
      return reader.setGroup(groupCode, value, state);
    }
    throw new AcInternalException(String.format("Unexpected group code: %s!", Short.valueOf(groupCode)));
  }

  /** @inheritDoc */
  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
    final DxfReadInterface reader = (DxfReadInterface) state.getTemporaryData(READ_DATA);
    if (reader != null) {
      return reader.setGroup(groupCode, value, state);
    }
    // Group 90 is only checked when no property reader is active. getSchema(int) throws
    // AcInternalException for an index that the section does not know.
    if (groupCode == 90) {
      final AcDsData acds = state.getDrawing().getAcdsData();
      assert acds != null;
      schema = acds.getSchema(value);
      return true;
    }
    throw new AcInternalException(String.format("Unexpected group code: %s!", Short.valueOf(groupCode)));
  }

  /** @inheritDoc */
  @Override
  public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
    final DxfReadInterface reader = (DxfReadInterface) state.getTemporaryData(READ_DATA);
    if (reader != null) {
      return reader.setGroup(groupCode, value, state);
    }
    throw new AcInternalException(String.format("Unexpected group code: %s!", Short.valueOf(groupCode)));
  }

  /** @inheritDoc */
  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
    final DxfReadInterface reader = (DxfReadInterface) state.getTemporaryData(READ_DATA);
    if (reader != null) {
      // The active reader gets the string first. If it declines and the group is 2, a new reader
      // replaces it, so a group-2 name ends the previous property. Finished properties go through
      // properties::add, which also updates the name map.
      if (reader.setGroup(groupCode, value, state)) {
        return true;
      }
    }
    if (groupCode == 2) {
      // a new property starts: read it with a dedicated reader
      state.setTemporaryData(READ_DATA,
          DsUtil.getSimplePropertyReader(value, properties::add));
      return true;
    }
    throw new AcInternalException(String.format("Unexpected group code: %s!", Short.valueOf(groupCode)));
  }

  /** @inheritDoc */
  @Override
  public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state) {
    final DxfReadInterface reader = (DxfReadInterface) state.getTemporaryData(READ_DATA);
    if (reader != null) {
      return reader.setGroup(groupCode, value, state);
    }
    throw new AcInternalException(String.format("Unexpected group code: %s!", Short.valueOf(groupCode)));
  }


  /** @inheritDoc */
  @Override
  public boolean finishRead(@NotNull DxfReadState state) {
    // The pending reader is finished first, so the last property is complete before the record is
    // checked.
    final DxfReadInterface reader = (DxfReadInterface) state.getTemporaryData(READ_DATA);
    if (reader != null) {
      reader.finishRead(state);
    }

    // a record without schema is invalid
    if (schema == null) {
      // A record without a schema reports false and does not call the superclass.
      return false;
    }

    return super.finishRead(state);
  }


  // ---------------------------------------------------------------------------------------------
  //
  // AcDsRecord public methods
  //
  // ---------------------------------------------------------------------------------------------

  /** @inheritDoc */
  @Override
  public void addToDrawing() {
    // addRecord also clears the section's cached handle-to-ACIS-record map, which is rebuilt on
    // the next lookup.
    final AcDsData acds = getDrawing().getAcdsData();
    assert acds != null;
    acds.addRecord(this);
  }

  // ---------------------------------------------------------------------------------------------
  //
  // AcDsData package methods
  //
  // ---------------------------------------------------------------------------------------------

  void updateProperty(@NotNull SimpleProperty property) {
    // A property with a new name is appended. A property with an existing name replaces the old
    // one at its position, so the write order stays the same: with [AcDbDs::ID, ASM_Data],
    // updating ASM_Data sets index 1. The append is the fallback when the mapped item is not found
    // in the list.
    SimpleProperty existing = propertyMap.get(property.getName());
    if (existing == null) {
      // OK, just add it
      properties.add(property);
    } else {
      // replace the existing
      int idx = properties.indexOf(existing);
      if (idx >= 0) {
        properties.set(idx, property);
      } else {
        properties.add(property);
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  //
  // AcObject methods
  //
  // ---------------------------------------------------------------------------------------------
  @Override
  @NotNull
  public MissingSeverity getMissingSeverity() {
    // ToDo: verify that this default is OK
    return MissingSeverity.Substantial;
  }

  @Override
  @NotNull
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    // ToDo: check whether there is something special to do here
    return PrivacyLeakFlags.ALL;
  }

  @Override
  @NotNull
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    // ToDo: check whether there is something special to do here
    return PrivacyLeakFlags.ALL;
  }
}
