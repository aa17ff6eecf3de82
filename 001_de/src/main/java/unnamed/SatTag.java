package unnamed;

import java.nio.ByteBuffer;

public enum SatTag
{
    /**
     * Has no skipper, so skipData on it throws.
     */
    Undefined(null),

    // Plain old data types:
    Byte(new SizedSkipper(1)),
    Char(new SizedSkipper(1)),
    Short(new SizedSkipper(2)),
    /**
     * Long occupies 4 bytes here, not 8.
     */
    Long(new SizedSkipper(4)),
    Float(new SizedSkipper(4)),
    Double(new SizedSkipper(8)),

    // Strings:
    ShortCharString(Skippers.BYTE_LENGTH),
    CharString(new ShortLengthSkipper()),
    LongCharString(Skippers.INT_LENGTH),

    // Boolean values:
    True(Skippers.NO_DATA),
    False(Skippers.NO_DATA),

    // SAT objects:
    Reference(new SizedSkipper(4)),
    /**
     * Keywords carry a one-byte length followed by that many bytes.
     */
    KeywordLast(Skippers.BYTE_LENGTH),
    KeywordPart(Skippers.BYTE_LENGTH),
    SubtypeStartMarker(Skippers.NO_DATA),
    SubtypeEndMarker(Skippers.NO_DATA),
    EORMarker(Skippers.NO_DATA),

    // Derived data types:
    SAT(Skippers.INT_LENGTH),
    /**
     * A position or vector is three 8-byte doubles, 24 bytes.
     */
    Position(new SizedSkipper(24)),
    Vector(new SizedSkipper(24)),
    Enum(new SizedSkipper(4));

    private final DataSkipper skipper;

    SatTag(DataSkipper skipper)
    {
        this.skipper = skipper;
    }

    void skipData(ByteBuffer buffer)
    {
        if (null == skipper)
            throw new de.torrino.ac.AcRuntimeException("Cannot skipData unknown tag!");
        skipper.skip(buffer);
    }

    /**
     * Cached once, because values() returns a new array on each call.
     */
    static final SatTag[] ALL = values();
}
