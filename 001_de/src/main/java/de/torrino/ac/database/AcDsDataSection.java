package de.torrino.ac.database;

import de.torrino.autocad.AppException;
import de.torrino.autocad.CadRuntimeException;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import de.torrino.generics.ActiveList;

import unnamed.ByteArrayItem;
import unnamed.DataType;
import unnamed.DxfReader;
import unnamed.NamedItem;
import unnamed.TypedValue;
import unnamed.UInt64Item;

/**
 * The ACDSDATA section.
 *
 */
public class AcDsDataSection extends Section {
  public static final DrawingVersion ACDS_DATA = DrawingVersion.ACDS_DATA;

  private final ActiveList<AcdsSchema> schemas;
  /** Map for schema id to schema lookup. */
  final Map<Integer, AcdsSchema> schemasById;
  /** Map for schema name to schema lookup. */
  final Map<String, AcdsSchema> schemasByName;
  /** Gesamtdatensätze aus der ACDSDATA-Section. */
  private final List<AcdsRecord> records;
  /** Sonstiger Inhalt aus der ACDSDATA-Section. */
  private final List<RawEntity> auxObjects;
  
  /** Integer in 70. */
  private short version;
  /** Integer in 71. */
  private short maintenanceVersion;

  /**
   * Built lazily from the records. Null means the index is stale and is rebuilt on the next
   * lookup.
   */
  private Map<Handle, AcdsRecord> recordIndex;

  /**
   * Initializes the object.
   *
   * @param doc the document
   */
  AcDsDataSection(Document doc) {
    super(doc, "ACDSDATA");
    this.schemas = ActiveList.wrap(new LinkedList<AcdsSchema>());
    // The listener keeps the id and name maps in step with this list.
    this.schemas.addActiveListListener(new SchemaIndexListener(this));
    this.schemasById = new HashMap<Integer, AcdsSchema>();
    this.schemasByName = new HashMap<String, AcdsSchema>();
    records = new LinkedList<AcdsRecord>();
    auxObjects = new LinkedList<RawEntity>();
    recordIndex = null;
  }

  /**
   * Reads the section header and then the section content.
   *
   * @param bb the reader
   * @throws AppException on read errors
   */
  @Override
  void readSection(DxfReader bb) throws AppException {
    // Header groups are read until advance returns 0. Groups other than 70 and 71 are only logged.
    while (bb.advance() != 0) {
      switch (bb.getGroupCode()) {
        case 70:
          version = bb.readShort();
          break;
        case 71:
          maintenanceVersion = bb.readShort();
          break;
        default:
          Debug.d("Unexpected group in ACDSDATA header: %0!", bb);
          break;
      }
    }
    // The group that ended the header is pushed back so readBlocks starts from it.
    bb.pushBack();
    // Parse the blocks
    bb.readBlocks(this);
  }

  public AcdsRecord getRecord(Handle h) {
    if (recordIndex == null) {
        buildRecordIndex();
        assert recordIndex != null;
    }
    return recordIndex.get(h);
  }

  /**
   * Adds a schema, assigning it a new code if it has none.
   * @param s the schema
   */
  void addSchema(AcdsSchema s) {
    // A negative code means no code is assigned. The new code is one above the highest existing
    // code, e.g. codes 0 and 3 give 4, and no schemas give 0.
    if (s.getCode() < 0) {
      // Automatically create code
      int code = -1;
      for (AcdsSchema as : schemas) {
        code = Math.max(as.getCode(), code);
      }
      s.setCode(code+1);
    }
    schemas.add(s);
  }

  public AcdsSchema getSchema(int index) {
    AcdsSchema schema = schemasById.get(index);
    if (schema == null) {
      // Unlike findSchema, an unknown id throws instead of returning null.
      throw new CadRuntimeException("Unknown schema: " + index);
    }
    return schema;
  }

  public AcdsSchema findSchema(String id) {
    return schemasByName.get(id);
  }

  void addRecord(AcdsRecord r) {
    records.add(r);
    // Any new record makes the index stale.
    invalidateRecordIndex();
  }

  void addAuxObject(RawEntity e) {
    auxObjects.add(e);
  }

  static AcDsDataSection create(Document doc) {
    AcDsDataSection acDsData = new AcDsDataSection(doc);
    AcdsSchema.addSchemas(acDsData);
    return acDsData;
  }

  private void buildRecordIndex() {
    if (recordIndex != null) {
      return;
    }
    // Only records of the ASM data schema are indexed, and only if they have a UInt64 "AcDbDs::ID"
    // item that resolves to a handle. Without that schema the index stays empty.
    recordIndex = new HashMap<Handle, AcdsRecord>();
    AcdsSchema dataSchema = findSchema("AcDb3DSolid_ASM_Data");
    if (dataSchema != null) {
      Document doc = getContext ();
      for (AcdsRecord rec : records) {
        if (rec.getSchema() != dataSchema) {
            continue;
        }
        NamedItem item = rec.getItem("AcDbDs::ID");
        if (item == null) {
            continue;
        }
        TypedValue ti = item.getItem();
        if (ti.getType() == DataType.UInt64) {
            Handle h = doc.getObject((Long) ti.getValue());
            if (h != null) {
              recordIndex.put(h, rec);
            }
        }
      }
    }
  }

  void invalidateRecordIndex() {
    recordIndex = null;
  }

  /**
   * Sets the ASM-Data for the given object.
   *
   * @param body  the entity
   * @param asm   the ASM-Data byte array
   */
  public void setAsmData(Handle body, byte[] asm) {
    // Builds the index if it is stale, so the lookup below sees every record.
    buildRecordIndex();
    AcdsSchema dataSchema = findSchema("AcDb3DSolid_ASM_Data");
    // Requires the ASM data schema to be registered.
    assert dataSchema != null;
    AcdsRecord rec = recordIndex.get(body);
    if (rec == null) {
      // There is no ASM data for this object, so add to section
      rec = new AcdsRecord(dataSchema,
          new NamedItem("AcDbDs::ID", new UInt64Item(body.getValue())),
          new NamedItem("ASM_Data", new ByteArrayItem(asm)));
      // The new record goes into both the list and the index, so the index stays valid without a
      // rebuild.
      records.add(rec);
      recordIndex.put(body, rec);
    } else {
      // An existing record has its ASM_Data item replaced.
      rec.putItem(new NamedItem("ASM_Data", new ByteArrayItem(asm)));
    }
  }
}
