/*
 * Supplies a ConeSurface as the geometry of this surface entity and reports the joined cone and
 * surface name as its type.
 */
package unnamed;

public class ConeSurfaceEntity extends SurfaceBase {

    public static final String CONE_SURFACE_NAME = AcisFormat.join("cone", "surface");

    /**
     * Instantiates a new {@link ConeSurfaceEntity}.
     */
    public ConeSurfaceEntity() {
        super();
    }

    @Override
    protected SurfaceGeometry createSurface() {

        return new ConeSurface();
    }

    @Override
    public String getTypeName(final int version) {

        return ConeSurfaceEntity.CONE_SURFACE_NAME;
    }
}
