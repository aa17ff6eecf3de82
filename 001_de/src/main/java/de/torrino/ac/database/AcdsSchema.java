package de.torrino.ac.database;

import de.torrino.autocad.CadRuntimeException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import de.torrino.generics.ActiveList;

import unnamed.BoolValue;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.ObjectVisitor;
import unnamed.ElementFactory;
import unnamed.Entity;
import unnamed.EnumFlags;
import unnamed.GroupHandler;
import unnamed.ReadContext;
import unnamed.DataType;
import unnamed.UInt8Item;

/**
 * A schema entry in the data section containing schema information for ACDS.
 */
public class AcdsSchema extends NamedEntity {
    /**
     * Constructs a new instance with no properties
     *
     * @param ctxt the context for the entity
     */
    public AcdsSchema(de.torrino.autocad.Document ctxt) {
        super(ctxt);
        // The listener is registered before any field is added, so fieldsByName stays in step with
        // fields from the start.
        this.fields.addActiveListListener(new SchemaFieldListener(this));
    }

    /**
     * Constructs a new instance with code and name
     *
     * @param ctxt the context for the entity
     * @param code the schema's numerical id
     * @param name the name of the schema
     */
    AcdsSchema(de.torrino.autocad.Document ctxt, int code, String name) {
        super(ctxt);
        // Same listener setup as the public constructor; code and name are set only after it.
        this.fields.addActiveListListener(new SchemaFieldListener(this));
        this.code = code;
        this.name = name;
    }

    /**
     * Copy constructor
     *
     * @param other the other instance
     * @param ctxt  the (possible new) context
     */
    AcdsSchema(AcdsSchema other, CopyContext ctxt) {
        super(ctxt.getDocument());
        // Name, fields and records are taken over from the other instance; code keeps its initial
        // Integer.MIN_VALUE, so that addSchema gives the copy a code free in its section.
        this.fields.addActiveListListener(new SchemaFieldListener(this));
        this.name = other.name;
        for (Entity field : other.fields) {
            addField(field);
        }
        for (ObjectVisitor r : other.records) {
            addRecord(r);
        }
    }

    /**
     * Adds a field to the schema.
     *
     * @param field the field
     */
    void addField(Entity field) {
        this.fields.add(field);
    }

    /**
     * Adds an element definition to the schema.
     *
     * @param rec the element definition
     */
    void addRecord(ObjectVisitor rec) {
        this.records.add(rec);
    }

    @Override
    public String getTypeName() {
        return "ACDSSCHEMA";
    }

    /**
     * Retrieves the schema name.
     *
     * @return the schema name
     */
    public String getName3() {
        return name;
    }

    @Override
    public void visitEntity(ChangeListener clb) {
        super.visitEntity(clb);
        // Fields are notified before records, both after the schema itself.
        for (Entity field : fields) {
            field.visitEntity(clb);
        }
        for (ObjectVisitor r : records) {
            r.visitEntity(clb);
        }
    }

    @Override
    public void visitTable(CountingWriter writer) {
        // Output order is code (90), name (1), then every field, then every record.
        writer.addInt(90, code);
        writer.addString(1, name);
        for (Entity field : fields) {
            field.visitTable(writer);
        }
        for (ObjectVisitor r : records) {
            r.visitTable(writer);
        }
    }

    @Override
    public boolean onDouble(short groupcode, double value, ReadContext ctxt) {
        // A sub-handler installed by an earlier group 2 or 101 string gets the first chance at
        // every value; only values it declines reach the schema itself.
        GroupHandler sub = (GroupHandler) ctxt.getAttribute("SCHEMA_READ_DATA");
        if (null != sub && sub.onDouble(groupcode, value, ctxt)) return true;
        // The schema owns no double codes, so any value the sub-handler declines is an error.
        throw new CadRuntimeException(String.format("Unexpected group code: %s!", groupcode));
    }

    @Override
    public boolean onShort(short groupcode, short value, ReadContext ctxt) {
        GroupHandler sub = (GroupHandler) ctxt.getAttribute("SCHEMA_READ_DATA");
        if (null != sub && sub.onShort(groupcode, value, ctxt)) return true;
        throw new CadRuntimeException(String.format("Unexpected group code: %s!", groupcode));
    }

    @Override
    public boolean onInt(short groupcode, int value, ReadContext ctxt) {
        GroupHandler sub = (GroupHandler) ctxt.getAttribute("SCHEMA_READ_DATA");
        // Group 90 reaches the schema only if no active sub-handler claims it.
        if (null != sub && sub.onInt(groupcode, value, ctxt)) return true;

        switch (groupcode) {
            case 90:
                this.code = value;
                return true;

            default:
                throw new CadRuntimeException(String.format("Unexpected group code: %s!", groupcode));
        }
    }

    @Override
    public boolean onLong(short groupcode, long value, ReadContext ctxt) {
        GroupHandler sub = (GroupHandler) ctxt.getAttribute("SCHEMA_READ_DATA");
        if (null != sub && sub.onLong(groupcode, value, ctxt)) return true;
        throw new CadRuntimeException(String.format("Unexpected group code: %s!", groupcode));
    }

