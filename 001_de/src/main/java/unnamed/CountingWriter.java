/*
 * Wraps a GroupSink and passes each group on to it while counting in opCount how many groups have
 * gone out; a 2D point counts as two and a 3D point as three. endBlock turns that count into the
 * output line of an object's group 0 value, and handle and endBlock together report progress as
 * objects started against objects announced. The IfChanged variants write only when a value
 * differs from the one it is compared with, and the IfPresent variants only when it is not null,
 * so callers can leave default groups out of the output.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.DbObjectBase;

import java.util.Arrays;

/**
 * Keeps track of written items, calculates length of subrecords and delegates to {@link GroupValue#writeTo(GroupSink)}.
 */
public class CountingWriter implements GroupSink, ChangeListener {

    /**
     * All groups go on to this sink; the wrapper only counts.
     */
    private final GroupSink sink;
    /**
     * Number of groups written through this wrapper so far, one per coordinate for points;
     * endBlock derives line numbers from it, so any write that bypasses the counting would shift
     * later line numbers.
     */
    private int opCount;
    /**
     * Objects announced through handle; the total passed to the listener.
     */
    private int appended;
    /**
     * Objects started through endBlock; the progress passed to the listener.
     */
    private int recordIndex = 0;
    /**
     * When false, endBlock sets no line numbers, but progress is still reported.
     */
    @SuppressWarnings("MagicConstant") private final boolean writeLength;
    /**
     * May be null, in which case no progress is reported.
     */
    private final ProgressListener listener;

    /**
     * Defaults to writing line numbers and to no listener.
     */
    public CountingWriter(GroupSink sink) {
        this(sink, true, null);
    }

    @SuppressWarnings("WeakerAccess")
    public CountingWriter(GroupSink sink, boolean writeLength) {
        this(sink, writeLength, null);
    }

    public CountingWriter(GroupSink sink, @SuppressWarnings("MagicConstant") boolean writeLength, ProgressListener listener) {
        this.sink = sink;
        this.writeLength = writeLength;
        this.listener = listener;
    }

    /**
     * Counts an object that is going to be written (the document hands every object here before
     * writing), so the listener can tell how far the writing is.
     */
    @Override
    public void handle(DbObjectBase object) {
        this.appended++;
    }

    /**
     * Called as an object starts to be written: gives it the line of its group 0 value in the
     * output (each group takes two lines).
     */
    public void endBlock(DbObjectBase object) {
        if (this.writeLength) {
            // The line is twice the op count plus two, e.g. 5 writes give 12; skipped entirely
            // when writeLength is false.
            object.setLineNumber(2 * (this.opCount + 1));
        }
        this.recordIndex++;
        // For example, when the third of ten announced objects starts, the listener gets 3 and 10.
        if (this.listener != null) this.listener.onProgress(this.recordIndex, this.appended);
    }

    @Override
    public DrawingVersion getTarget() {
        return this.sink.getTarget();
    }

    /**
     * The value writes itself into the sink and is counted here as one group.
     */
    public void writeTo(GroupValue value) {
        value.writeTo(this.sink);
        this.opCount++;    }

    @Override
    public void addShort(int code, int value) {
        this.sink.addShort(code, value);
        this.opCount++;
    }

    /**
     * Writes object as a short only when it differs from subject; for example, 0 against 0 writes
     * nothing and 4 against 0 writes 4.
     */
    public void writeIntIfChanged(int code, int object, int subject) {
        if (object != subject) this.addShort(code, object);    }

    /**
     * Works like writeIntIfChanged but writes through addInt.
     */
    public void writeUnsignedIfChanged(int code, int i, int value) {
        if (i != value) this.addInt(code, i);    }

    @Override
    public void addInt(int code, int value) {
        this.sink.addInt(code, value);
        this.opCount++;
    }

    @Override
    public void addShortPair(int code, int value) {
        this.sink.addShortPair(code, value);
        this.opCount++;
    }

    @Override
    public void addAlternateInt(int code, int value) {
        this.sink.addAlternateInt(code, value);
        this.opCount++;
    }

    @Override
    public void addLong(int code, long value) {
        this.sink.addLong(code, value);
        this.opCount++;
    }

    @Override
    public void addAlternateLong(int code, long flags) {
        this.sink.addAlternateLong(code, flags);
        this.opCount++;
    }

    @Override
    public void addDouble(int code, double value) {
        this.sink.addDouble(code, value);
        this.opCount++;
    }

    /**
     * Angles are written in degrees, the unit DXF files use (and the readers expect).
     */
    public void writeValue(int i, Angle value) {
        this.addDouble(i, value.getDegrees());
    }

    public void writeValueIfChanged(int i, Angle value, double defaultValue) {
        this.writeDoubleIfChanged(i, value.getDegrees(), defaultValue);
    }

    @Override
    public void addString(int code, String value) {
        // A null string goes out as an empty string, so the sink never gets null from this method.
        if (value == null) value = "";
        this.sink.addString(code, value);
        this.opCount++;
    }

    @Override
    public void addBytes(int code, byte[] bytes) {
        this.sink.addBytes(code, bytes);
        this.opCount++;
    }

    public void writeBytesIfChanged(int code, byte[] object, byte[] subject) {
        // Nothing is written when both arrays are the same reference (both null included) or have
        // equal contents; a null array that differs from subject goes out as an empty array.
        if (object != subject) {
            if (object == null || !Arrays.equals(object, subject)) {
                this.addBytes(code, object == null ? EmptyArrays.EMPTY_BYTES : object);
            }
        }
    }

