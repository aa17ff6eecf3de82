package unnamed;

/**
 * A transform that will transform the value to itself
 */
final class IdentityColorTransform implements ColorTransform {
    @Override
    public NodeKey apply(NodeKey k) {
        return k;
    }
}
