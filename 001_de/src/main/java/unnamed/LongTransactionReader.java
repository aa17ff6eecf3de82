/*
 * Handles long transaction objects by supplying only the DXF name and subclass marker, leaving all
 * reading to SkippableObjectHandler.
 */
package unnamed;

/**
 * Handler for long transaction objects.
 */
class LongTransactionReader extends SkippableObjectHandler {

    LongTransactionReader() {
        super(false);
    }

    @Override
    public String getDxfName() {
        return "LONG_TRANSACTION";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbLongTransaction";
    }
}
