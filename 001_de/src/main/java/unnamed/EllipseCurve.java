package unnamed;

public class EllipseCurve extends Curve
{

    /**
     * Joined from two parts so the type name matches the one-word form used by the writer.
     */
    public static final String TYPE_NAME = AcisFormat.join("ellipse", "curve");


    @Override
    protected CurveGeometry createGeometry()
    {
        // Each ellipse curve gets its own geometry object.
        return new EllipseGeometry();
    }

    @Override
    public String getTypeName(int version)
    {
        return TYPE_NAME;
    }
}
