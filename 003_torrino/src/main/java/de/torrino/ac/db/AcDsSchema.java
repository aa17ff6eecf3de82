/*
 * Models one data-storage schema record of a drawing's AcDsData, holding an index, a name, an
 * ordered list of property descriptions and a list of data storage properties. A listener on the
 * description list keeps a name-keyed map in step with it, so lookups by name see only
 * descriptions that went through that list. During DXF reading, groups 2 and 101 install a
 * sub-reader in the read state under READ_DATA, and every later group is offered to that reader
 * before the schema's own codes 90 and 1 are tried. Writing emits the index, the name, the
 * descriptions and then the properties, after prepareWrite has visited the same members in the
 * same order. addDefaultSchemes builds five built-in schemas that refer to each other.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.ds.BooleanDsValue;
import de.torrino.ac.db.ds.DsProperty;
import de.torrino.ac.db.ds.DsUtil;
import de.torrino.ac.db.ds.DsValueType;
import de.torrino.ac.db.ds.PropertyDescription;
import de.torrino.ac.db.ds.UnsignedByteDsValue;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.generics.ActiveList;
import de.torrino.generics.ActiveListListener;
import de.torrino.util.EnumBitMask;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Definition of a schema. An individual {@link AcDsData} handles several schemas, that define
 * different types of data.
 *
 */

public class AcDsSchema extends AcDsDataEntry {
    /**
     * The DXF record name.
     */
    public static final String RECORD_NAME = "ACDSSCHEMA";

    /**
     * Property for the read-data.
     */
    final static String READ_DATA = "SCHEMA_READ_DATA";

    /**
     * Prefix for internal properties.
     */
    final static String INTERNAL = "AcDbDs::";
    /** The internal schema for 3DSOLID data. */
    public static final String SCHEMA_ASM_DATA = "AcDb3DSolid_ASM_Data";
    /** The internal schema for {@link #PROPERTY_TREATED_AS_OBJECT_DATA}. */
    public static final String SCHEMA_TREATED_AS_OBJECT_DATA = "AcDbDs::TreatedAsObjectDataSchema";
    /** The internal schema for {@link #PROPERTY_LEGACY}. */
    public static final String SCHEMA_LEGACY = "AcDbDs::LegacySchema";
    /** The internal schema for {@link #PROPERTY_INDEXABLE}. */
    public static final String SCHEMA_INDEXED = "AcDbDs::IndexedSchema";
    /** The internal schema for {@link #PROPERTY_HANDLE_ATTRIBUTE}. */
    public static final String SCHEMA_HANDLE_ATTRIBUTE = "AcDbDs::HandleAttributeSchema";

    /** The "AcDbDs::ID" property.  */
    public final static String PROPERTY_ID = INTERNAL + "ID";
    /** The "ASM_Data" property.  */
    public final static String PROPERTY_ASM_DATA = "ASM_Data";
    /** The "AcDbDs::Legacy" property.  */
    public final static String PROPERTY_LEGACY = INTERNAL + "Legacy";
    /** The "AcDbDs::Indexable" property.  */
    public final static String PROPERTY_INDEXABLE = INTERNAL + "Indexable";
    /** The "AcDbDs::TreatedAsObjectData" property.  */
    public final static String PROPERTY_TREATED_AS_OBJECT_DATA = INTERNAL + "TreatedAsObjectData";
    /** The "AcDbDs::HandleAttribute" property.  */
    public final static String PROPERTY_HANDLE_ATTRIBUTE = INTERNAL + "HandleAttribute";


    /**
     * The group code for the data storage index.
     */
    public static final short SCHEMA_INDEX_GROUP = 90;
    /**
     * Integer.MIN_VALUE marks an index that has not been assigned yet. The index is set by the
     * indexed constructor, by group 90 while reading, or by setIndex. write emits it unchanged, so
     * a schema that never got an index writes Integer.MIN_VALUE as group 90.
     */
    private int index = Integer.MIN_VALUE;

    /**
     * The name of the schema.
     */
    private String name;

    /**
     * The various property descriptions.
     */
    private final ActiveList<PropertyDescription> propertyDescriptions = ActiveList.wrap(new LinkedList<PropertyDescription>());

    /** A map for looking up property descriptions. */
    private final Map<String, PropertyDescription> propertyDescriptionMap = new HashMap<String, PropertyDescription>();

    /** The actual properties. */
    private final List<DsProperty> dataStorageProperties = new LinkedList<DsProperty>();

