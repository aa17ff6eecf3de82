package de.torrino.ac.database;

import de.torrino.autocad.Document;

import java.util.List;

import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.DxfHandler;
import unnamed.EedEntryList;
import unnamed.EnumFlags;
import unnamed.GroupValue;
import unnamed.ListGroupSink;
import unnamed.NamedGroup;
import unnamed.ReadContext;

/**
 * The root of all objects of a drawing's database: it belongs to one document, remembers the
 * line it was read from, and holds the extended entity data (group codes 1000 and above).
 */
public abstract class DbObjectBase implements DxfHandler, Described {
    /**
     * The text of group 101 that opens an embedded object.
     */
    public static final String embeddedObjectLabel = "Embedded Object";

    /**
     * Group codes from here on are extended entity data.
     */
    private static final short FIRST_EED_CODE = 1000;

    /**
     * A string group holds at most this many characters; longer texts are split.
     */
    private static final int MAX_STRING_LENGTH = 250;

    /**
     * The name under which the collector of binary chunks (group 310) is deferred.
     */
    private static final String BINARY_COLLECTOR_KEY = "BINARY_310";

    /**
     * Fixed at construction. checkSameDocument compares it by identity, so two distinct Document
     * instances never match.
     */
    private final Document document;

    /**
     * The line of the file the object was read from; 0 for an object that was not read.
     */
    private int lineNumber;

    /**
     * Created with the first extended data group or the first request.
     */
    private EedEntryList extendedData;

