/*
 * Records the bit ranges consumed by each overridden read of the wrapped DWG reader, on top of the
 * logging done by the superclass. Each override notes the position before delegating, calls the
 * superclass, then appends a PositionInfo to one shared list. That entry holds the start bit, the
 * bit length, a short type tag and usually the decoded value. Fixed-width reads use a constant
 * length, while variable-width encodings take the difference between the positions before and
 * after the call. Byte alignment and skips become tagged entries without a value, and
 * getPositionInfos hands the list to callers.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.ac.Sentinel;

import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

class DwgBitStreamReaderLogPositionWrapper extends DwgBitStreamReaderLogWrapper {
    /**
     * Entries are appended in call order, not sorted; PositionInfo's compareTo lets a caller sort
     * them by start bit. Every read adds its entry only after the delegated call returns, so a
     * read that throws adds nothing.
     */
    private final List<PositionInfo> infos = new LinkedList<>();

    public DwgBitStreamReaderLogPositionWrapper(@NotNull PrintStream out, @NotNull DwgBitStreamReader wrapped, int category) {
        super(out, wrapped, category);
    }

    protected DwgBitStreamReaderLogPositionWrapper(@NotNull PrintStream out, @NotNull DwgBitStreamReader wrapped, @NotNull String prefix) {
        super(out, wrapped, prefix);
    }

    @Override
    public int adjustToByteBorder() {
        // The superclass has already moved, so the start of the gap is derived from the current
        // position with withBitOffset(-n). A result of zero records nothing.
        int n = super.adjustToByteBorder();
        if (n != 0) {
            final DwgFilePosition currentPosition = getPosition();
            infos.add(new PositionInfo(currentPosition.withBitOffset(-n), currentPosition, "<adjust>"));
        }
        return n;
    }


    @Override
    public void skip(long n) throws IOException {
        // The position is captured before the skip because afterwards only the end is known; a
        // skip that leaves the position unchanged, such as skip(0), adds no entry.
        final DwgFilePosition startPosition = getPosition();
        super.skip(n);
        final DwgFilePosition currentPosition = getPosition();
        if (!currentPosition.equals(startPosition)) {
            infos.add(new PositionInfo(startPosition, currentPosition, "<skipData>"));
        }
    }

    @Override
    public boolean readBool() throws IOException {
        // Only the bit offset is kept here, since the length is the fixed constant passed below
        // rather than a measured span.
        final long startPosition = getPosition().getBitPosition();
        final boolean result = super.readBool();
        infos.add(new PositionInfo(startPosition, 1, "B", result));
        return result;
    }

    @Override
    public short readBit() throws IOException {
        final long startPosition = getPosition().getBitPosition();
        final short result = super.readBit();
        infos.add(new PositionInfo(startPosition, 1, "B", result));
        return result;
    }

    @Override
    public int readBits(int n) throws IOException {
        final long startPosition = getPosition().getBitPosition();
        final int result = super.readBits(n);
        // The tag is built from the requested count, so readBits(5) is logged as "5B" with length
        // 5.
        infos.add(new PositionInfo(startPosition, n, String.format("%dB", n), result));
        return result;
    }

    @Override
    public short readBitTriplet() throws IOException {
        final long startPosition = getPosition().getBitPosition();
        final short result = super.readBitTriplet();
        infos.add(new PositionInfo(startPosition, 3, "3B", result));
        return result;
    }

    @Override
    public void readBytes(@NotNull byte[] buffer, int offset, int length) throws IOException {
        final DwgFilePosition startPosition = getPosition();
        super.readBytes(buffer, offset, length);
        final DwgFilePosition currentPosition = getPosition();
        // The span is measured from the two positions rather than computed as length times eight,
        // and the tag carries the byte count, for example "<16 bytes>".
        infos.add(new PositionInfo(startPosition, currentPosition, String.format("<%d bytes>", length), DwgUtility.formatBytes(buffer, offset, length, 0)));
    }

    @Override
    public char readRawChar() throws IOException {
        final long startPosition = getPosition().getBitPosition();
        final char result = super.readRawChar();
        // The char is boxed as an Integer rather than a Character so getValueString takes its
        // Integer branch; 'A' is shown as "65 0x00000041 // 'A'".
        infos.add(new PositionInfo(startPosition, 8, "RC", (int) result));
        return result;
    }

    @Override
    public short readBitShort() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final short result = super.readBitShort();
        // A bit short has variable width, so the length comes from the position after the read.
        // The value is boxed as a Short, which getValueString prints in decimal only.
        infos.add(new PositionInfo(startPosition, getPosition(), "BS", result));
        return result;
    }

    @Override
    public short readRawShort() throws IOException {
        final long startPosition = getPosition().getBitPosition();
        final short result = super.readRawShort();
        // A raw short always takes 16 bits, so no second position is needed.
        infos.add(new PositionInfo(startPosition, 16, "RS", result));
        return result;
    }

    @Override
    public int readBitLong() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final int result = super.readBitLong();
        infos.add(new PositionInfo(startPosition, getPosition(), "BL", result));
        return result;
    }

    @Override
    public int readRawLong() throws IOException {
        final long startPosition = getPosition().getBitPosition();
        final int result = super.readRawLong();
        // The int result is boxed as an Integer, so the log line shows decimal, eight-digit hex
        // and, for printable values, the character.
        infos.add(new PositionInfo(startPosition, 32, "RL", result));
        return result;
    }

    @Override
    public long readBitLongLong() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final long result = super.readBitLongLong();
        // The long result is boxed as a Long, so getValueString adds a sixteen-digit hex form with
        // an L suffix.
        infos.add(new PositionInfo(startPosition, getPosition(), "BLL", result));
        return result;
    }
    /**
     * A raw long long always spans 64 bits, so only the start bit is captured.
     */
    @Override

    public long readRawLongLong() throws IOException {
        final long startPosition = getPosition().getBitPosition();
        final long result = super.readRawLongLong();
        infos.add(new PositionInfo(startPosition, 64, "RLL", result));
        return result;
    }

    @Override
    public double readBitDouble() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final double result = super.readBitDouble();
        infos.add(new PositionInfo(startPosition, getPosition(), "BD", result));
        return result;
    }

    @Override
    public double readRawDouble() throws IOException {
        final long startPosition = getPosition().getBitPosition();
        final double result = super.readRawDouble();
        infos.add(new PositionInfo(startPosition, 64, "RD", result));
        return result;
    }

    @Override
    public @NotNull IVector2D readBitVector2D() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final IVector2D result = super.readBitVector2D();
        // The entry holds result.getCopy() rather than the object returned to the caller; the same
        // pattern is used for every point and vector read below.
        infos.add(new PositionInfo(startPosition, getPosition(), "2BD", result.getCopy()));
        return result;
    }

    @Override
    public @NotNull IPoint2D readBitPoint2D() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final IPoint2D result = super.readBitPoint2D();
        infos.add(new PositionInfo(startPosition, getPosition(), "2BD", result.getCopy()));
        return result;
    }

    @Override
    public @NotNull IVector3D readBitVector3D() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final IVector3D result = super.readBitVector3D();
        infos.add(new PositionInfo(startPosition, getPosition(), "3BD", result.getCopy()));
        return result;
    }

    @Override
    public @NotNull IPoint3D readBitPoint3D() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final IPoint3D result = super.readBitPoint3D();
        infos.add(new PositionInfo(startPosition, getPosition(), "3BD", result.getCopy()));
        return result;
    }

    @Override
    public @NotNull IVector2D readRawVector2D() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final IVector2D result = super.readRawVector2D();
        infos.add(new PositionInfo(startPosition, getPosition(), "2RD", result.getCopy()));
        return result;
    }

    @Override
    public @NotNull IPoint2D readRawPoint2D() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final IPoint2D result = super.readRawPoint2D();
        infos.add(new PositionInfo(startPosition, getPosition(), "2RD", result.getCopy()));
        return result;
    }

    @Override
    public @NotNull IVector3D readRawVector3D() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final IVector3D result = super.readRawVector3D();
        infos.add(new PositionInfo(startPosition, getPosition(), "3RD", result.getCopy()));
        return result;
    }

    @Override
    public @NotNull IPoint3D readRawPoint3D() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final IPoint3D result = super.readRawPoint3D();
        infos.add(new PositionInfo(startPosition, getPosition(), "3RD", result.getCopy()));
        return result;
    }

    @Override
    public int readModularChars(boolean negative) throws IOException {
        // The negative flag is passed through unchanged but is not part of the entry; only the
        // span and the decoded int are kept.
        final DwgFilePosition startPosition = getPosition();
        final int result = super.readModularChars(negative);
        infos.add(new PositionInfo(startPosition, getPosition(), "MC", result));
        return result;
    }

    @Override
    public long readModularShorts() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final long result = super.readModularShorts();
        infos.add(new PositionInfo(startPosition, getPosition(), "MS", result));
        return result;
    }

    @Override
    public @NotNull IVector3D readBitExtrusion() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final IVector3D result = super.readBitExtrusion();
        infos.add(new PositionInfo(startPosition, getPosition(), "BE", result.getCopy()));
        return result;
    }

    @Override
    public double readBitThickness() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final double result = super.readBitThickness();
        infos.add(new PositionInfo(startPosition, getPosition(), "BT", result));
        return result;
    }

    /**
     * Only the result is logged, not default_, so an entry cannot show whether the default was
     * used except through its bit length.
     */
    @Override
    public double readBitDoubleWithDefault(double default_) throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final double result = super.readBitDoubleWithDefault(default_);
        infos.add(new PositionInfo(startPosition, getPosition(), "BDD", result));
        return result;
    }

    @Override
    public @NotNull Sentinel readSentinel() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final Sentinel result = super.readSentinel();
        infos.add(new PositionInfo(startPosition, getPosition(), "<sentinel>", result));
        return result;
    }

    @Override
    public short readObjectType() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final short result = super.readObjectType();
        infos.add(new PositionInfo(startPosition, getPosition(), "OT", result));
        return result;
    }

    @Override
    public @NotNull AcColor readCmColor(@Nullable DwgBitStreamReader textStream) throws IOException {
        // The span is measured on this reader only; bits that the delegated call consumes from
        // textStream are not part of this entry.
        final DwgFilePosition startPosition = getPosition();
        final AcColor result = super.readCmColor(textStream);
        infos.add(new PositionInfo(startPosition, getPosition(), "CMC", result));
        return result;
    }

    @Override
    public @NotNull AcColor readTrueColor(@NotNull DwgBitStreamReader textStream) throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final AcColor result = super.readTrueColor(textStream);
        infos.add(new PositionInfo(startPosition, getPosition(), "TC", result));
        return result;
    }

    @Override
    public @NotNull AcColor readEntityColor() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final AcColor result = super.readEntityColor();
        infos.add(new PositionInfo(startPosition, getPosition(), "ENC", result));
        return result;
    }

    @Override
    public @NotNull String readText() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final String result = super.readText();
        infos.add(new PositionInfo(startPosition, getPosition(), "T", result));
        return result;
    }

    @Override
    public @NotNull String readUnicodeText() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final String result = super.readUnicodeText();
        infos.add(new PositionInfo(startPosition, getPosition(), "TU", result));
        return result;
    }

    @Override
    public @NotNull String readVariableText() throws IOException {
        final DwgFilePosition startPosition = getPosition();
        final String result = super.readVariableText();
        infos.add(new PositionInfo(startPosition, getPosition(), "TV", result));
        return result;
    }

    @Override
    public @NotNull DwgHandle readHandle(long objectPosition) throws IOException {
        // objectPosition is passed through; the entry holds the decoded handle and the bits it
        // took in this stream.
        final DwgFilePosition startPosition = getPosition();
        final DwgHandle result = super.readHandle(objectPosition);
        infos.add(new PositionInfo(startPosition, getPosition(), "H", result));
        return result;
    }

    @Override
    public int readCRC(final int start) throws IOException {
        // start is only forwarded; the entry records the returned value and the bits read for it.
        final DwgFilePosition startPosition = getPosition();
        final int result = super.readCRC(start);
        infos.add(new PositionInfo(startPosition, getPosition(), "CRC", result));
        return result;
    }

    @Override
    public @NotNull DwgBitStreamReader getPartialReader(@NotNull DwgFilePosition startPosition, long numBits) throws IOException {
        // The partial reader is wrapped in a new instance built with the protected constructor,
        // reusing this wrapper's output stream and prefix. That instance starts with its own empty
        // list, so its entries never appear in this one and must be fetched from the returned
        // reader.
        return new DwgBitStreamReaderLogPositionWrapper(out, wrapped.getPartialReader(startPosition, numBits), prefix);
    }

    /**
     * Returns the live list itself, so later reads keep adding to what the caller holds.
     */
    @NotNull List<PositionInfo> getPositionInfos() {
        return infos;
    }

    /**
     * One logged read: position is the start in bits from the stream's bit position and length is
     * the number of bits consumed.
     */
    static class PositionInfo implements Comparable<PositionInfo> {
        final long position;
        final int length;

        @NotNull
        final String type;

        @Nullable
        final Object value;

        PositionInfo(long position, int length, @NotNull String type, @Nullable Object value) {
            this.position = position;
            this.length = length;
            this.type = type;
            this.value = value;
        }

        PositionInfo(long position, int length, @NotNull String type) {
            this(position, length, type, null);
        }

        PositionInfo(@NotNull DwgFilePosition start, @NotNull DwgFilePosition end, @NotNull String type, @Nullable Object value) {
            // The length is the difference of the two bit positions; a start of 100 and an end of
            // 118 give position 100 and length 18.
            this(start.getBitPosition(), (int)(end.getBitPosition() - start.getBitPosition()), type, value);
        }

        PositionInfo(@NotNull DwgFilePosition start, @NotNull DwgFilePosition end, @NotNull String type) {
            this(start, end, type, null);
        }

        @Override
        public int compareTo(@NotNull PositionInfo rhs) {
            // Only the start bit is compared, so two entries at the same position compare as
            // equal.
            return Long.compare(position, rhs.position);
        }

        @Override
        public String toString() {
            // Without a value the result looks like "BS: 1024+2"; with one, like "RL: 64+32: 7
            // 0x00000007".
            return value == null
                    ? String.format("%s: %d+%d", type, position, length)
                    : String.format("%s: %d+%d: %s", type, position, length, getValueString());
        }

        @NotNull PositionInfo withOffset(int offset) {
            // Moves the start by offset and keeps length, type and value; position 40 with offset
            // 800 becomes 840.
            return new PositionInfo(position + offset, length, type, value);
        }

        @NotNull String getValueString() {
            // Entries built by the value-less constructors, such as alignment and skip gaps, get
            // an empty string here.
            if (value == null) {
                return "";
            }

            // Only Integer and Long get the extra hex form; Short, Double and any other Number
            // fall through to plain toString.
            if (value instanceof Number) {
                if (value instanceof Integer) {
                    final int v = (Integer)value;
                    // printable ASCII values also show their character
                    return 0x20 <= v && v < 0x80
                        ? value.toString() + String.format(" 0x%08x // '%s'", value, (char)v)
                        : value.toString() + String.format(" 0x%08x", value);
                }
                if (value instanceof Long) {
                    final long v = (Long)value;
                    // The value is padded to sixteen hex digits, so 255L becomes "255
                    // 0x00000000000000ffL".
                    return value.toString() + String.format(" 0x%016xL", v);
                }
            }
            return value.toString();
        }
    }
}