    /**
     * Create a new AcDsSchema in the given drawing.
     *
     * @param drawing the {@link Drawing} this schema belongs to
     */
    public AcDsSchema(@NotNull Drawing drawing) {
        super(drawing);
        // The listener is registered before any description can be added, so every description
        // that enters the list also lands in propertyDescriptionMap. Names must be unique within
        // one schema, and the assertion checks this only when assertions are enabled.
        this.propertyDescriptions.addActiveListListener(new ActiveListListener<PropertyDescription>() {
            @Override
            public void itemAdded(int index, PropertyDescription item) {
                final String name = item.getName();
                assert !propertyDescriptionMap.containsKey(name);
                propertyDescriptionMap.put(name, item);
            }

            @Override
            public void itemRemoved(int index, PropertyDescription item) {
                propertyDescriptionMap.remove(item.getName());
            }

            @Override
            public void itemExchanged(int index, PropertyDescription old, PropertyDescription nyu) {
                // An exchange is handled as a removal followed by an addition, so the old name
                // leaves the map before the new one is checked. Replacing a description with one
                // of the same name therefore passes the assertion.
                itemRemoved(index, old);
                itemAdded(index, nyu);
            }
        });
    }

    /**
     * Create a new AcDsSchema with the given index and name.
     *
     * @param drawing the {@link Drawing} this schema belongs to
     * @param index the object's index
     * @param name the name of this schema
     */
    @SuppressWarnings({"WeakerAccess"})
    AcDsSchema(@NotNull Drawing drawing, int index, @NotNull String name) {
        super(drawing);
        // This listener is the same as in the public constructor and must be in place before any
        // description is added.
        this.propertyDescriptions.addActiveListListener(new ActiveListListener<PropertyDescription>() {
            @Override
            public void itemAdded(int index, PropertyDescription item) {
                final String name = item.getName();
                assert !propertyDescriptionMap.containsKey(name);
                propertyDescriptionMap.put(name, item);
            }

            @Override
            public void itemRemoved(int index, PropertyDescription item) {
                propertyDescriptionMap.remove(item.getName());
            }

            @Override
            public void itemExchanged(int index, PropertyDescription old, PropertyDescription nyu) {
                itemRemoved(index, old);
                itemAdded(index, nyu);
            }
        });
        // The index and name are set only after super and the listener, so the schema is fully
        // wired before it carries its identity.
        this.index = index;
        this.name = name;
    }

    /**
     * Copy constructor for schema.
     *
     * @param orig the data schema to copy
     * @param context the clone context
     */
    AcDsSchema(@NotNull AcDsSchema orig, @NotNull CloneContext context) {
        // The name, property descriptions and data storage properties are taken from the original
        // schema. The index stays unset, so that addSchema gives the copy one free in its section.
        super(context.getTargetDrawing());
        this.propertyDescriptions.addActiveListListener(new ActiveListListener<PropertyDescription>() {
            @Override
            public void itemAdded(int index, PropertyDescription item) {
                final String name = item.getName();
                assert !propertyDescriptionMap.containsKey(name);
                propertyDescriptionMap.put(name, item);
            }

            @Override
            public void itemRemoved(int index, PropertyDescription item) {
                propertyDescriptionMap.remove(item.getName());
            }

            @Override
            public void itemExchanged(int index, PropertyDescription old, PropertyDescription nyu) {
                itemRemoved(index, old);
                itemAdded(index, nyu);
            }
        });
        this.name = orig.name;
        // Each description is re-added through addPropertyDescription so that the listener fills
        // this copy's own map. The PropertyDescription objects themselves are the same instances
        // held by the original.
        for (PropertyDescription propertyDescription : orig.propertyDescriptions) {
            addPropertyDescription(propertyDescription);
        }
        // addAll puts the original's DsProperty references into this list in their original order,
        // so both schemas share those objects.
        this.dataStorageProperties.addAll(orig.dataStorageProperties);
    }

    /**
     * Returns null when no description with this name was ever added through the description list.
     */
    public PropertyDescription getPropertyDescription(@NotNull String nodeName) {
        return this.propertyDescriptionMap.get(nodeName);
    }

    void addPropertyDescription(@NotNull PropertyDescription description) {
        this.propertyDescriptions.add(description);
    }

    @NotNull
    public List<DsProperty> getDataStorageProperties() {
        // The view is read-only but live, so it shows properties added later; changes go through
        // addDataStorageProperty.
        return Collections.unmodifiableList(this.dataStorageProperties);
    }

    /**
     * Adds a single data storage property.
     *
     * @param dsProperty the new property to add
     */
    void addDataStorageProperty(@NotNull DsProperty dsProperty) {
        this.dataStorageProperties.add(dsProperty);
    }

