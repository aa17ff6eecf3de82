package unnamed;

/**
 * Class responsible for reading AutoCAD DWG VBA_PROJECT objects
 *
 */
class VbaProjectReader extends SkippableObjectHandler {

    public VbaProjectReader() {
        // Passes false to SkippableObjectHandler, like the other skipped readers here.
        super(false);
    }

    @Override
    public String getDxfName() {
        // This class only supplies names; the object data is left to SkippableObjectHandler.
        return "VBA_PROJECT";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbVbaProject";
    }
}
