package unnamed;

/**
* The Class {@link DoubleArrayTriple} represents a set of three double arrays.
*/
public class DoubleArrayTriple implements SatConstants {

    /**
     * The array of x values.
     */
    double[] xValues;

    /**
     * The array of y values.
     */
    double[] yValues;

    /**
     * The array of z values.
     */
    double[] zValues;

    /**
     * Instantiates a new {@link DoubleArrayTriple}.
     */
    private DoubleArrayTriple() {
        super();
    }

    /**
     * Instantiates a new {@link DoubleArrayTriple} and reads the contents from the given {@link ObjectReader}.
     *
     * @param in
     *            the {@link ObjectReader} to read from
     * @throws SatException
     *             If the contents could not be read from the given stream
     */
    public DoubleArrayTriple(final ObjectReader in) throws SatException {
        super();
        read(in);
    }

    /**
     * Reads the contents from the given {@link ObjectReader}.
     *
     * @param h
     *            the {@link ObjectReader} to read from
     * @throws SatException
     *             If the contents could not be read from the given stream
     */
    @Override
    public void read(final ObjectReader h) throws SatException {
        this.xValues = DoubleArrayTriple.readDoubleArray(h);
        this.yValues = DoubleArrayTriple.readDoubleArray(h);
        this.zValues = DoubleArrayTriple.readDoubleArray(h);
    }

    /**
     * A negative count fails with SatException. A zero count returns the shared empty constant
     * rather than a new array, so callers must not write into it.
     */
    private static double[] readDoubleArray(final ObjectReader h) throws SatException {
        final int count = h.readInt();
        if (count < 0) {
            throw new SatException(String.format("Invalid array length: %d!", count));
        }
        if (count == 0) {
            return EmptyArrays.EMPTY_DOUBLES;
        }
        // The count comes from the file, so a large value allocates that many doubles before any
        // value is read.
        final double[] result = new double[count];
        for (int i = 0; i < result.length; i++) {
            result[i] = h.readDouble();
        }
        return result;
    }

    /**
     * Writes the contents to the given {@link SatWriter}.
     *
     * @param pl1
     *            the {@link SatWriter} to write to
     */
    @Override
    public void write(final SatWriter pl1) {
        writeDoubleArray(pl1, this.xValues);
        writeDoubleArray(pl1, this.yValues);
        writeDoubleArray(pl1, this.zValues);
    }

    /**
     * Writes the length and then the values, the layout readDoubleArray expects.
     */
    private void writeDoubleArray(final SatWriter pl1, final double[] dd) {
        pl1.writeRef(dd.length);
        for (final double d : dd) {
            pl1.writeDouble(d);
        }
    }
}
