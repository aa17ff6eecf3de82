/*
 * Represents a dictionary variable object made of a short record flag and a string value. They are
 * read from group codes 280 and 1 and written back under the same codes after a subclass marker.
 * getValue turns a missing value into an empty string, so output and listing never see null.
 * copyFrom takes both fields from another instance, newCopy creates the blank instance for that,
 * and newObject delegates to cloneFor.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

import java.util.Collection;

import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * A dictionary variable (DXF type DICTIONARYVAR).
 */
public class DictionaryVar extends EntityBase<DictionaryVar> {

    /**
     * One supported-type set shared by all instances and returned as is by getSupportedTypes.
     */
    static final EnumFlags<ProxyCapability> TYPE_SET = ProxyCapability.VALUES_TYPED;

    /**
     * Raw value of group code 280, kept as read and written back unchanged.
     */
    private short recordFlags;

    /**
     * Null until set by reading or setValue; getValue substitutes an empty string.
     */
    private String value;

    public DictionaryVar(final Document doc) {
        super(doc);
    }

    @Override
    protected void copyFrom(final DbObject<?> source, final CopyContext context) {
        super.copyFrom(source, context);
        DictionaryVar other = (DictionaryVar) source;
        recordFlags = other.recordFlags;
        value = other.value;
    }

    public DictionaryVar cloneFor(final Document other) {
        return null;
    }

    protected DictionaryVar newInstance(final Document doc) {
        return new DictionaryVar(doc);
    }

    @Override
    protected boolean isSupported(final de.torrino.autocad.DrawingVersion target) {
        return true;
    }

    public void setRecordFlags(final short recordFlags) {
        this.recordFlags = recordFlags;
    }

    /**
     * Returns the string value of this entry.
     *
     * @return The string value, or an empty string if none is set.
     */
    public String getValue() {
        return value == null ? "" : value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    @Override
    public EnumFlags<ProxyCapability> getSupportedTypes() {
        return TYPE_SET;
    }

    @Override
    public boolean onShort(final short gr, final short val, ReadContext context) {
        // Only code 280 is handled here; every other short goes to the base class.
        switch (gr) {
        case 280:
            recordFlags = val;
            return true;

        default:
            return super.onShort(gr, val, context);
        }
    }

    @Override
    public boolean onString(final short gr, final String val, ReadContext context) {
        // Code 1 stores the value verbatim; other strings go to the base class.
        switch (gr) {
        case 1:
            value = val;
            return true;

        default:
            return super.onString(gr, val, context);
        }
    }

    @Override
    public String getTypeName() {
        return "DICTIONARYVAR";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbDictionaryVar";
    }

    @Override
    public void visitTable(final CountingWriter out) {
        // Writes the base fields and marker, then 280 and 1; a null value goes out as an empty
        // string through getValue.
        write(out, false);
        writeSubclassMarker(out, "DictionaryVariables");

        out.addShort(280, recordFlags);
        out.addString(1, getValue());
        writeExtras(out);
    }

    @Override
    public void collect(final Collection<Node> children) {
        super.collect(children);
        children.add(ValueEntry.create("infDICTIONARYVARvalue", getValue(), 1));
    }

    @Override
    public void accept(final Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        // Extends the default keys by Text, since this object carries a free-form string value.
        return getDefaultKeys().with(PrivacyLeakFlags.Text);
    }

    @Override
    protected DictionaryVar newCopy(Document doc) {
        return newInstance(doc);
    }

    @Override
    public DictionaryVar newObject(Document doc) {
        return cloneFor(doc);
    }
}
