package unnamed;

/**
 * Class providing methods to read AutoCAD DWG VIEWPORT elements in the VIEWPORT table
 */
class ViewportSymbolTableEntry extends BasicObjectReader {

    ViewportSymbolTableEntry() {
        super(false);
    }

    @Override
    public String getTypeName() {
        return "VIEWPORT Table Entry";
    }

    @Override
    public String getSubclassName() {
        return "AcDbSymbolTable";
    }
}
