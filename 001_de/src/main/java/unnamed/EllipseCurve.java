package unnamed;

public class EllipseCurve extends DelegatingCurve
{

    /**
     * Joined from two parts so the type name matches the one-word form used by the writer.
     */
    public static final String TYPE_NAME = AcisFormat.join("ellipse", "curve");


    @Override
    protected Subcurve createDelegate()
    {
        // Each ellipse curve gets its own geometry object.
        return new EllipsePrimitive();
    }

    @Override
    public String getTypeName(int version)
    {
        return TYPE_NAME;
    }
}