    @Override
    public boolean onString(short groupcode, String value, ReadContext ctxt) {
        GroupHandler sub = (GroupHandler) ctxt.getAttribute("SCHEMA_READ_DATA");
        if (null != sub && sub.onString(groupcode, value, ctxt)) return true;

        switch (groupcode) {
            case 1:
                this.name = value;
                return true;

            case 2: // field definition
                // Each field definition replaces the previous sub-handler, so the values that
                // follow belong to this field until the next group 2 or 101.
                ctxt.putAttribute("SCHEMA_READ_DATA", ElementFactory.fromString(value, new SchemaFieldAdder(this)));
                return true;

            // Group 0x65 is group 101; its value must be exactly "ACDSRECORD", and from then on
            // values go to the record adder.
            case 0x65:
                if (!"ACDSRECORD".equals(value)) {
                    throw new CadRuntimeException(String.format("No ACDSRECORD for group 101 in %s!", this));
                }
                ctxt.putAttribute("SCHEMA_READ_DATA", ElementFactory.wrapHandler(new SchemaRecordAdder(this)));
                return true;
        }

        throw new CadRuntimeException(String.format("Unexpected group code: %s!", groupcode));
    }

    @Override
    public boolean onBytes(short groupcode, byte[] value, ReadContext ctxt) {
        GroupHandler sub = (GroupHandler) ctxt.getAttribute("SCHEMA_READ_DATA");
        if (null != sub && sub.onBytes(groupcode, value, ctxt)) return true;
        throw new CadRuntimeException(String.format("Unexpected group code: %s!", groupcode));
    }

    /**
     * Retrieves the numerical ID for the schema.
     *
     * @return the code
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Changes the numerical ID for the schema.
     *
     * @param code the code
     */
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public void resetState() {
        AcDsDataSection section = getDocument().getAcdsData();
        // The assertion is checked only with assertions enabled; otherwise a missing section fails
        // at addSchema with a NullPointerException.
        assert (null != section);

        section.addSchema(this);
    }

    static void addSchemas(AcDsDataSection target) {
        final de.torrino.autocad.Document doc = target.getContext();
        // All five schemas are created and registered first with codes 0 to 4, because the records
        // added below refer to them.
        AcdsSchema asm = new AcdsSchema(doc, 0, "AcDb3DSolid_ASM_Data");
        target.addSchema(asm);
        AcdsSchema tobj = new AcdsSchema(doc, 1, "AcDbDs::TreatedAsObjectDataSchema");
        target.addSchema(tobj);
        AcdsSchema leg = new AcdsSchema(doc, 2, "AcDbDs::LegacySchema");
        target.addSchema(leg);
        AcdsSchema indexed = new AcdsSchema(doc, 3, "AcDbDs::IndexedSchema");
        target.addSchema(indexed);
        AcdsSchema attr = new AcdsSchema(doc, 4, "AcDbDs::HandleAttributeSchema");
        target.addSchema(attr);

        // Records are attached to the ASM schema only; each names one of the schemas created
        // above.
        asm.addRecord(ElementFactory.createIntegerElement(0, "AcDbDs::TreatedAsObjectData", tobj, new BoolValue(true)));
        asm.addRecord(ElementFactory.createIntegerElement(0, "AcDbDs::Legacy", leg, new BoolValue(true)));
        asm.addRecord(ElementFactory.createStringElement("AcDbDs::ID", "AcDbDs::Indexable", indexed, new BoolValue(true)));
        asm.addRecord(ElementFactory.createStringElement("AcDbDs::ID", "AcDbDs::HandleAttribute", attr, new UInt8Item((byte) 1)));

        // Fields go through addField and so are also entered into fieldsByName under their names.
        asm.addField(new Entity("AcDbDs::ID", DataType.UInt64, 8));
        asm.addField(new Entity("ASM_Data", DataType.ByteArray, 0));

        tobj.addField(new Entity("AcDbDs::TreatedAsObjectData", DataType.Boolean, 0));
        leg.addField(new Entity("AcDbDs::Legacy", DataType.Boolean, 0));
        indexed.addField(new Entity("AcDbDs::Indexable", DataType.Boolean, 0));
        attr.addField(new Entity("AcDbDs::HandleAttribute", DataType.UInt8, 1, 1));
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return PrivacyLeakFlags.ALL_VALUES;
    }

    /**
     * The numerical ID of the schema
     */
    private int code = Integer.MIN_VALUE;
    /**
     * The schema name
     */
    private String name;
    /**
     * The field definitions
     */
    final ActiveList<Entity> fields = ActiveList.wrap(new LinkedList<>());
    /**
     * The field map
     */
    final Map<String, Entity> fieldsByName = new HashMap<>();
    /**
     * The record definition
     */
    final List<ObjectVisitor> records = new LinkedList<>();
}