    /**
     * Retrieve the DXF name of this entity type.
     *
     * @return the value {@link #RECORD_NAME}
     */
    @NotNull
    @Override
    public String getDxfRecordName() {
        return RECORD_NAME;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Set the schema's name.
     *
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator writePreparator) {
        // Visits the superclass first, then descriptions, then properties, which is the same order
        // that write later emits them in.
        super.prepareWrite(writePreparator);
        for (PropertyDescription propertyDescription : this.propertyDescriptions) {
            propertyDescription.prepareWrite(writePreparator);
        }
        for (DsProperty dsProperty : this.dataStorageProperties) {
            dsProperty.prepareWrite(writePreparator);
        }
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // The layout is group 90 with the index as a 32-bit value, group 1 with the name, then
        // each description and each property. setGroup reads back this same sequence.
        writer.writeInt32(SCHEMA_INDEX_GROUP, this.index);
        writer.write(1, this.name);
        for (PropertyDescription propertyDescription : this.propertyDescriptions) {
            propertyDescription.write(writer);
        }
        for (DsProperty dsProperty : this.dataStorageProperties) {
            dsProperty.write(writer);
        }
    }

    @Override
    public boolean setGroup(short groupCodeValue, double doubleValue, @NotNull DxfReadState state) {
        // A reader installed by an earlier group 2 or 101 gets the first chance at the value. The
        // schema itself accepts no double groups, so any double the reader declines ends in an
        // AcInternalException.
        DxfReadInterface dxfReadInterface = (DxfReadInterface) state.getTemporaryData(READ_DATA);
        if (dxfReadInterface != null && dxfReadInterface.setGroup(groupCodeValue, doubleValue, state)) {
            return true;
        }
        throw new AcInternalException(String.format("Unexpected group code: %s!", groupCodeValue));
    }

    @Override
    public boolean setGroup(short groupCodeValue, short shortValue, @NotNull DxfReadState state) {
        DxfReadInterface dxfReadInterface = (DxfReadInterface) state.getTemporaryData(READ_DATA);
        if (dxfReadInterface != null && dxfReadInterface.setGroup(groupCodeValue, shortValue, state)) {
            return true;
        }
        throw new AcInternalException(String.format("Unexpected group code: %s!", groupCodeValue));
    }

    @Override
    public boolean setGroup(short groupCodeValue, int intValue, @NotNull DxfReadState state) {
        DxfReadInterface dxfReadInterface = (DxfReadInterface) state.getTemporaryData(READ_DATA);
        if (dxfReadInterface != null && dxfReadInterface.setGroup(groupCodeValue, intValue, state)) {
            return true;
        }
        // Group 90 sets the index only if no active reader has already accepted the value. For
        // example, after group 2 has installed a description reader that takes group 90, the
        // schema's index stays as it was.
        switch (groupCodeValue) {
            case SCHEMA_INDEX_GROUP:
                this.index = intValue;
                return true;
            default:
                throw new AcInternalException(String.format("Unexpected group code: %s!", groupCodeValue));
        }
    }

    @Override
    public boolean setGroup(short groupCodeValue, long longValue, @NotNull DxfReadState state) {
        DxfReadInterface dxfReadInterface = (DxfReadInterface) state.getTemporaryData(READ_DATA);
        if (dxfReadInterface != null && dxfReadInterface.setGroup(groupCodeValue, longValue, state)) {
            return true;
        }
        throw new AcInternalException(String.format("Unexpected group code: %s!", groupCodeValue));
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String stringValue, @NotNull DxfReadState state) {
        DxfReadInterface dxfReadInterface = (DxfReadInterface) state.getTemporaryData(READ_DATA);
        if (dxfReadInterface != null && dxfReadInterface.setGroup(groupCode, stringValue, state)) {
            return true;
        }
        switch (groupCode) {
            // Group 1 carries the schema name, matching the group 1 that write emits.
            case 1:
                this.name = stringValue;
                return true;
            case 2:
                // Each group 2 starts a new description reader that appends through the active
                // list, so the listener also registers the description by name. It replaces
                // whatever reader was stored before, and the groups that follow go to the new one.
                state.setTemporaryData(READ_DATA, DsUtil.getPropertyDescriptionReader(stringValue, this.propertyDescriptions::add));
                return true;
            case 101:
                // Group 101 must carry exactly "ACDSRECORD". Any other marker is rejected before a
                // property reader is installed.
                if (!"ACDSRECORD".equals(stringValue)) {
                    throw new AcInternalException(String.format("No ACDSRECORD for group 101 in %s!", this));
                }
                // From here on, the groups that follow are parsed as data storage properties and
                // appended to dataStorageProperties until another group 2 or 101 swaps the reader.
                state.setTemporaryData(READ_DATA, DsUtil.getDsPropertyReader(this.dataStorageProperties::add));
                return true;
            default:
                // Any string group that neither the active reader nor the schema recognises aborts
                // the read.
                throw new AcInternalException(String.format("Unexpected group code: %s!", groupCode));
        }
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state) {
        DxfReadInterface dxfReadInterface = (DxfReadInterface) state.getTemporaryData(READ_DATA);
        if (dxfReadInterface != null && dxfReadInterface.setGroup(groupCode, value, state)) {
            return true;
        }
        throw new AcInternalException(String.format("Unexpected group code: %s!", groupCode));
    }