    /**
     * Two nulls count as equal; a null and a non-null value do not.
     */
    private static boolean valuesEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    private static boolean pointsEqual(Coords2D a, Coords2D b) {
        return Transforms.equals2D(a, b);
    }
    private static boolean point3dEqual(Coords3D subject, Coords3D value) {
        return Transforms.equals3D(subject, value);
    }

    /**
     * Strings that differ only in case count as equal, so writeStringIfChanged skips them.
     */
    private static boolean stringsEqualIgnoreCase(String left, String right) {
        return left == null ? right == null : left.equalsIgnoreCase(right);
    }

    /**
     * The y coordinate goes under the code plus 10; for example, code 10 writes groups 10 and 20.
     */
    public void writePoint(int code, Coords2D object) {
        this.sink.addDouble(code, object.getX());
        this.sink.addDouble(code + 10, object.getY());
        // The sink is called directly here, so the two groups are added to the count by hand.
        this.opCount += 2;
    }

    public void writePointIfChanged(int code, Coords2D object, Coords2D subject) {
        if (!pointsEqual(object, subject)) {
            this.writePoint(code, object);
        }
    }

    /**
     * A 3D point given where a point is written is written with its z coordinate.
     */
    public void writePoint(int code, Coords3D object) {
        this.writePoint3d(code, object);
    }

    public void writePointIfChanged(int code, Coords3D object, Coords3D subject) {
        this.writePoint3dIfChanged(code, object, subject);
    }

    /**
     * The x, y and z coordinates go under code, code + 10 and code + 20; for example, 10, 20 and
     * 30.
     */
    public void writePoint3d(int code, Coords3D object) {
        this.sink.addDouble(code, object.getX());
        this.sink.addDouble(code + 10, object.getY());
        this.sink.addDouble(code + 20, object.getZ());
        this.opCount += 3;
    }

    public void writePoint3dIfChanged(int i, Coords3D object, Coords3D subject) {
        if (!point3dEqual(object, subject)) {
            this.writePoint3d(i, object);
        }
    }

    @Override
    public void addBoolean(int code, boolean value) {
        this.sink.addBoolean(code, value);
        this.opCount++;
    }

    public void writeBooleanIfChanged(int code, boolean value, boolean other) {
        if (value != other) this.addBoolean(code, value);
    }

    public void writeDoubleIfChanged(int code, double value, double other) {
        // The comparison is exact, so values that differ only by rounding are still written, and
        // NaN is always written because it never equals itself.
        if (value != other) this.addDouble(code, value);
    }

    public void writeStringIfChanged(int code, String value, String other) {
        if (!stringsEqualIgnoreCase(value, other)) this.addString(code, value);
    }

    public void writeStringForVersion(int code, String n) {
        // For older targets the string is upper-cased, so "Standard" becomes "STANDARD"; n must
        // not be null then, because toUpperCase is called on it.
        if (!this.getTarget().isAtLeast(DrawingVersion.MODERN)) {
            n = n.toUpperCase();
        }
        this.addString(code, n);
    }

    public void writeReference(int code, Handle value) {
        // A null handle is written as "0".
        this.sink.addString(code, value != null ? value.toString() : "0");
        this.opCount++;
    }

    public void writeReferenceIfChanged(int code, Handle value, Handle other) {
        if (!valuesEqual(value, other)) this.writeReference(code, value);
    }

    public void writeEntityRef(int code, DbObject<?> entity) {
        this.writeEntityRefOptional(code, entity, true);
    }

    public void writeEntityRefOptional(int i, DbObject<?> entry, boolean allowReference) {
        // With allowReference false a null entity writes nothing; otherwise a null entity goes out
        // as "0".
        if (!allowReference && entry == null) return;
        this.sink.addString(i, entry != null ? entry.getHandle().toString() : "0");
        this.opCount++;
    }

    public void writeShortIfPresent(int i, Short n) {
        // The IfPresent variants skip null and unbox any other value.
        if (n != null) this.addShort(i, n.shortValue());
    }

    public void writeIntegerIfPresent(int i, Integer value) {
        if (value != null) this.addInt(i, value);
    }

    public void writeDoubleIfPresent(int i, Double value) {
        if (value != null) this.addDouble(i, value);
    }

    public void writeBooleanIfPresent(int i, Boolean value) {
        if (value != null) this.addBoolean(i, value);
    }

    public void writeEnumIfChanged(int i, EnumFlags<?> flags, EnumFlags<?> n) {
        // flags must not be null, because equals is called on it.
        if (!flags.equals(n)) this.writeEnumBitmask(i, flags);
    }

    /**
     * The value type registered for the group code decides which write method is used; any other
     * type throws AcRuntimeException.
     */
    public void writeEnumBitmask(int i, EnumFlags<?> object) {
        // Type codes 3 and 9 write the bits as a short, code 6 as an alternate int and code 7 as
        // an alternate long.
        switch (GroupValue.typeOf((short) i).getTypeCode()){
            case 3:
            case 9:
                this.addShort(i, object.getBits().toInt());
                return;
            case 6:
                this.addAlternateInt(i, object.getBits().toInt());
                return;
            case 7:
                this.addAlternateLong(i, object.getBits().toLong());
                return;

        }
        // Reached for any other type code.
        throw new AcRuntimeException(String.format("Writing enum bitmask with non-integer group: %d!", i));
    }
}
