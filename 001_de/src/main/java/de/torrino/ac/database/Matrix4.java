package de.torrino.ac.database;

import unnamed.AbstractTransform3D;

/**
 * A 4x4 matrix which is filled element by element.
 */
public class Matrix4 extends AbstractTransform3D
{
    /**
     * The matrix elements.
     */
    private final double[] elements = new double[16];

    /**
     * How many elements
     */
    private int size = 0;

    /**
     * Append another element to the matrix.
     *
     * @param value the element value
     * @return {@code true} iff the element has been stored, {@code false} if the matrix is full.
     */
    public boolean add( double value )
    {
        // Once all 16 elements are stored, further values are rejected and the contents stay
        // unchanged; nothing resets the count.
        if ( size == elements.length ) {
            return false;
        } else {
            // Call order decides the slot, e.g. the fifth stored value is returned by getM10.
            elements[size++] = value;
            return true;
        }
    }

    /**
     * Returns if there are no more free elements.
     *
     * @return {@code true} iff another call to {@link #add(double)} will fail.
     */
    public boolean isFull()
    {
        // Same test as the rejection in add, so both always agree.
        return size == elements.length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM00()
    {
        // The getters ignore the fill count; slots not yet added read as 0.0.
        return elements[0];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM01()
    {
        return elements[1];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM02()
    {
        return elements[2];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM03()
    {
        return elements[3];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM10()
    {
        return elements[4];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM11()
    {
        return elements[5];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM12()
    {
        return elements[6];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM13()
    {
        return elements[7];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM20()
    {
        return elements[8];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM21()
    {
        return elements[9];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM22()
    {
        return elements[10];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM23()
    {
        return elements[11];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM30()
    {
        return elements[12];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM31()
    {
        return elements[13];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM32()
    {
        return elements[14];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getM33()
    {
        return elements[15];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