    /**
     * Returns Integer.MIN_VALUE until an index has been assigned.
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * The new value is not checked against the indices of other schemas.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void addToDrawing() {
        // The drawing must already own an AcDsData object; this is checked only by an assertion.
        final AcDsData acdsData = getDrawing().getAcdsData();
        assert acdsData != null;
        acdsData.addSchema(this);
    }

    /**
     * Add the default schemes to the {@link AcDsData} object.
     *
     * @param data the data to add to
     */
    static void addDefaultSchemes(@NotNull AcDsData data) {
        // The five schemas receive the fixed indices 0 to 4 and are registered with data before
        // any properties link them together.
        final Drawing drawing = data.getDrawing();

        final AcDsSchema aSolid = new AcDsSchema(drawing, 0, SCHEMA_ASM_DATA);
        data.addSchema(aSolid);
        final AcDsSchema treatedAsObjectData = new AcDsSchema(drawing, 1, SCHEMA_TREATED_AS_OBJECT_DATA);
        data.addSchema(treatedAsObjectData);
        final AcDsSchema legacySchema = new AcDsSchema(drawing, 2, SCHEMA_LEGACY);
        data.addSchema(legacySchema);
        final AcDsSchema indexedSchema = new AcDsSchema(drawing, 3, SCHEMA_INDEXED);
        data.addSchema(indexedSchema);
        final AcDsSchema handleAttributeSchema = new AcDsSchema(drawing, 4, SCHEMA_HANDLE_ATTRIBUTE);
        data.addSchema(handleAttributeSchema);

        // The ASM data schema gets four properties, each referring to one of the other four
        // schemas. Three carry the boolean true, and the handle-attribute property carries the
        // unsigned byte 1. The schema objects must exist before these calls because makeProperty
        // takes them as arguments.
        aSolid.addDataStorageProperty(DsUtil.makeProperty(0, PROPERTY_TREATED_AS_OBJECT_DATA, treatedAsObjectData, new BooleanDsValue(true)));
        aSolid.addDataStorageProperty(DsUtil.makeProperty(0, PROPERTY_LEGACY, legacySchema, new BooleanDsValue(true)));
        aSolid.addDataStorageProperty(DsUtil.makeProperty(PROPERTY_ID, PROPERTY_INDEXABLE, indexedSchema, new BooleanDsValue(true)));
        aSolid.addDataStorageProperty(DsUtil.makeProperty(PROPERTY_ID, PROPERTY_HANDLE_ATTRIBUTE, handleAttributeSchema, new UnsignedByteDsValue((byte) 0x01)));

        // The ASM data schema describes an ID as UInt64 and the ASM data as a byte array. Each of
        // the other four schemas describes only its own single property, and these calls also fill
        // the name maps through the listener.
        aSolid.addPropertyDescription(new PropertyDescription(PROPERTY_ID, DsValueType.UInt64, 0x08));
        aSolid.addPropertyDescription(new PropertyDescription(PROPERTY_ASM_DATA, DsValueType.ByteArray, 0x00));
        treatedAsObjectData.addPropertyDescription(new PropertyDescription(PROPERTY_TREATED_AS_OBJECT_DATA, DsValueType.Boolean, 0x00));
        legacySchema.addPropertyDescription(new PropertyDescription(PROPERTY_LEGACY, DsValueType.Boolean, 0x00));
        indexedSchema.addPropertyDescription(new PropertyDescription(PROPERTY_INDEXABLE, DsValueType.Boolean, 0x00));
        handleAttributeSchema.addPropertyDescription(new PropertyDescription(PROPERTY_HANDLE_ATTRIBUTE, DsValueType.UInt8, 0x01, 0x01));
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        // Reports that losing a schema counts as Substantial.
        return MissingSeverity.Substantial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Reports every privacy leak flag for DWG output.
        return PrivacyLeakFlags.ALL;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        // Reports every privacy leak flag for DXF output, the same as for DWG.
        return PrivacyLeakFlags.ALL;
    }
}
