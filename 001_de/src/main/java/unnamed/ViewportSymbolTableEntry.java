package unnamed;

/**
 * Class providing methods to read AutoCAD DWG VIEWPORT elements in the VIEWPORT table
 */
class ViewportSymbolTableEntry extends SkippableObjectHandler {

    ViewportSymbolTableEntry() {
        // Passes false to SkippableObjectHandler, like the other skipped readers here.
        super(false);
    }

    @Override
    public String getDxfName() {
        // The name and marker identify the VIEWPORT table entry; reading is left to
        // SkippableObjectHandler.
        return "VIEWPORT Table Entry";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbSymbolTableRecord";
    }
}
