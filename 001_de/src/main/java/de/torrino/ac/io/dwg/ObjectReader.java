package de.torrino.ac.io.dwg;

import unnamed.Vec3;

/**
 * Reader for simple DWG components.
 */
public interface ObjectReader {

    /**
     * Returns {@code true} if vertex coordinates are read without default values.
     * @return {@code true} if vertex coordinates are read without default values
     */
    public boolean hasRawCoordinates();

    /**
     * Returns the next short from the stream.
     * @return the next short
     */
    public short readBitShort();

    /**
     * Returns the next int from the stream.
     * @return the next int
     */
    int readBitLong();

    /**
     * Returns the next double.
     * @return the next double
     */
    public double readBitDouble();

    /**
     * Reads a BitDouble.
     * @return the read bit double
     * @see #hasRawCoordinates()
     */
    public double readRawDouble();

    /**
     * Reads a 3D vector.
     * @return the read vector
     */
    public Vec3 readVector3D();

    /**
     * Reads a double, but allows for default values.
     * @param defaultValue the default value
     * @return the read double or the default value
     * @see #hasRawCoordinates()
     */
    public double readDoubleWithDefault(double defaultValue);
}
