package unnamed;

/**
 * Class providing methods to read AutoCAD DWG VIEWPORT Table objects
 */
class ViewportTableHeaderReader extends SkippableObjectHandler {

    ViewportTableHeaderReader() {
        super(false);
    }

    @Override
    public String getDxfName() {
        // Reading is left to SkippableObjectHandler; only the names identify the VIEWPORT table
        // object.
        return "VIEWPORT Table";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbSymbolTable";
    }

}
