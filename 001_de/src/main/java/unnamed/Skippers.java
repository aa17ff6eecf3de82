package unnamed;

/**
 * The shared skippers for tags whose data has a length prefix or no data at all.
 */
final class Skippers
{
    /**
     * Data preceded by its length as one unsigned byte.
     */
    static final DataSkipper BYTE_LENGTH = new UnsignedByteSkipper();
    /**
     * Data preceded by its length as an int.
     */
    static final DataSkipper INT_LENGTH = new IntSkipper();
    /**
     * Tags without data.
     */
    static final DataSkipper NO_DATA = new NoDataSkipper();

    /**
     * Holds only shared constants and is never instantiated.
     */
    private Skippers()
    {
    }
}
