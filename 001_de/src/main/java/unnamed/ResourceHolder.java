package unnamed;

/**
 * An object providing a resource.
 */
public interface ResourceHolder {

    /** Return the resource. */
    Transform3D getResource();
}
