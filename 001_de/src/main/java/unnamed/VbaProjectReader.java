package unnamed;

/**
 * Class responsible for reading AutoCAD DWG VBA_PROJECT objects
 *
 */
class VbaProjectReader extends BasicObjectReader {

    public VbaProjectReader() {
        super(false);
    }

    @Override
    public String getTypeName() {
        return "VBA_PROJECT";
    }

    @Override
    public String getSubclassName() {
        return "AcDbVbaProject";
    }
}
