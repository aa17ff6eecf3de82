package unnamed;

/**
 * Output sink for ACIS data.
 */
interface AcisBodySink {

    /**
     * Accept ACIS body data in textual format.
     *
     * @param body ACIS body
     * @throws SatException if an ACIS reading error occurs
     */
    void acceptText(final String body) throws SatException;

    /**
     * Accept ACIS body data loaded from binary format.
     *
     * @param extro ACIS data
     */
    void acceptData(final SatLoader extro);

}
