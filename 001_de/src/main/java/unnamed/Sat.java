package unnamed;

/**
 * Versions of the SAT format at which the layout of topology records changed.
 */
final class Sat
{
    /**
     * Bodies hold lumps from this version on; older bodies point at a region.
     */
    static final int VERSION_LUMP_REGION = AcisFormat.encodeVersion(1, 1);
    /**
     * Edges store no start and end parameters from this version on ...
     */
    static final int VERSION_PARAM_GAP_START = AcisFormat.encodeVersion(1, 1);
    /**
     * ... until this version, which also adds the edge label.
     */
    static final int VERSION_PARAM_GAP_END = AcisFormat.encodeVersion(5, 0);
    /**
     * Interpolated curves can be read from this version on.
     */
    static final int VERSION_INTCURVE = AcisFormat.encodeVersion(1, 3);
    /**
     * Faces store the double-sided flags from this version on.
     */
    static final int VERSION_FACE_SECONDARY = AcisFormat.encodeVersion(1, 5);
    /**
     * Entities store a history index from this version on.
     */
    static final int VERSION_EXTENDED = AcisFormat.encodeVersion(7, 0);

    /**
     * Holds constants only. Code compares them with >= against the file version.
     */
    private Sat()
    {
    }
}
