package unnamed;

/**
 * Transforms the color for its consumer
 */
public interface ColorTransform {
    /**
     * Values that will be transformed to themselves
     */
    ColorTransform IDENTITY = new IdentityColorTransform();
    /**
     * Values that will be transformed to its contrast value
     */
    ColorTransform CONTRAST = new ContrastColorTransform();

    /**
     * Returns the key to use in place of k, which may be k itself.
     */
    NodeKey apply(NodeKey k);
}