    /**
     * The document is kept as given; getVersion and getDxfGroups dereference it.
     */
    protected DbObjectBase(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    /**
     * The file format version of the document.
     */
    public de.torrino.autocad.DrawingVersion getVersion() {
        return document.getVersion();
    }

    /**
     * The type and the line the object was read at, e.g. "LINE@120"; only the type for an object
     * not read from a line.
     */
    @Override
    public String toString() {
        // A line of zero or below counts as not read. A null type name is printed as "null" by the
        // concatenation.
        return getLineNumber() > 0 ? getTypeName() + "@" + getLineNumber() : getTypeName();
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    /**
     * Returns the extended entity data, creating an empty list on first use.
     */
    public EedEntryList getExtendedData() {
        // Any call creates the list, even one that only reads it. onEnd, visitEntity,
        // writeExtendedData and copyFrom test the field directly, so an object without extended
        // data stays without a list.
        if (extendedData == null)
            extendedData = new EedEntryList();
        return extendedData;
    }

    /**
     * Adds the group of an application to the extended entity data.
     */
    public void onAdded(NamedGroup group) {
        getExtendedData().add(group);
    }

    /**
     * Extended data is copied through the copy context, so handles in it follow the copies.
     */
    protected void copyFrom(DbObjectBase from, CopyContext context) {
        // When the source has no extended data, this object's own list, if any, is left as it is
        // rather than cleared.
        if (from.extendedData != null)
            extendedData = new EedEntryList(from.extendedData, context);
    }

    /**
     * Called before the first group of the object is read.
     *
     * @return true if the object takes the groups that follow
     */
    public boolean onStart(ReadContext context) {
        return true;
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        // The && short-circuits, so codes below 1000 return false without creating the list and
        // are left to the subclass or the caller. The other numeric handlers follow the same rule.
        return code >= FIRST_EED_CODE && getExtendedData().onDouble(code, value, context);
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        return code >= FIRST_EED_CODE && getExtendedData().onShort(code, value, context);
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
        return code >= FIRST_EED_CODE && getExtendedData().onInt(code, value, context);
    }

    @Override
    public boolean onLong(short code, long value, ReadContext context) {
        return code >= FIRST_EED_CODE && getExtendedData().onLong(code, value, context);
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        // The subclass marker names the section the next groups belong to; an application name
        // (1001) ends it.
        if (code == 1001)
            context.setSectionName((String) null);
        else if (code == 100) {
            // The marker is taken here and never reaches the extended data.
            context.setSectionName(value);
            return true;
        }
        // Group 1001 gets here after the section name was cleared. As a code of 1000 or above, it
        // is passed on to the extended data.
        return code >= FIRST_EED_CODE && getExtendedData().onString(code, value, context);
    }

    /**
     * Binary chunks (group 310) go to the collector deferred under "BINARY_310", if there is one.
     */
    @Override
    public boolean onBytes(short code, byte[] value, ReadContext context) {
        if (code == 310) {
            // Only a BinaryDataReader deferred for this object under that key takes the chunk.
            // With no collector, or one of another kind, the chunk is refused and false is
            // returned. Group 310 never reaches the extended data.
            Runnable collector = context.getDeferred(this, BINARY_COLLECTOR_KEY);
            return collector instanceof BinaryDataReader && ((BinaryDataReader<?>) collector).addBytes(value);
        }
        return code >= FIRST_EED_CODE && getExtendedData().onBytes(code, value, context);
    }

    /**
     * Ends the reading of the object; the extended data closes its groups.
     */
    @Override
    public boolean onEnd(ReadContext context) {
        // An object that never got extended data ends reading successfully.
        return extendedData == null || extendedData.onEnd(context);
    }

    /**
     * Lets the listener see the objects referenced from the extended data.
     */
    @Override
    public void visitEntity(ChangeListener listener) {
        if (extendedData != null)
            extendedData.visitEntity(listener);
    }

    /**
     * Writes the extended data groups, if there are any.
     */
    protected void writeExtendedData(CountingWriter writer) {
        if (extendedData != null)
            extendedData.visitTable(writer);
    }

    /**
     * The name of the object's class, used where the object has no type name of its own.
     */
    public String getClassName() {
        return getClass().getSimpleName();
    }

    /**
     * The short type name shown for the object.
     */
    public String getSimpleTypeName() {
        return getClassName();
    }

    /**
     * The subclass marker (group 100) of the object's own data; null if it has none.
     */
    public String getSubclassMarker() {
        return null;
    }

    /**
     * Writes a subclass marker, group 100, unless it is null or empty (an object without a
     * marker of its own, like SEQEND).
     */
    protected void writeSubclassMarker(CountingWriter writer, String marker) {
        if (marker != null && !marker.isEmpty())
            writer.addString(100, marker);
    }

    /**
     * Writes a subclass marker unless it is null or empty.
     */
    protected void writeNonEmpty(CountingWriter writer, String marker) {
        if (marker != null && !marker.isEmpty())
            writeSubclassMarker(writer, marker);
    }

    /**
     * How much is lost when an object of this kind cannot be kept; objects that know override it.
     */
    public Severity getPersistence() {
        return Severity.Unknown;
    }

    /**
     * The kinds of private data the object may hold.
     */
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys();
    }

    /**
     * The kinds of private data every object may hold: its extended data.
     */
    protected EnumFlags<PrivacyLeakFlags> getDefaultKeys() {
        return PrivacyLeakFlags.EED_ONLY;
    }

    /**
     * The record name of the object, the name its group 0 is written with.
     */
    @Override
    public String getName() {
        return getClassName();
    }

    /**
     * The C++ class name of the object (see {@link #getObjectName()}); DbObject describes its
     * objects by document and handle instead.
     */
    @Override
    public String getDescription() {
        return getObjectName();
    }

    /**
     * Writes the object into a list of group values, the groups it has in a DXF file; the line
     * numbers of the object are left as they are.
     */
    @Override
    public List<GroupValue> getDxfGroups() {
        ListGroupSink groups = new ListGroupSink(getVersion());
        // The sink is built for the document's version, so version-dependent groups match that
        // version.
        visitTable(new CountingWriter(groups, false));
        return groups.getItems();
    }

    /**
     * The object type shown for the object.
     */
    public String getDescription2() {
        return getClassName();
    }

    /**
     * The capabilities written to the class entry of the object; none unless the object says so.
     */
    public EnumFlags<ProxyCapability> getSupportedTypes() {
        return ProxyCapability.VALUES_TYPED;
    }

    /**
     * Whether objects of this kind need an entry in the CLASSES section of the given version.
     */
    protected boolean isSupported(de.torrino.autocad.DrawingVersion version) {
        return false;
    }

    /**
     * The DXF record name of the object (also the record name of its class entry); null for
     * objects without one.
     */
    public String getTypeName() {
        return null;
    }

    /**
     * The C++ class name of the class entry: the object's main subclass marker; null for objects
     * without one.
     */
    public String getObjectName() {
        return getSubclassMarker();
    }

    /**
     * The application name of the class entry.
     */
    public String typeName(de.torrino.autocad.DrawingVersion version) {
        return DxfClassTable.proxyNameFor(version);
    }

    /**
     * Whether the class entry marks the object as an entity (group 281).
     */
    public boolean isEntity() {
        return false;
    }

    /**
     * Whether this object terminates a sequence of children (ENDBLK, SEQEND).
     */
    public boolean isTerminator() {
        return false;
    }

    /**
     * Returns a copy of the array, or null for null.
     */
    protected static byte[] copyBytes(byte[] original) {
        return original != null ? original.clone() : null;
    }

    /**
     * Returns a copy of the array, or null for null.
     */
    protected static double[] copyArray(double[] original) {
        return original != null ? original.clone() : null;
    }

    /**
     * Returns the bytes of the first array followed by those of the second; if one of them is
     * null, the other one is returned as it is.
     */
    protected static byte[] appendBytes(byte[] first, byte[] second) {
        // Two nulls give null. A single non-null array is returned itself, not copied, so the
        // result shares it with the caller.
        if (first == null || second == null)
            return second != null ? second : first;
        // Example: 3 and 2 bytes give 5 bytes, with the second array starting at index 3.
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Throws if the object belongs to another document than the given one; null always passes.
     */
    public static void checkSameDocument(Document document, DbObjectBase object) {
        // Documents are compared by identity. A null object always passes; a non-null one fails
        // whenever its document is another instance.
        if (object != null && object.getDocument() != document)
            throw new de.torrino.ac.AcRuntimeException("err!ObjectTwoDrawings");
    }

    /**
     * Writes a text that may be longer than one string group: all but the last part go out in
     * groups of {@code continuationCode}, each 250 characters long, the rest in group
     * {@code code}. A null text is written as an empty one.
     */
    public static void writeLongString(CountingWriter writer, int code, int continuationCode, String text) {
        String rest = text != null ? text : "";
        // Example: 600 characters give two continuation groups of 250 and a final group of 100.
        // Exactly 250 characters, or an empty text, give a single group of code.
        while (rest.length() > MAX_STRING_LENGTH) {
            writer.addString(continuationCode, rest.substring(0, MAX_STRING_LENGTH));
            rest = rest.substring(MAX_STRING_LENGTH);
        }
        writer.addString(code, rest);
    }
}
