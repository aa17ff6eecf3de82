package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.ds.ByteArrayDsValue;
import de.torrino.ac.db.ds.DsValue;
import de.torrino.ac.db.ds.DsValueType;
import de.torrino.ac.db.ds.SimpleProperty;
import de.torrino.ac.db.ds.UnsignedLongDsValue;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.ActiveList;
import de.torrino.generics.ActiveListListener;
import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The ACDSDATA section of a drawing file.
 */

public class AcDsData extends AcSection {
  /** Name of the section: "ACDSDATA" */
  public static final String SECTION_NAME = "ACDSDATA";

  private static final String CHARSET_ASM_DATA = "ISO-8859-1";

  /** Name of the handle attribute schema: {@code "AcDbDs::HandleAttributeSchema"} */
  public static final String SCHEMA_HANDLE_ATTRIBUTE = "AcDbDs::HandleAttributeSchema";
  /** Name of the schema for storing the ACIS data of 3D objects: {@code "AcDb3DSolid_ASM_Data"} */
  public static final String SCHEMA_ACDB3DSOLID_ASM_DATA = "AcDb3DSolid_ASM_Data";

  /** Version since which this feature is available: {@link AcVersion#VERSION_ACAD_2013 AutoCad 2013} */
  public static final AcVersion SINCE = AcVersion.VERSION_ACAD_2013;

  // Data
  private final ActiveList<AcDsSchema> schemas = ActiveList.wrap(new LinkedList<>());
  /**
   * Both lookup maps are kept in step with the schema list by its listener, so schemas must be
   * added or removed through that list and never put into these maps directly.
   */
  private final Map<Integer,AcDsSchema> schemasByIndex = new HashMap<>();
  private final Map<String,AcDsSchema> schemasByName = new HashMap<>();

  /**
   * Order is preserved on purpose; records are later scanned in this order to build the handle
   * lookup.
   */
  private final List<AcDsRecord> records;
  private final List<AcUnknownAcdsDataEntry> unknownEntries;

  private short group70;
  private short group71;

  /**
   * The listener is attached before anything can be added, so every schema added afterwards,
   * including by reading or cloning, lands in both lookup maps.
   */
  AcDsData(@NotNull Drawing drawing) {
    super(drawing, SECTION_NAME);

    schemas.addActiveListListener(new ActiveListListener<AcDsSchema>() {
      @Override
      public void itemAdded(int index, AcDsSchema e) {
        // A later schema with the same index or name replaces the earlier one in the map, while
        // both stay in the list.
        schemasByIndex.put(e.getIndex(), e);
        schemasByName.put(e.getName(), e);
      }

      @Override
      public void itemRemoved(int index, AcDsSchema e) {
        // Removal goes by key only, so if a duplicate had replaced this schema in the map, the
        // duplicate's entry is removed as well.
        schemasByIndex.remove(e.getIndex());
        schemasByName.remove(e.getName());
      }

      @Override
      public void itemExchanged(int index, AcDsSchema oldItem, AcDsSchema newItem) {
        // An exchange is handled as removal followed by addition, so both maps drop the old keys
        // before the new ones are put.
        itemRemoved(index, oldItem);
        itemAdded(index, newItem);
      }
    });

    this.records = new LinkedList<>();
    this.unknownEntries = new LinkedList<>();

    // The ACIS lookup is built lazily on first use and rebuilt after each invalidation.
    this.acisRecordMap = null;
  }

  @Override
  void read(@NotNull DxfGroupAccess dxf) throws AcException {
    // Only the header groups are read here, the schemas and records
    // are decoded by the group access itself.

    while (dxf.read() != 0) {
      // Header groups run until a group with code 0 is met; unknown codes are only logged and
      // skipped.
      final int code = dxf.getCode();
      switch (code) {
        case 70:
          group70 = dxf.valToInt16();
          break;
        case 71:
          group71 = dxf.valToInt16();
          break;
        default:
          Debug.error("Unexpected group in ACDSDATA header: %0!", dxf);
      }
    }

    // Ok, now we read the stuff out of the group access
    dxf.unread();
    // The code 0 group is pushed back first so the group access sees the start of the first entry
    // itself.
    dxf.readAcDsData(this);
  }

  // ---------------------------------------------------------------------------------------------
  //
  // AcDsData public methods
  //
  // ---------------------------------------------------------------------------------------------
  @Nullable
  public AcDsRecord getAcisRecord(@NotNull AcAcisBasedEntity<?> entity) {
    return getAcisRecord(entity.getHandle());
  }

  @Nullable
  public AcDsRecord getAcisRecord(@NotNull AcHandle handle) {
    // The map is rebuilt here if a record was added since the last lookup.
    if (acisRecordMap == null) {
      prepareAcisRecordMap();
      assert acisRecordMap != null;
    }
    return acisRecordMap.get(handle);
  }

  // ---------------------------------------------------------------------------------------------
  //
  // AcDsData package methods
  //
  // ---------------------------------------------------------------------------------------------
  void addSchema(@NotNull AcDsSchema schema) {
    // A negative index means the index is not set yet; an index that is already set is kept, even
    // if another schema uses it.
    if (schema.getIndex() < 0) {
      // the schema does not have an index number yet - find an acceptable one
      int acceptableIndex = -1;
      for (AcDsSchema existing: schemas) {
        // New index is one above the highest in use, e.g. existing 0, 1 and 4 give 5; an empty
        // list gives 0.
        acceptableIndex = Math.max(existing.getIndex(), acceptableIndex);
      }
      // Schemas start with 0...
      schema.setIndex(acceptableIndex + 1);
    }

    schemas.add(schema);
  }

