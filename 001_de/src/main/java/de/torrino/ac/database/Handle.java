package de.torrino.ac.database;

import de.torrino.ac.db.AcHandle;
import de.torrino.autocad.DatabaseHandler;

import java.util.Comparator;

/**
 * The reference to a database object: the object and its handle value.
 * <p>
 * The value is zero while not yet set; the document gives the next free value when it registers
 * the object. Handles are ordered by their values, treated as unsigned.
 */
public final class Handle implements Comparable<Handle> {
    /**
     * Orders handle values, sorting negative values (the upper half of the unsigned range) last.
     */
    public static final Comparator<Long> ORDER = AcHandle.UNSIGNED_LONG_COMPARATOR;

    /** The object this handle refers to; null for a handle that only serves as a search key. */
    private final DbObject<?> object;
    /** The handle value; 0 while not yet set. */
    private long value;

    Handle(DbObject<?> object) {
        this.object = object;
    }

    /**
     * Creates a handle bound to no object, from its hexadecimal text; used as a key to search
     * sorted handles.
     */
    public Handle(String text) {
        this.object = null;
        // An unparsable or null text gives 0, the same as an unset value.
        this.value = parse(text);
    }

    public long getValue() {
        return value;
    }

    /**
     * Setting the value it already has does nothing. The first assignment only stores the value,
     * the document registers the object under it; any later change has the document re-key the
     * object under its new value.
     */
    public void setValue(long value) {
        if (value == this.value)
            return;
        long previous = this.value;
        this.value = value;
        // The field is updated first, so the document gets the old value while this handle already
        // holds the new one.
        if (previous != 0 && object != null)
            DatabaseHandler.VISITOR.assignHandle(object.getDocument(), previous);
    }

    public DbObject<?> getObject() {
        return object;
    }

    public de.torrino.autocad.Document getDocument() {
        // Throws NullPointerException for a handle made from text, since its object is null.
        return object.getDocument();
    }

    /**
     * Returns the object as the given type, or null if it is of another type.
     */
    public <T> T getObject(Class<T> clazz) {
        // isInstance is false for null, so a handle made from text always yields null.
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }

    /**
     * Returns the object of the handle as the given type; null if the handle is null or the object
     * of another type.
     */
    public static <T> T resolve(Handle handle, Class<T> clazz) {
        return handle == null ? null : handle.getObject(clazz);
    }

    /**
     * Describes the object for messages: its document's name and its handle.
     */
    public String describe() {
        // Handles without an object fall back to the hex value.
        return object != null ? object.getDescription() : toString();
    }

    @Override
    public int compareTo(Handle o) {
        // Example: 0x8000000000000000 sorts after 0x7FFFFFFFFFFFFFFF although it is negative as a
        // long. Equals stays identity, so equal values compare as 0 but are not equal.
        return ORDER.compare(value, o.value);
    }

    /**
     * The hexadecimal value, without leading zeroes.
     */
    @Override
    public String toString() {
        return format(value);
    }

    /**
     * Parses a handle value from its hexadecimal text.
     *
     * @param text the hexadecimal text
     * @return the value; 0 if the text is null or no valid handle
     */
    public static long parse(String text) {
        return AcHandle.parseHandle(text);
    }

    /**
     * Formats a handle value in upper-case hexadecimal, without leading zeroes.
     */
    public static String format(long value) {
        return AcHandle.toString(value);
    }
}
