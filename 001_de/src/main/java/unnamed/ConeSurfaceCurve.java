package unnamed;

public class ConeSurfaceCurve extends SurfaceBase {

    /**
     * typeName returns this joined name for every file version.
     */
    public static final String CONE_SURFACE_NAME = AcisFormat.join("cone", "surface");

    /**
     * Instantiates a new {@link ConeSurfaceCurve}.
     */
    public ConeSurfaceCurve() {
        super();
    }

    @Override
    protected SurfaceGeometry createSurface() {

        return new ConeSurface();
    }

    @Override
    public String getTypeName(final int version) {

        return ConeSurfaceCurve.CONE_SURFACE_NAME;
    }
}