  /**
   * Creates a new schema with the given name and adds it to this section.
   *
   * @param name schema name
   * @return the new schema
   */
  @NotNull
  public AcDsSchema createSchema(@NotNull String name) {
    // Uses the current count as index, which can match an existing index after an index gap,
    // unlike the gap-safe search in addSchema.
    final AcDsSchema schema = new AcDsSchema(getDrawing(), schemas.size(), name);
    schemas.add(schema);
    return schema;
  }

  /**
   * Returns the schema with the given index.
   *
   * @param index schema index
   * @return the schema
   * @throws AcInternalException if there is no schema with this index
   */
  @NotNull
  public AcDsSchema getSchema(int index) {
    final AcDsSchema schema = schemasByIndex.get(index);
    if (schema == null) {
      throw new AcInternalException("Unknown schema: " + index);
    }
    return schema;
  }

  /**
   * Returns the schema with the given name.
   *
   * @param name schema name
   * @return the schema, or {@code null} if there is none with this name
   */
  public AcDsSchema getSchema(@NotNull String name) {
    return schemasByName.get(name);
  }

  void addRecord(@NotNull AcDsRecord record) {
    records.add(record);
    // The added record may carry ACIS data, so the cached handle map has to be rebuilt.
    invalidateData();
  }

  void addUnknownEntry(@NotNull AcUnknownAcdsDataEntry entry) {
    unknownEntries.add(entry);
  }

  @NotNull
  static AcDsData createDefaultAcdsDataSection(@NotNull Drawing drawing) {
    final AcDsData result = new AcDsData(drawing);

    // Add standard schemes
    AcDsSchema.addDefaultSchemes(result);

    return result;
  }

  // ---------------------------------------------------------------------------------------------
  //
  // AcDsData internal methods
  //
  // ---------------------------------------------------------------------------------------------

  // The keys are the handles of the objects, the values are the ACDSRECORDs containing their ACIS data
  private Map<AcHandle,AcDsRecord> acisRecordMap;

  /**
   * Maps entity handles to their ACIS data records. Only records of the ASM data schema whose
   * "AcDbDs::ID" holds a UInt64 that resolves to a handle are taken; later records for the same
   * handle replace earlier ones. Without that schema the map stays empty.
   */
  private void prepareAcisRecordMap() {
    if (acisRecordMap != null) {
      return;
    }

    acisRecordMap = new HashMap<>();

    final AcDsSchema acisDataSchema = getSchema(SCHEMA_ACDB3DSOLID_ASM_DATA);
    if (acisDataSchema != null) {
      final Drawing drawing = getDrawing();
      for (AcDsRecord record: records) {
        if (record.getSchema() == acisDataSchema) {
          SimpleProperty pIdProp = record.getProperty("AcDbDs::ID");
          if (pIdProp != null) {
            DsValue pIdValue = pIdProp.getValue();
            if (pIdValue.getValueType() == DsValueType.UInt64) {
              final AcHandle pIdHandle = drawing.getHandle((Long)pIdValue.getData());
              if (pIdHandle != null) {
                acisRecordMap.put(pIdHandle, record);
              }
            }
          }
        }
      }
    }
  }


  /**
   * Records are not removed here; this only drops the cache so the next lookup scans the records
   * again.
   */
  void invalidateData() {
    this.acisRecordMap = null;
  }

  /**
   * Replaces the ASM data of the record for this handle, or creates a record if there is none. The
   * record is added to the list and the map directly, not through addRecord, so the fresh map
   * stays valid. The ASM data schema must exist.
   */
  public void updateAcisRecord(@NotNull AcHandle handle, @NotNull byte[] dataNotPadded) {
    prepareAcisRecordMap();
    final AcDsSchema acisDataSchema = getSchema(SCHEMA_ACDB3DSOLID_ASM_DATA);
    assert acisDataSchema != null;
    final AcDsRecord record = acisRecordMap.get(handle);
    if (record == null) {
      // We need a new Record for the handle
      final AcDsRecord newRecord = new AcDsRecord(acisDataSchema,
              new SimpleProperty("AcDbDs::ID", new UnsignedLongDsValue(handle.getValue())),
              new SimpleProperty("ASM_Data", new ByteArrayDsValue(dataNotPadded)));
      records.add(newRecord);
      acisRecordMap.put(handle, newRecord);
    } else {
      // Update
      record.updateProperty(new SimpleProperty("ASM_Data", new ByteArrayDsValue(dataNotPadded)));
    }
  }

  @Override
  @NotNull
  AcSection createBasicClone(@NotNull Drawing targetDrawing,
                             @NotNull CloneContext context) {
    return new AcDsData(targetDrawing);
  }

  @Override
  void deepCopyFrom(@NotNull AcSection other,
                    @NotNull CloneContext context) {
    // Schemas are copied before records, so record clones can find their schema by name in this
    // section. The records are assumed to be cloned into this section.
    super.deepCopyFrom(other, context);
    AcDsData o = (AcDsData) other;
    group70 = o.group70;
    group71 = o.group71;

    for (AcDsSchema schema: o.schemas) {
      // The copied section keeps the indices, by which its records refer to their schemas.
      final AcDsSchema copy = new AcDsSchema(schema, context);
      copy.setIndex(schema.getIndex());
      this.schemas.add(copy);
    }
    for (AcDsRecord record: o.records) {
      this.records.add(new AcDsRecord(record, context));
    }
    for (AcUnknownAcdsDataEntry entry: o.unknownEntries) {
      this.unknownEntries.add(new AcUnknownAcdsDataEntry(entry, context.getTargetDrawing()));
    }
  }
}
