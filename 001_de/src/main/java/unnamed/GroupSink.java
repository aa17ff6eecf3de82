package unnamed;

import de.torrino.autocad.DrawingVersion;

/**
 * Receives groups by their group codes.
 */
public interface GroupSink {

    DrawingVersion getTarget();

    public void addShort(int key, int value);

    public void addInt(int key, int value);

    public void addLong(int key, long value);

    /**
     * The "pair" and "alternate" methods store values as unsigned group types, unlike addShort,
     * addInt and addLong.
     */
    public void addShortPair(int key, int value);

    public void addAlternateInt(int key, int value);

    public void addAlternateLong(int key, long value);

    /** float value */
    public void addDouble(int key, double value);

    /** string value */
    public void addString(int key, String value);

    /** byte array */
    public void addBytes(int key, byte[] data);

    /** boolean value */
    public void addBoolean(int key, boolean value);
}
