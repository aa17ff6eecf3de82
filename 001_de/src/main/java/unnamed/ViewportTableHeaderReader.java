package unnamed;

/**
 * Class providing methods to read AutoCAD DWG VIEWPORT Table objects
 */
class ViewportTableHeaderReader extends BasicObjectReader {

    ViewportTableHeaderReader() {
        super(false);
    }

    @Override
    public String getTypeName() {
        return "VIEWPORT Table";
    }

    @Override
    public String getSubclassName() {
        return "AcDbSymbolTable";
    }

}
